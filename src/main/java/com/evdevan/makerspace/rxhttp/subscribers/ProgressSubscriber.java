/*
 * Bridges an RxJava 1 subscription to simple callback listeners and can show a loading dialog
 * while the request runs. onStart opens the dialog, and onCompleted or onError closes it. onNext
 * forwards the emitted value to whichever listener was supplied. onError turns the throwable into
 * display text for the error listener. Each listener is cleared after its first call, so at most
 * one value or one error reaches it.
 */
package com.evdevan.makerspace.rxhttp.subscribers;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.evdevan.makerspace.widget.LoadingDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

public class ProgressSubscriber<T> extends Subscriber<T> {
    /**
     * Each constructor sets exactly one of these two listener fields; the other stays null and is
     * skipped.
     */
    private SubscriberOnNextListener mSubscriberOnNextListener;
    private SubscriberOnNextErrorListener mSubscriberOnNextErrorListener;
    /**
     * Stays false unless a constructor with a showProgress argument passes true, so the
     * two-argument constructors never show a dialog.
     */
    private boolean showProgress = false;
    /**
     * Created only in onStart when showProgress is true; otherwise it stays null, which
     * dismissProgressDialog checks for.
     */
    private Dialog dialogLoading;
    private Context context;

    public ProgressSubscriber(SubscriberOnNextErrorListener mSubscriberOnNextErrorListener, Context context) {
        this.mSubscriberOnNextErrorListener = mSubscriberOnNextErrorListener;
        this.context = context;
    }

//加入了一个是否显示进度条的标志

    public ProgressSubscriber(SubscriberOnNextErrorListener mSubscriberOnNextErrorListener, Context context, boolean showProgress) {
        this.mSubscriberOnNextErrorListener = mSubscriberOnNextErrorListener;
        this.context = context;
        setShowProgress(showProgress);
    }

    public ProgressSubscriber(SubscriberOnNextErrorListener mSubscriberOnNextErrorListener, Context context, boolean showProgress, boolean cancelable) {
        this.mSubscriberOnNextErrorListener = mSubscriberOnNextErrorListener;
        this.context = context;
        setShowProgress(showProgress);
    }

    public ProgressSubscriber(SubscriberOnNextListener mSubscriberOnNextListener, Context context) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
    }

//加入了一个是否显示进度条的标志

    public ProgressSubscriber(SubscriberOnNextListener mSubscriberOnNextListener, Context context, boolean showProgress) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
        setShowProgress(showProgress);
    }

    private void showProgressDialog() {
        if (showProgress) {
            dialogLoading = LoadingDialog.createDialog(context);
            dialogLoading.show();
        }
    }

    private void dismissProgressDialog() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    @Override
    public void onStart() {
        showProgressDialog();
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        // Stays empty when the throwable is none of the three network types and has no message, so
        // the listener then receives an empty string.
        String errorMsg = "";
        // Timeouts, refused connections and unresolvable hosts all map to the same fixed retry
        // message instead of the raw exception text.
        if (e instanceof SocketTimeoutException) {
            errorMsg = "网络开小差了，请再试一次";
        } else if (e instanceof ConnectException) {
            errorMsg = "网络开小差了，请再试一次";
        } else if (e instanceof UnknownHostException) {
            errorMsg = "网络开小差了，请再试一次";
        } else if (!TextUtils.isEmpty(e.getMessage())) {
            errorMsg = e.getMessage();
        }
        if (mSubscriberOnNextErrorListener != null) {
            mSubscriberOnNextErrorListener.onError(errorMsg);
            // Cleared after use, so a second error is not reported. An error after onNext is not
            // reported either, because onNext already cleared this field. With only the plain
            // listener set, an error just closes the dialog.
            mSubscriberOnNextErrorListener = null;
        }
    }

    @Override
    public void onNext(T t) {
        if (mSubscriberOnNextListener != null) {
            mSubscriberOnNextListener.onNext(t);
            // Clearing here means only the first emitted item is delivered; later items from the
            // same stream are dropped.
            mSubscriberOnNextListener = null;
        }
        if (mSubscriberOnNextErrorListener != null) {
            mSubscriberOnNextErrorListener.onNext(t);
            mSubscriberOnNextErrorListener = null;
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
