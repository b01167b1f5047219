package com.evdevan.makerspace.rxhttp.subscribers;

/**
 * Callback for callers that need both the result and an error message.
 */
public interface SubscriberOnNextErrorListener<T> {
    void onNext(T t);
    /**
     * ProgressSubscriber passes the error text here, whatever T is.
     */
    void onError(Object t);
}
