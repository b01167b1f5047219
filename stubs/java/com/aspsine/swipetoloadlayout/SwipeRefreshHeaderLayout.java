/*
 * Stand-in for the SwipeToLoadLayout library: the base of a refresh header. SwipeToLoadLayout
 * calls these hooks as the header is pulled, released, refreshing, completed and put back.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshHeaderLayout extends FrameLayout {

    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A pull starts.
     */
    public void onPrepare() {
    }

    /**
     * y is how far the header is pulled out; isComplete is true once the refresh has completed;
     * automatic is true when the refresh was started by code, not by a finger.
     */
    public void onMove(int y, boolean isComplete, boolean automatic) {
    }

    /**
     * The finger is lifted.
     */
    public void onRelease() {
    }

    public void onRefresh() {
    }

    public void onComplete() {
    }

    /**
     * The header is hidden again.
     */
    public void onReset() {
    }

    /**
     * The header is back in its default state.
     */
    public void onDefault() {
    }
}
