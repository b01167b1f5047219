/*
 * Stand-in for the SuperAdapter library: the holder of one SuperAdapter row.
 */
package com.jessewu.library.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
