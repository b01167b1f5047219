/*
 * Feeds first-level market categories to a RecyclerView through YfListAdapter, which holds the
 * data in mData. Each bound row's background shows whether its entry is chosen, and the item
 * view's tag carries the entry for click handling.
 */
package com.evdevan.makerspace.market.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.market.vo.MarketClassifyListVo;

import java.util.ArrayList;

public class MarketClassifyFirstAdapter extends YfListAdapter<MarketClassifyListVo.ResultBean> {
    public MarketClassifyFirstAdapter(ArrayList<MarketClassifyListVo.ResultBean> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // The row is inflated against the parent without attaching, so its layout params come from
        // the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_item_fist_classify, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // Supplies the empty_view layout as the adapter's empty-state row.
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketClassifyListVo.ResultBean classifyBean = mData.get(position);
        // The bean goes on the item view so a listener can read the tapped entry with getTag.
        holder.itemView.setTag(classifyBean);
        ViewHolder viewHolder = (ViewHolder) holder;

        //设置状态
        if (classifyBean.isChose()) {
            // The selected and default backgrounds are both set explicitly, so a recycled row
            // never keeps a stale highlight.
            viewHolder.mRl.setBackgroundResource(R.drawable.bg_classify_select);
        } else {
            viewHolder.mRl.setBackgroundResource(R.drawable.bg_classify_default);
        }
        //设置值
        viewHolder.mTv_first.setText(classifyBean.getDmnr());
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_first;
        private RelativeLayout mRl;

        public ViewHolder(View itemView) {
            super(itemView);
            mTv_first = (TextView) itemView.findViewById(R.id.tv_first_marketClassify);
            mRl = (RelativeLayout) itemView.findViewById(R.id.rl_marketClassiry);
        }
    }
}
