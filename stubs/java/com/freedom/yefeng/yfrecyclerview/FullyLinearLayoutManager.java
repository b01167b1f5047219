/*
 * Stand-in for the YfRecyclerView library: a LinearLayoutManager for lists that sit inside a
 * scrolling parent. The support library's LinearLayoutManager already measures all rows when the
 * RecyclerView wraps its content, so this only names that use.
 */
package com.freedom.yefeng.yfrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
