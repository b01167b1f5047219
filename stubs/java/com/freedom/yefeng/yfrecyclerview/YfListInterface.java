/*
 * Stand-in for the YfRecyclerView library: the callback of YfListAdapter's row clicks.
 */
package com.freedom.yefeng.yfrecyclerview;

import android.view.View;

public interface YfListInterface {

    interface OnItemClickListener {
        /**
         * data is the clicked row's tag.
         */
        void onItemClick(View view, Object data);
    }
}
