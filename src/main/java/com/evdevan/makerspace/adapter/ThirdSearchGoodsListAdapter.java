/*
 * Shows search results in a RecyclerView through YfListAdapter, which chooses between data rows
 * and an empty placeholder. Data rows inflate item_search_goods and show each SchoolHomeItemBean's
 * picture, title, description, VIP price and regular price. The empty case inflates layout_empty
 * into a plain holder.
 */
package com.evdevan.makerspace.adapter;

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
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;

import java.util.ArrayList;

public class ThirdSearchGoodsListAdapter extends YfListAdapter<SchoolHomeItemBean> {

    public ThirdSearchGoodsListAdapter(ArrayList<SchoolHomeItemBean> data) {
        super(data);
    }



    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching (false), so the parent's layout params
        // apply and RecyclerView does the attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }


    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {

        // mData is the list YfListAdapter keeps from the constructor; the row also carries the
        // item as its tag, so code holding the view can read it back.
        SchoolHomeItemBean itemBean = mData.get(position);
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder) holder;

        Glide.with(App.getAppContext()).
                load("http://" + itemBean.getSptp()).
                error(R.drawable.defaut_bg).
                placeholder(R.drawable.defaut_bg).into(viewHolder.iv_picture);
        viewHolder.tv_title.setText(itemBean.getSpmc());

        // Prices are plain concatenation with no number formatting, so a value of 9.9 appears as
        // "￥9.9".
        viewHolder.tv_vip_price.setText("￥" + itemBean.getVipprice());
        viewHolder.tv_company.setText(itemBean.getSpms());
        viewHolder.tv_good_price.setText("￥" + itemBean.getPrice());
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_title;
        private ImageView iv_picture;
        private final TextView tv_company;
        private final TextView tv_vip_price;
        private final TextView tv_good_price;


        public ViewHolder(View itemView) {
            super(itemView);

            iv_picture = (ImageView) itemView.findViewById(R.id.iv_picture);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_company = (TextView) itemView.findViewById(R.id.tv_company);
            tv_vip_price = (TextView) itemView.findViewById(R.id.tv_vip_price);
            tv_good_price = (TextView) itemView.findViewById(R.id.tv_good_price);


        }
    }


}
