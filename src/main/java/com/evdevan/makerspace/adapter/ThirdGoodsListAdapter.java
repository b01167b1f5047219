/*
 * Binds a list of SchoolHomeItemBean goods to rows showing picture, name, price and abbreviation,
 * and passes cart-icon taps to an optional OnAddCartLisener. The caller hands the list to the base
 * YfListAdapter, which asks this class for data rows or an empty-state row. The listener can be
 * set or replaced at any time, because the click handler reads the field when tapped, not when
 * bound.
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

public class ThirdGoodsListAdapter extends YfListAdapter<SchoolHomeItemBean> {
    /**
     * Null until setOnAddCartLisener is called; while it is null, cart taps do nothing.
     */
    private OnAddCartLisener onAddCartLisener;
    public ThirdGoodsListAdapter(ArrayList<SchoolHomeItemBean> data) {
        super(data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View mView= LayoutInflater.from(parent.getContext()).inflate(R.layout.school_item_goods_list,parent,false);
        return new ViewHolder(mView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listener below reports the item bound now; each bind replaces the
        // listener, so a recycled row never reports the item it showed before.
        final SchoolHomeItemBean itemBean = mData.get(position);
        holder.itemView.setTag(itemBean);
        ViewHolder viewholder= (ViewHolder) holder;
        Glide.with(App.getAppContext()).load("http://" + itemBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewholder.iv_img_itemGoodsList);
        viewholder.tv_title_itemGoodsList.setText(itemBean.getSpmc());
        // The price is joined to a literal ￥ as is, with no number formatting.
        viewholder.tv_price_itemGoodsList.setText("￥"+itemBean.getPrice() );
        viewholder.tv_companyname.setText( itemBean.getAbbreviation());
        viewholder.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onAddCartLisener!=null){
                    onAddCartLisener.onAddCartClick(itemBean);
                }
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img_itemGoodsList;
        private ImageView iv_cart;
        private TextView tv_title_itemGoodsList;
        private TextView tv_price_itemGoodsList;
        private TextView tv_companyname;
        /**
         * Finds the child views once per inflated row, so binding does not search the layout
         * again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            iv_img_itemGoodsList= (ImageView) itemView.findViewById(R.id.iv_img);
            iv_cart= (ImageView) itemView.findViewById(R.id.iv_cart);
            tv_title_itemGoodsList= (TextView) itemView.findViewById(R.id.tv_title);
            tv_price_itemGoodsList= (TextView) itemView.findViewById(R.id.tv_vip_price);
            tv_companyname= (TextView) itemView.findViewById(R.id.tv_companyname);
        }
    }



    public void setOnAddCartLisener(OnAddCartLisener onAddCartLisener) {
        this.onAddCartLisener = onAddCartLisener;
    }

    /**
     * Implemented by the owner of the list to act on a cart tap for the given item.
     */
    public interface OnAddCartLisener{
        void  onAddCartClick(SchoolHomeItemBean bean);
    }

}
