/*
 * Fills the two-column goods grid nested in each MarketHomeAdapter row: every cell shows an image
 * loaded over HTTP, the product name and a yuan-prefixed price. The bean is stored as the cell's
 * tag, and MarketHomeAdapter's click listener casts the clicked object to MarketHomeItemBean to
 * open the detail screen with its id.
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

public class MarketHomeGoodsAdapter extends YfListAdapter<MarketHomeItemBean> {
    public MarketHomeGoodsAdapter(ArrayList<MarketHomeItemBean> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_item_home_goods,parent,false);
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
        // The tag type must stay MarketHomeItemBean to match the cast in MarketHomeAdapter's
        // listener.
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder) holder;
        // getSptp is appended to the scheme unchanged, so it must lack one; the default background
        // shows during loading and replaces failed loads.
        Glide.with(App.getAppContext()).load("http://"+itemBean.getSptp()).error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg).into(viewHolder.mIv_img_itemHomeGoods);
        viewHolder.mTv_content_itemHomeGoods.setText(itemBean.getSpmc());
        // For example, a price of 8 displays as ￥8; no formatting or decimals are added.
        viewHolder.mTv_price_itemHomeGoods.setText("￥"+itemBean.getPrice());
    }

    private class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView mIv_img_itemHomeGoods;
        private TextView mTv_content_itemHomeGoods;
        private TextView mTv_price_itemHomeGoods;
        public ViewHolder(View itemView) {
            super(itemView);
            mIv_img_itemHomeGoods = (ImageView) itemView.findViewById(R.id.iv_img_itemHomeGoods);
            mTv_content_itemHomeGoods = (TextView) itemView.findViewById(R.id.tv_content_itemHomeGoods);
            mTv_price_itemHomeGoods = (TextView) itemView.findViewById(R.id.tv_price_itemHomeGoods);
        }
    }
}
