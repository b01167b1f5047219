/*
 * Binds a list of SchoolHomeItemBean goods to rows showing a picture, name, yen price and
 * abbreviation, with a separate layout for the empty state. Each bound row keeps its bean as the
 * view tag. A tap on a row's cart icon hands that bean to whatever OnAddCartLisener was last
 * registered through setOnAddCartLisener.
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
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;

import java.util.ArrayList;

/**
 * 校园商城 商品列表适配器
 */
public class SchoolGoodsListAdapter extends YfListAdapter<SchoolHomeItemBean> {

    /**
     * The list goes to YfListAdapter, and rows are read back by position from its mData field when
     * binding.
     */
    public SchoolGoodsListAdapter(ArrayList<SchoolHomeItemBean> data) {
        super(data);
    }


    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.school_item_goods_list, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Supplies the empty-state view inflated from empty_view; it carries no item data, so a plain
     * YfSimpleViewHolder is enough.
     */
    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .empty_view, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SchoolHomeItemBean itemBean = mData.get(position);
        // The bean is stored as the row's tag so that code holding only the row view can recover
        // the item it shows.
        holder.itemView.setTag(itemBean);
        ViewHolder viewHolder = (ViewHolder) holder;

        Glide.with(App.getAppContext()).load("http://" + itemBean.getSptp()).error
                (R.drawable.defaut_bg).placeholder
                (R.drawable.defaut_bg).into(viewHolder.iv_img_itemGoodsList);

        viewHolder.tv_title_itemGoodsList.setText(itemBean.getSpmc());
        viewHolder.tv_price_itemGoodsList.setText("￥" + itemBean.getPrice());
        viewHolder.tv_companyname.setText(itemBean.getAbbreviation());

        // A fresh click listener is attached on every bind, so a recycled row reports the bean it
        // now shows. The listener field is read at click time, so a listener set after binding
        // still gets the click, and with none set the tap does nothing.
        viewHolder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddCartLisener != null) {
                    onAddCartLisener.onAddCartClick(itemBean);
                }
            }
        });


    }


    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img_itemGoodsList;
        private TextView tv_title_itemGoodsList;
        private TextView tv_price_itemGoodsList;
        private ImageView iv_cart;
        private TextView tv_companyname;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img_itemGoodsList = (ImageView) itemView.findViewById(R.id.iv_img);
            iv_cart = (ImageView) itemView.findViewById(R.id.iv_cart);
            tv_title_itemGoodsList = (TextView) itemView.findViewById(R.id.tv_title);
            // The price text is shown in the view with id tv_vip_price.
            tv_price_itemGoodsList = (TextView) itemView.findViewById(R.id.tv_vip_price);
            tv_companyname = (TextView) itemView.findViewById(R.id.tv_companyname);
        }
    }

    private OnAddCartLisener onAddCartLisener;

    public interface OnAddCartLisener {
        public void onAddCartClick(SchoolHomeItemBean itemBean);
    }

    public void setOnAddCartLisener(OnAddCartLisener onAddCartLisener) {
        this.onAddCartLisener = onAddCartLisener;
    }
}
