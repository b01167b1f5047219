/*
 * Stand-in for the SmartRefreshLayout library: a layout around one content child. Pulling the
 * content down at its top shows the ClassicsHeader child above it and, once the header is pulled
 * out in full, starts a refresh. Pulling it up at its bottom, or (with auto load-more on) a
 * RecyclerView scrolled to its end, starts loading more. autoRefresh() starts a refresh from code;
 * the listeners are called on the next turn of the main loop, so they may be set after that call.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, nothing here is animated: the header and content jump to each new offset. No
 * footer view is shown while loading more.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    /**
     * The content moves by half the finger's way.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Pull distance that starts a refresh or load when there is no header view.
     */
    private static final int DEFAULT_TRIGGER_DP = 60;

    private ClassicsHeader header;
    private View content;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean autoLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean dragging;
    private boolean pullingDown;
    private int dragOffset;
    private float downY;
    private final int touchSlop;

    private final Runnable callRefresh = new Runnable() {
        @Override
        public void run() {
            if (refreshing && onRefreshListener != null) {
                onRefreshListener.onRefresh(SmartRefreshLayout.this);
            }
        }
    };

    private final Runnable callLoadMore = new Runnable() {
        @Override
        public void run() {
            if (loadingMore && onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * When on, a RecyclerView content scrolled to its end starts loading more by itself.
     */
    public void setEnableAutoLoadMore(boolean enabled) {
        autoLoadMore = enabled;
    }

    public void autoRefresh() {
        if (!refreshing) {
            startRefresh(true);
        }
    }

    /**
     * The header snaps closed at once here, while the library animates it closed.
     */
    public void finishRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        removeCallbacks(callRefresh);
        if (header != null) {
            header.onReset();
        }
        requestLayout();
    }

    public void finishLoadMore() {
        finishLoadMore(true);
    }

    /**
     * Ends loading more; a failed load (success false) ends it the same way, so the next pull can
     * try again.
     */
    public void finishLoadMore(boolean success) {
        loadingMore = false;
        removeCallbacks(callLoadMore);
        requestLayout();
    }

    private void startRefresh(boolean automatic) {
        refreshing = true;
        if (header != null) {
            if (automatic) {
                header.onStartPull();
            }
            header.onRefreshing();
        }
        removeCallbacks(callRefresh);
        post(callRefresh);
        requestLayout();
    }

    private void startLoadMore() {
        loadingMore = true;
        removeCallbacks(callLoadMore);
        post(callLoadMore);
    }

    private boolean canLoadMore() {
        return onLoadMoreListener != null && !refreshing && !loadingMore;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only a ClassicsHeader is taken as the header, while the library accepts any view
            // that implements its header interface.
            if (child instanceof ClassicsHeader) {
                header = (ClassicsHeader) child;
            } else if (content == null) {
                content = child;
            }
        }
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (autoLoadMore && dy > 0 && canLoadMore() && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (header != null) {
            measureChild(header, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + (dragging ? dragOffset : refreshing ? trigger() : 0);
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
    }

    private int trigger() {
        if (header != null && header.getMeasuredHeight() > 0) {
            return header.getMeasuredHeight();
        }
        return (int) (DEFAULT_TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * Drags are read only from the raw touch events passed through this layout, while the library
     * also takes part in nested scrolling with its content.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && !refreshing && !loadingMore && content != null) {
                    if (dy > touchSlop && onRefreshListener != null && !content.canScrollVertically(-1)) {
                        dragging = true;
                        pullingDown = true;
                        downY += touchSlop;
                        if (header != null) {
                            header.onStartPull();
                        }
                    } else if (dy < -touchSlop && canLoadMore() && !content.canScrollVertically(1)) {
                        dragging = true;
                        pullingDown = false;
                        downY -= touchSlop;
                    }
                }
                if (dragging) {
                    int offset = (int) ((ev.getY() - downY) * DRAG_RATE);
                    dragOffset = pullingDown ? Math.max(0, offset) : Math.min(0, offset);
                    if (pullingDown && header != null) {
                        header.onPulling(dragOffset >= trigger());
                    }
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                break;
            default:
                break;
        }
    }

    private void release() {
        dragging = false;
        if (pullingDown) {
            if (dragOffset >= trigger()) {
                startRefresh(false);
            } else if (header != null) {
                header.onReset();
            }
        } else if (-dragOffset >= trigger()) {
            startLoadMore();
        }
        requestLayout();
    }
}
