/*
 * Stand-in for the SwipeToLoadLayout library: a layout around one scrolling child (the child with
 * id swipe_target). Pulling that child down at its top shows the SwipeRefreshHeaderLayout child
 * above it and, once the header is pulled out in full, starts a refresh; pulling it up at its
 * bottom shows the child with id swipe_load_more_footer (if any) below it and starts loading more.
 * setRefreshing(true) / setLoadingMore(true) start the same from code; the listener is called on
 * the next turn of the main loop, so it may be set after that call.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    /**
     * The content moves by half the finger's way.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Pull distance that starts a refresh or load when there is no header or footer view.
     */
    private static final int DEFAULT_TRIGGER_DP = 64;

    private SwipeRefreshHeaderLayout header;
    private View target;
    private View footer;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled = true;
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
                onRefreshListener.onRefresh();
            }
        }
    };

    private final Runnable callLoadMore = new Runnable() {
        @Override
        public void run() {
            if (loadingMore && onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    };

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing == this.refreshing) {
            return;
        }
        if (refreshing) {
            startRefresh(true);
            return;
        }
        this.refreshing = false;
        removeCallbacks(callRefresh);
        if (header != null) {
            header.onComplete();
            header.onMove(0, true, false);
        }
        // The header is reset and hidden at once, with no animated scroll back between onComplete
        // and onReset as in the library.
        resetHeader();
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == this.loadingMore) {
            return;
        }
        this.loadingMore = loadingMore;
        removeCallbacks(callLoadMore);
        // The footer here is a plain view that is only moved and never told anything, unlike the
        // library's load-more footer, which is told when loading more starts and completes.
        if (loadingMore) {
            post(callLoadMore);
        }
        requestLayout();
    }

    private void startRefresh(boolean automatic) {
        refreshing = true;
        if (header != null) {
            if (automatic) {
                header.onPrepare();
                header.onMove(header.getMeasuredHeight(), false, true);
            }
            header.onRefresh();
        }
        removeCallbacks(callRefresh);
        post(callRefresh);
        // The target and header jump to their new place on the next layout, with no scrolling,
        // unlike the library, which scrolls the header into its refreshing place with an
        // animation.
        requestLayout();
    }

    private void resetHeader() {
        if (header != null) {
            header.onReset();
            header.onDefault();
        }
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        String pkg = getContext().getPackageName();
        int targetId = getResources().getIdentifier("swipe_target", "id", pkg);
        int footerId = getResources().getIdentifier("swipe_load_more_footer", "id", pkg);
        View firstOther = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeRefreshHeaderLayout) {
                header = (SwipeRefreshHeaderLayout) child;
            } else if (targetId != 0 && child.getId() == targetId) {
                target = child;
            } else if (footerId != 0 && child.getId() == footerId) {
                footer = child;
            } else if (firstOther == null) {
                firstOther = child;
            }
        }
        if (target == null) {
            target = firstOther;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (header != null) {
            measureChild(header, widthMeasureSpec, heightMeasureSpec);
        }
        if (footer != null) {
            measureChild(footer, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + currentOffset();
        int bottom = top;
        if (target != null) {
            bottom = top + target.getMeasuredHeight();
            target.layout(left, top, left + target.getMeasuredWidth(), bottom);
        }
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (footer != null) {
            footer.layout(left, bottom, left + footer.getMeasuredWidth(), bottom + footer.getMeasuredHeight());
        }
    }

    /**
     * How far the target is moved down (up when negative).
     */
    private int currentOffset() {
        if (dragging) {
            return dragOffset;
        }
        if (refreshing) {
            return trigger(header);
        }
        if (loadingMore && footer != null) {
            return -footer.getMeasuredHeight();
        }
        return 0;
    }

    private int trigger(View view) {
        if (view != null && view.getMeasuredHeight() > 0) {
            return view.getMeasuredHeight();
        }
        return (int) (DEFAULT_TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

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
                if (!dragging && !refreshing && !loadingMore && target != null) {
                    if (dy > touchSlop && onRefreshListener != null && !target.canScrollVertically(-1)) {
                        dragging = true;
                        pullingDown = true;
                        downY += touchSlop;
                        if (header != null) {
                            header.onPrepare();
                        }
                    } else if (dy < -touchSlop && loadMoreEnabled && onLoadMoreListener != null
                            && !target.canScrollVertically(1)) {
                        dragging = true;
                        pullingDown = false;
                        downY -= touchSlop;
                    }
                }
                if (dragging) {
                    int offset = (int) ((ev.getY() - downY) * DRAG_RATE);
                    dragOffset = pullingDown ? Math.max(0, offset) : Math.min(0, offset);
                    if (pullingDown && header != null) {
                        header.onMove(dragOffset, false, false);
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
            if (header != null) {
                header.onRelease();
            }
            if (dragOffset >= trigger(header)) {
                startRefresh(false);
            } else {
                resetHeader();
            }
        } else if (-dragOffset >= trigger(footer)) {
            setLoadingMore(true);
        } else {
            // A pull too short to start loading snaps back at once, where the library scrolls the
            // content back.
            requestLayout();
        }
    }
}
