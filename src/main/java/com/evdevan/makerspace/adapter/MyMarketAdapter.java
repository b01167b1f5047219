/*
 * Lists market orders. Each row shows an order number, an order time and one inflated goods line
 * per order detail, with image, name, quantity and price. Goods images load through Glide from an
 * http address built from the detail's image path. The empty view's image is kept in a field when
 * that view is created, so the list framework's onSetEmptyViewVisible callback can show or hide
 * it.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.vo.MarketRetailVo;

import java.util.ArrayList;
import java.util.List;

public class MyMarketAdapter extends YfListAdapter<MarketRetailVo.MarketListBean> {

    private Context context;
    /**
     * Holds the image from the most recently created empty view. It stays null until
     * onCreateEmptyViewHolder has run.
     */
    private View iv_nodata;

    public MyMarketAdapter(Context context, ArrayList<MarketRetailVo.MarketListBean> data) {
        super(data);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_orders, parent, false);
        DataViewHoler viewHoler = new DataViewHoler(view);
        return viewHoler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
        // Captured here so onSetEmptyViewVisible can toggle it later.
        iv_nodata = view.findViewById(R.id.iv_nodata);
        return new YfSimpleViewHolder(view);
    }


    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        MarketRetailVo.MarketListBean listBean = mData.get(position);

        holder.itemView.setTag(listBean);

        // getDetail must not be null, since its size is read directly. Goods lines left over from
        // a recycled row are removed before the new ones are added.
        List<OrderMarketBean.OrderMarketDetail> detail = listBean.getDetail();
        ((DataViewHoler) holder).ll_list.removeAllViews();
        for (int i = 0; i < detail.size(); i++) {//动态添加图片

            OrderMarketBean.OrderMarketDetail detailBean = detail.get(i);
            // Each goods line is inflated without a parent and inserted at index 0, so lines
            // appear in reverse detail order: details A, B, C show as C, B, A.
            View view = View.inflate(context, R.layout.item_bgood, null);
            ImageView iv_goodpic = (ImageView) view.findViewById(R.id.iv_goodpic);
            TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
            TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
            TextView tv_price = (TextView) view.findViewById(R.id.tv_price);

            tv_number.setText("x" + detailBean.getNumber());
            tv_price.setText("￥" + detailBean.getPrice());

            Glide.with(App.getAppContext()).load("http://" + detailBean.getSptp())
                    .error(R.drawable.defaut_bg)
                    .placeholder(R.drawable.defaut_bg)
                    .into(iv_goodpic);
            tv_good_name.setText(detailBean.getSpmc());
            ((DataViewHoler) holder).ll_list.addView(view, 0);

        }

        ((DataViewHoler) holder).tv_order_num.setText("订单编号：" + listBean.getSettlementno());
        ((DataViewHoler) holder).tv_time.setText("订单时间：" + listBean.getTime());
    }

    @Override
    public void onSetEmptyViewVisible(int visible) {
        // Needs onCreateEmptyViewHolder to have run first; until then iv_nodata is null.
        iv_nodata.setVisibility(visible);
    }

    /**
     * Caches each row's views once per inflation so binding can reach them directly.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {

        TextView tv_name;
        TextView tv_address;
        TextView tv_phone;
        RelativeLayout rr_address1;
        LinearLayout ll_list;
        TextView tv_order_num;
        TextView tv_time;


        DataViewHoler(View itemView) {
            super(itemView);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            rr_address1 = (RelativeLayout) itemView.findViewById(R.id.rr_address1);
            ll_list = (LinearLayout) itemView.findViewById(R.id.ll_list);
            tv_order_num = (TextView) itemView.findViewById(R.id.tv_order_num);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

}
