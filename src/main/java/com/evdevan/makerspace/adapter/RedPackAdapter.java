/*
 * Binds RedPackbean records to a RecyclerView through YfListAdapter, which holds the data in mData
 * and asks for either a data row or an empty-state row. Each data row shows the amount prefixed
 * with ￥ and the time.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.RedPackbean;

import java.util.ArrayList;

/**
 * The user's red packets of one year: amount and time of each.
 */
public class RedPackAdapter extends YfListAdapter<RedPackbean> {
    private final Context context;

    public RedPackAdapter(Context context, ArrayList<RedPackbean> data) {
        super(data);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflating with the parent but without attaching lets the RecyclerView add the row itself
        // while keeping the layout's own size attributes.
        return new YfSimpleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_redpack, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position indexes mData directly; for example, money "8.8" shows as ￥8.8.
        RedPackbean redPackbean = mData.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_money)).setText("￥" + redPackbean.getMoney());
        ((TextView) holder.itemView.findViewById(R.id.tv_time)).setText(redPackbean.getTime());
    }
}
