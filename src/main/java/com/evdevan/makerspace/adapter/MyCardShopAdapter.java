/*
 * Shows card purchase orders, one row per order. Each row has the order time, a two-decimal total,
 * one small tile per purchased card showing its denomination, and a status label. The status label
 * and the pay button depend on a single type passed to the constructor, so all rows in one adapter
 * share them. For unpaid orders the button starts the pay entry activity with the order's prefixed
 * id and amount.
 */
package com.evdevan.makerspace.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.vo.CardShopBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

public class MyCardShopAdapter extends YfListAdapter<CardShopBean.ListBean> {

    /**
     * 3 无效的
     * 1 待支付
     * 2 已支付
     */
    private final int type;
    /**
     * Used to inflate rows and tiles and to start the pay activity. Because it is cast to Activity
     * on click, it must be an Activity.
     */
    private final Context context;

    public MyCardShopAdapter(Context context, int type, ArrayList<CardShopBean.ListBean> data) {
        super(data);
        this.context = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflated with no parent, unlike the empty view, which is inflated against parent.
        View view = View.inflate(context, R.layout.item_cardshop_orders, null);
        DataViewHolder viewHolder = new DataViewHolder(view);
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        return new YfSimpleViewHolder(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getAmount must parse as a float. It is shown with two decimals, so "99.5" displays as
        // 总金额 ￥99.50, and it is parsed again for the pay extra.
        final CardShopBean.ListBean listBean = mData.get(position);
        holder.itemView.setTag(mData.get(position));
        //时间
        ((DataViewHolder) holder).tv_time.setText(listBean.getTime());
        //总价
        ((DataViewHolder) holder).tv_money.setText("总金额 ￥" + String.format("%.2f", Float.parseFloat(listBean.getAmount())));

        List<CardShopBean.ListBean.ListBeanDetail> listBeanDetailList = listBean.getDetail();
        //动态添加图片控件，每个控件里面都要设置面值
        ((DataViewHolder) holder).ll_order_images.removeAllViews();
        // A recycled holder still has the tiles from its previous order, so the container is
        // cleared first. A null detail list leaves it empty; otherwise each detail adds one tile
        // showing its denomination.
        if (listBeanDetailList != null) {
            for (CardShopBean.ListBean.ListBeanDetail listBeanDetail : listBeanDetailList) {
                View icardview = View.inflate(context, R.layout.item_cardshop_order_image, null);
                LinearLayout ll = (LinearLayout) icardview;
                TextView tv_allmoney = (TextView) ll.findViewById(R.id.tv_allmoney);
                tv_allmoney.setText(listBeanDetail.getDenomination());
                ((DataViewHolder) holder).ll_order_images.addView(ll);
            }
        } else {
            ((DataViewHolder) holder).ll_order_images.removeAllViews();
        }
        // These are independent checks on the constructor's type: 1 shows the pay button with its
        // label, while 2 and 3 hide it.
        if (type == 1) {
            ((DataViewHolder) holder).tv_state.setText("待支付");
            ((DataViewHolder) holder).bt_next.setText("去支付");
            ((DataViewHolder) holder).bt_next.setVisibility(View.VISIBLE);
        }
        if (type == 2) {
            ((DataViewHolder) holder).tv_state.setText("已付款");
            ((DataViewHolder) holder).bt_next.setVisibility(View.GONE);
        }
        if (type == 3) {
            ((DataViewHolder) holder).tv_state.setText("已取消");
            ((DataViewHolder) holder).bt_next.setVisibility(View.GONE);
        }

        ((DataViewHolder) holder).bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached for every type, but the button is visible only when
                // type is 1. The order id extra is CommonString.DZGWK() followed by the bean id,
                // and the amount goes under "data" as a float.
                Intent intent = new Intent(context, WXPayEntryActivity.class);
                intent.putExtra("orderid", CommonString.DZGWK() + listBean.getId());
                intent.putExtra("type", "card");
                intent.putExtra("data", Float.parseFloat(listBean.getAmount()));
                ((Activity) context).startActivity(intent);
            }
        });

    }

    /**
     * Caches the row's views. bt_next is bound to the view whose id is tv_gopay.
     */
    private class DataViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_time;
        private final TextView tv_money; //总额
        private final TextView tv_state;
        private final LinearLayout ll_order_images;
        private final Button bt_next;

        public DataViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            ll_order_images = (LinearLayout) itemView.findViewById(R.id.ll_order_images);
            bt_next = (Button) itemView.findViewById(R.id.tv_gopay);
        }
    }
}
