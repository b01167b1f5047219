/*
 * Shows door-open records as rows of item_open_door, each with a DoorBean's name and time. The
 * whole list is handed in through setLists, which redraws every row; until then the list is empty.
 */
package com.evdevan.makerspace.activity.shop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.shop.beans.DoorBean;

import java.util.ArrayList;

/**
 * Door-open records: which door was opened and when.
 */
public class OpenDoorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Stays null until setLists is called; getItemCount treats null as zero rows, so
     * onBindViewHolder is never reached without a list.
     */
    private ArrayList<DoorBean> lists;

    public OpenDoorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row, since no change
     * positions are known.
     */
    public void setLists(ArrayList<DoorBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_open_door, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        DoorBean doorBean = lists.get(position);
        viewHolder.tv_name.setText(doorBean.getName());
        viewHolder.tv_time.setText(doorBean.getTime());
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    /**
     * Looks up the two text views once per row view, so binding only sets their text.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_name;
        private final TextView tv_time;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
