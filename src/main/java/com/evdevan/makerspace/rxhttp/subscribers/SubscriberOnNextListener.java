/*
 * Success-only callback; ProgressSubscriber calls its onNext once and reports no errors.
 */
package com.evdevan.makerspace.rxhttp.subscribers;

public interface SubscriberOnNextListener<T> {
    void onNext(T t);
}
