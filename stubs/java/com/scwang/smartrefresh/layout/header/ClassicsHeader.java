/*
 * Stand-in for the SmartRefreshLayout library: the refresh header that SmartRefreshLayout shows
 * above its content, a line of text (with a spinner while refreshing) that follows the pull.
 * Its status listener hears when a pull starts and when the header is back at rest.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ClassicsHeader extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView title;
    private OnStatusLisener onStatusLisener;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
        progressBar = new ProgressBar(context);
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size));
        title = new TextView(context);
        title.setPadding(size / 2, 0, 0, 0);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        onReset();
    }

    public void setOnStatusLisener(OnStatusLisener onStatusLisener) {
        this.onStatusLisener = onStatusLisener;
    }

    /**
     * A pull starts.
     */
    public void onStartPull() {
        progressBar.setVisibility(View.GONE);
        title.setText("下拉可以刷新");
        if (onStatusLisener != null) {
            onStatusLisener.onStartPullStatus();
        }
    }

    /**
     * reached is true when letting go now would refresh.
     */
    public void onPulling(boolean reached) {
        title.setText(reached ? "释放立即刷新" : "下拉可以刷新");
    }

    public void onRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
        title.setText("正在刷新...");
    }

    /**
     * The header is hidden again.
     */
    public void onReset() {
        progressBar.setVisibility(View.GONE);
        title.setText("下拉可以刷新");
        if (onStatusLisener != null) {
            onStatusLisener.onDefaultStatus();
        }
    }

    public interface OnStatusLisener {
        void onDefaultStatus();

        void onStartPullStatus();
    }
}
