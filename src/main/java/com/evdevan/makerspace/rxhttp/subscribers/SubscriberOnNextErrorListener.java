package com.evdevan.makerspace.rxhttp.subscribers;

/**
 * Callback for callers that need both the result and an error message.
 */
public interface SubscriberOnNextErrorListener<T> {
    void onNext(T t);
    /**
     * ProgressSubscriber passes a String here, so T must accept a String when this path is used.
     */
    void onError(T t);
}
