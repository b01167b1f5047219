/*
 * Stand-in for the YfRecyclerView library: the RecyclerView that hosts a YfListAdapter; the
 * header, data, empty and loading rows all come from the adapter.
 */
package com.freedom.yefeng.yfrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class YfListRecyclerView extends RecyclerView {

    public YfListRecyclerView(Context context) {
        super(context);
    }

    public YfListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YfListRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
