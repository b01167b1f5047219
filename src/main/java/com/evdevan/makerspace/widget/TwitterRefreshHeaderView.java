/*
 * Drives the pull-to-refresh header shown by a SwipeRefreshHeaderLayout: the hosting layout
 * reports drag progress through onMove and state changes through onRefresh, onComplete and
 * onReset, and each call chooses which of the arrow, progress bar and success icon is visible and
 * sets the status text. The rotated flag remembers whether the arrow has already turned up, so a
 * rotate animation starts only when the drag crosses mHeaderHeight, not on every move event. The
 * date string is shared by onRefresh, onPrepare and onComplete, so the date label shows when the
 * last refresh finished. Two optional listeners let the host react to drag progress and to the
 * return to the idle state.
 */
package com.evdevan.makerspace.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.blankj.utilcode.utils.TimeUtils;
import com.evdevan.makerspace.R;

import java.util.Date;

public class TwitterRefreshHeaderView extends SwipeRefreshHeaderLayout {

    private OnDefaultStausLisener defaultStausLisener;
    private OnPrepareLisener prepareListener;
    private TextView tvRefresh;
    private ProgressBar progressBar;
    private ImageView ivSuccess, ivArrow;
    private Animation rotateUp, rotateDown;
    private boolean rotated = false;
    private TextView tv_date;
    /**
     * Timestamp shown as the last update time; set at construction and refreshed only in
     * onComplete through refreshDate.
     */
    private String date = TimeUtils.date2String(new Date(), "HH:mm:ss");
    /**
     * Threshold in pixels for flipping the arrow; with, say, 120 px, a drag to y = 130 flips it up
     * and y = 110 flips it back, while y exactly 120 matches neither branch and leaves text and
     * arrow as they were.
     */
    private int mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.dp_forty);

    public TwitterRefreshHeaderView(Context context) {
        this(context, null);
    }

    public TwitterRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwitterRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        rotateUp = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
        rotateDown = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These views must exist in the inflated layout with these ids; the state callbacks
        // dereference them without null checks.
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        ivArrow = (ImageView) findViewById(R.id.ivArrow);
        ivSuccess = (ImageView) findViewById(R.id.ivSuccess);
        tv_date = (TextView) findViewById(R.id.tv_date);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void onRefresh() {
        ivSuccess.setVisibility(View.GONE);
        ivArrow.clearAnimation();
        ivArrow.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tvRefresh.setText("正在刷新...");
        // Only fills an empty label, so once onPrepare has set a last-update time this keeps it.
        if (TextUtils.isEmpty(tv_date.getText().toString())) {
            tv_date.setText("当前更新 " + date);
        }
    }

    @Override
    public void onPrepare() {
        tv_date.setText("上次更新 " + date);
    }

    @Override
    public void onDefault() {
        if (defaultStausLisener != null) {
            defaultStausLisener.onDefaultStausChange();
        }
    }

    private void refreshDate() {
        date = TimeUtils.date2String(new Date(), "HH:mm:ss");
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Moves reported after completion are ignored, so the success icon stays visible while the
        // header retracts.
        if (!isComplete) {
            ivArrow.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            ivSuccess.setVisibility(View.GONE);
            if (y > mHeaderHeight) {
                tvRefresh.setText("释放立即刷新");
                // Guards against restarting the animation on each move event beyond the threshold.
                if (!rotated) {
                    ivArrow.clearAnimation();
                    ivArrow.startAnimation(rotateUp);
                    rotated = true;
                }
            } else if (y < mHeaderHeight) {
                if (rotated) {
                    ivArrow.clearAnimation();
                    ivArrow.startAnimation(rotateDown);
                    rotated = false;
                }
                tvRefresh.setText("下拉可以刷新");
            }
            // Called on every move before completion, not only when the threshold is crossed.
            if (prepareListener != null) {
                prepareListener.onPrepare();
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        // Clearing the flag lets the next drag start again from the downward arrow state.
        rotated = false;
        ivSuccess.setVisibility(View.VISIBLE);
        ivArrow.clearAnimation();
        ivArrow.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        tvRefresh.setText("刷新完成...");
        // Updated after completion, so the next drag labels this finish time as the last update.
        refreshDate();
    }

    @Override
    public void onReset() {
        rotated = false;
        ivSuccess.setVisibility(View.GONE);
        ivArrow.clearAnimation();
        ivArrow.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // onReset and onDefault both notify the same listener.
        if (defaultStausLisener != null) {
            defaultStausLisener.onDefaultStausChange();
        }
    }

    /**
     * Replaces any earlier listener; only one is kept, and null disables the callback.
     */
    public void addOnPrepareListener(OnPrepareLisener listener) {
        this.prepareListener = listener;
    }

    public void setDefaultStausLisener(OnDefaultStausLisener defaultStausLisener) {
        this.defaultStausLisener = defaultStausLisener;
    }


    public interface OnDefaultStausLisener {
        void onDefaultStausChange();
    }

    public interface OnPrepareLisener {
        void onPrepare();
    }
}
