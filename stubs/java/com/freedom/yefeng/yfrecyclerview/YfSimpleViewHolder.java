/*
 * Stand-in for the YfRecyclerView library: a view holder for rows that keep no view references.
 */
package com.freedom.yefeng.yfrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class YfSimpleViewHolder extends RecyclerView.ViewHolder {

    public YfSimpleViewHolder(View itemView) {
        super(itemView);
    }
}
