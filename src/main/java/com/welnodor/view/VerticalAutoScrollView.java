/*
 * ScrollView that shows one row at a time and advances on a timer, looping over an
 * AutoScrollAdapter. setAdapter rebuilds the rows inside one vertical LinearLayout.
 * startAutoScroll sends SCROLL_WHAT to a handler. Each step first jumps without animation off a
 * padding copy onto its real twin, then smooth-scrolls one row in the set direction, and
 * reschedules itself after spentTime ms. Reflection replaces ScrollView's private mScroller with a
 * DurationScroller that scales animation time by mScrollFactor. setAdapter must be called before
 * startAutoScroll.
 */
package com.welnodor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import java.lang.reflect.Field;

/**
 * 垂直方向自动滚动的视图
 */
public class VerticalAutoScrollView extends ScrollView {

    private static final String TAG = "VerticalAutoScrollView";
    /**
     * direction is added to curIndex, so UP moves to the next child index and DOWN to the previous
     * one.
     */
    public static int UP = 1;
    public static int DOWN = -1;
    private static final int SCROLL_WHAT = 99;
    private static final int SCROLL_STOP = 100;

    /**
     * 循环 实现   n~1~2~3...n~1 滚动
     */
    private int curIndex = 1;

    /**
     * 滚动方向
     */
    private int direction = UP;

    /**
     * 每个项显示多少时间
     */
    private int spentTime = 2000;
    /**
     * Stays null if the reflection in setViewPagerScroller fails; then the default scroller is
     * kept and the factor has no effect.
     */
    private DurationScroller scroller = null;

    private LinearLayout mLinearLayout;
    private double mScrollFactor = 1;
    /**
     * Remembers the requested state so onAttachedToWindow can restart the loop after a detach.
     */
    private boolean mAutoScrolling = false;
    AutoScrollAdapter mAutoAdapter;


    public VerticalAutoScrollView(Context context) {
        super(context);
        init(context);
    }

    public VerticalAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalAutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        mLinearLayout = new LinearLayout(context);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        // ScrollView accepts one direct child, so all rows go into this layout.
        this.addView(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The no-argument Handler binds to the looper of the thread constructing the view.
        verticalHandler = new VerticalHandler();

        // Must run after super() so the replaced scroller is installed on this instance; it starts
        // with the factor current at construction, and setScrollFactor passes later ones on.
        setViewPagerScroller();
    }

    // 自己滚动速度
    private void setViewPagerScroller() {
        try {
            // If the platform has no mScroller field, the exception is caught and printed, and the
            // stock scroller stays.
            Field scrollerField = ScrollView.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new DurationScroller(getContext());
            scroller.setScrollDurationFactor(mScrollFactor);

            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with rows [C,A,B,C,A] (size 5): going UP at index 4 (copy of A) jumps to child 1
     * (real A) and sets curIndex to 1. Going DOWN at index 0 (copy of C) jumps to child 3 (real
     * C). Both rows show the same content, so the jump is not visible.
     */
    private void setItemImeediate() {
        if (direction == UP && curIndex == mAutoAdapter.getSize() - 1) {
            View item = mLinearLayout.getChildAt(1);
            scrollTo((int) item.getX(), (int) item.getY());
            curIndex = 1;
        } else if (direction == DOWN && curIndex == 0) {
            View item = mLinearLayout.getChildAt(mAutoAdapter.getSize() - 2);
            scrollTo((int) item.getX(), (int) item.getY());
            curIndex = mAutoAdapter.getSize() - 2;
        }
    }

    /**
     * 滚动到第几项
     *
     * @param item 项
     */
    public void setCurrentItem(int item) {
        // An index outside the children gives null here and then a NullPointerException. Targets
        // use the child's position from the last layout pass.
        View view = mLinearLayout.getChildAt(item);
        smoothScrollTo((int) view.getX(), (int) view.getY());
        curIndex = item;
    }

    /**
     * 数量变化刷新
     */
    private void notifyDataSetChanged() {

        // Rows are rebuilt from scratch, one per padded entry.
        mLinearLayout.removeAllViews();

        for (int i = 0; i < mAutoAdapter.getSize(); ++i) {
            if (mAutoAdapter != null)
                addTab(i);
        }
        requestLayout();
    }

    public void startAutoScroll() {
        // Throws if no adapter was set. An adapter with no entries leaves the loop off.
        if (mAutoAdapter.getSize() == 0)
            return;
        mAutoScrolling = true;
        verticalHandler.sendEmptyMessage(SCROLL_WHAT);
    }

    public void stopAutoScroll() {
        mAutoScrolling = false;
        // mAutoScrolling is cleared at once, but pending steps are removed only when the handler
        // processes this message.
        verticalHandler.sendEmptyMessage(SCROLL_STOP);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScrolling) {
            // Removing before sending keeps a single self-rescheduling chain.
            verticalHandler.removeMessages(SCROLL_WHAT);
            verticalHandler.sendEmptyMessage(SCROLL_WHAT);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain while detached but keeps mAutoScrolling, so reattaching resumes.
        verticalHandler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }

    VerticalHandler verticalHandler;

    private class VerticalHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SCROLL_WHAT:
                    setItemImeediate();

                    // Runs after the jump, so the animation always starts from a real row and
                    // stays within the padded range.
                    setCurrentItem(curIndex + direction);

                    verticalHandler.removeMessages(SCROLL_WHAT);
                    // Clearing first guarantees only one delayed step is pending, even if
                    // startAutoScroll was called repeatedly.
                    verticalHandler.sendEmptyMessageDelayed(SCROLL_WHAT, spentTime);
                    break;

                case SCROLL_STOP:
                    verticalHandler.removeMessages(SCROLL_WHAT);
                    break;
            }

        }
    };

    private void addTab(int index) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflating with the parent supplies layout params, and attachToRoot is false because
        // addView follows.
        View view = layoutInflater.inflate(mAutoAdapter.mResId, mLinearLayout, false);
        // The index includes padding, so index 0 receives the copy of the last text.
        mAutoAdapter.getView(view, mAutoAdapter.getText(index), mAutoAdapter.getIcon(index), index);

        mLinearLayout.addView(view);
    }

    public void setAdapter(AutoScrollAdapter adapter) {
        mAutoAdapter = adapter;
        notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Skips ScrollView's own touch handling, so touches reaching this view never scroll it.
        return true;
    }

    public int getSpentTime() {
        return spentTime;
    }

    public void setSpentTime(int spentTime) {
        // The new delay applies from the next rescheduled step.
        this.spentTime = spentTime;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * @param direction UP or DOWN
     */
    public void setDirection(int direction) {
        // Any positive value becomes UP; zero or a negative value becomes DOWN.
        this.direction = direction > 0 ? UP : DOWN;
    }

    private class DurationScroller extends OverScroller {
        private double scrollFactor = 1;

        public DurationScroller(Context context) {
            super(context);
        }

        public void setScrollDurationFactor(double scrollFactor) {
            this.scrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: factor 2 turns a 250 ms animation into 500 ms; the product is truncated to
            // int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }

    public void setScrollFactor(double scrollFactor) {
        // Values of zero or below fall back to 1. The value is also passed to the scroller already
        // created in init.
        this.mScrollFactor = scrollFactor > 0 ? scrollFactor : 1;
        if (scroller != null)
            scroller.setScrollDurationFactor(this.mScrollFactor);
    }
}
