/*
 * Lists three fixed order filters in a RecyclerView and passes a tapped row's position to the
 * hosting fragment. The row at index shows an arrow icon, and the other rows hide it while keeping
 * its space.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevan.makerspace.R;

import java.util.ArrayList;

public class CallSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Position of the row that shows the arrow; it starts at the first entry.
	 */
	private int index = 0;
	private final Context context;
	private final Fragment fragment;
	private final ArrayList<String> lists;
	
	public CallSelectAdapter(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
		lists = new ArrayList<>();
		// Positions 0, 1 and 2 follow this insertion order and are the values onCallSelect
		// receives.
		lists.add("全部订单");
		lists.add("普通订单");
		lists.add("团购订单");
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(View.inflate(context, R.layout.item_call_select, null));
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		((ViewHolder) holder).tv_all_info.setText(lists.get(position));
		// INVISIBLE rather than GONE keeps every row's layout the same whether or not it shows the
		// arrow.
		if (index == position) {
			((ViewHolder) holder).iv_pull_up.setVisibility(View.VISIBLE);
		} else {
			((ViewHolder) holder).iv_pull_up.setVisibility(View.INVISIBLE);
		}
		((ViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
			// The fragment must implement CallSelectLisener, or this cast throws on tap.
			@Override
			public void onClick(View v) {
				((CallSelectLisener) fragment).onCallSelect(position);
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return lists.size();
	}
	
	private class ViewHolder extends RecyclerView.ViewHolder {
		
		private final TextView tv_all_info;
		private final ImageView iv_pull_up;
		
		ViewHolder(View itemView) {
			super(itemView);
			tv_all_info = itemView.findViewById(R.id.tv_all_info);
			iv_pull_up = itemView.findViewById(R.id.iv_pull_up);
		}
	}
	
	/**
	 * Callback that the fragment given to the constructor must implement.
	 */
	public interface CallSelectLisener {
		void onCallSelect(int position);
	}
}
