/*
 * Adapter for a flat list of goods: each row shows a product image fetched over HTTP, the product
 * name and a yuan-prefixed price. The row view carries its MarketHomeItemBean as a tag for click
 * handling, and onCreateEmptyViewHolder supplies layout_empty for the library's empty state.
 */
package com.evdevan.makerspace.market.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.market.vo.MarketHomeItemBean;

import java.util.ArrayList;

public class MarketGoodsListAdapter extends YfListAdapter<MarketHomeItemBean> {
    public MarketGoodsListAdapter(ArrayList<MarketHomeItemBean> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_item_goods_list,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketHomeItemBean itemBean = mData.get(position);
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The application context ties the Glide request to the app rather than to an activity.
        // getSptp is appended after the scheme unchanged, and the default background covers both
        // loading and failure.
        Glide.with(App.getAppContext()).load("http://"+itemBean.getSptp()).error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg).into(viewHolder.mIv_img);
        viewHolder.mTv_title.setText(itemBean.getSpmc());
        // Plain concatenation: a price of 12.5 shows as ￥12.5, with no rounding or formatting
        // applied.
        viewHolder.mTv_price.setText("￥"+itemBean.getPrice());
    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets content.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView mIv_img;
        private TextView mTv_title;
        private TextView mTv_shopName;
        private TextView mTv_price;
        public ViewHolder(View itemView) {
            super(itemView);
            mIv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            mTv_title = (TextView) itemView.findViewById(R.id.tv_title);
            mTv_shopName = (TextView) itemView.findViewById(R.id.tv_shopName_itemGoodsList);
            mTv_price = (TextView) itemView.findViewById(R.id.tv_vip_price);
        }
    }
}
