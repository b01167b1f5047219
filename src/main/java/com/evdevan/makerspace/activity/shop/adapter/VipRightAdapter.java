/*
 * Binds a list of CommonBean rights to a RecyclerView, one item_vip_right cell per entry, with
 * dmnr in tv_name and bz in tv_info. The adapter keeps the caller's list by reference, so the
 * caller must notify the adapter after changing it.
 */
package com.evdevan.makerspace.activity.shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.CommonBean;

import java.util.ArrayList;

/**
 * The member rights in a grid: each right's text (dmnr) over its note (bz).
 */
public class VipRightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<CommonBean> rights;

    public VipRightAdapter(Context context, ArrayList<CommonBean> rights) {
        this.context = context;
        this.rights = rights;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell is inflated without a parent, so the grid's layout manager supplies the cell's
        // layout params instead of the root attributes of item_vip_right.
        return new ViewHolder(View.inflate(context, R.layout.item_vip_right, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        CommonBean right = rights.get(position);
        viewHolder.tv_name.setText(right.getDmnr());
        viewHolder.tv_info.setText(right.getBz());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind ever runs against it.
        return rights == null ? 0 : rights.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_name;
        private final TextView tv_info;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_info = (TextView) itemView.findViewById(R.id.tv_info);
        }
    }
}
