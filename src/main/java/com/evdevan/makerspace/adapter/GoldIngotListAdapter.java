/*
 * Binds gold-ingot record rows, each showing a time, an amount and a state text, on top of
 * YfListAdapter. That base class holds the data in mData and calls separate factories for data
 * rows and for the empty-state view.
 */
package com.evdevan.makerspace.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.vo.GoldIngotListVo;

import java.util.ArrayList;

public class GoldIngotListAdapter extends YfListAdapter<GoldIngotListVo.RecordBean> {

    /**
     * The list is handed to YfListAdapter and read back through mData.
     */
    public GoldIngotListAdapter(ArrayList<GoldIngotListVo.RecordBean> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goldingot_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // Supplies the layout_empty view used for the empty state.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        return new YfSimpleViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // When flow and money are strings they join with no separator, e.g. "+" and "10" show
        // "+10".
        final GoldIngotListVo.RecordBean listBean = mData.get(position);
        ((ViewHolder) holder).mTv_time_GoldingotItem.setText(listBean.getCreatetime());
        ((ViewHolder) holder).mTv_sum_GoldingotItem.setText(listBean.getFlow() + listBean.getMoney());
        ((ViewHolder) holder).mTv_describe_GoldingotItem.setText(listBean.getState());
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTv_sum_GoldingotItem;
        private TextView mTv_describe_GoldingotItem;
        private TextView mTv_time_GoldingotItem;

        public ViewHolder(View itemView) {
            super(itemView);
            mTv_sum_GoldingotItem = (TextView) itemView.findViewById(R.id.tv_sum_GoldingotItem);
            mTv_describe_GoldingotItem = (TextView) itemView.findViewById(R.id.tv_describe_GoldingotItem);
            mTv_time_GoldingotItem = (TextView) itemView.findViewById(R.id.tv_time_GoldingotItem);
        }
    }
}
