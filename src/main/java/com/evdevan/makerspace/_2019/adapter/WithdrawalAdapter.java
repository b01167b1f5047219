package com.evdevan.makerspace._2019.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Withdrawal history for a four-column grid, where view types 0 and 1 fill a row and other types
 * take one cell. The screen has no source of records yet, so there are no rows.
 */
public class WithdrawalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;

    public WithdrawalAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(context)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
