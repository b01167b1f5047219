/*
 * Binds a list of retail orders for a RecyclerView, with YfListAdapter deciding when to show the
 * data rows and when to show the empty view. Each order row is rebuilt on bind: the product rows
 * inside it are recreated from the order's detail list, and the header fields are filled. The
 * total is total plus deliveryfee, parsed as floats. For example, "20" and "5" show
 * "总价：25.00(含运费5元)".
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
import com.evdevan.makerspace.vo.BRetailListVo;

import java.util.ArrayList;
import java.util.List;

public class BRetailOrdersAdapter extends YfListAdapter<BRetailListVo.ListBean> {
    /**
     * Used to inflate the inner product rows.
     */
    private Context context;
    /**
     * Captured when the empty view holder is created, so onSetEmptyViewVisible only acts after
     * YfListAdapter has built that holder.
     */
    private View iv_nodata;

    public BRetailOrdersAdapter(Context context, ArrayList<BRetailListVo.ListBean> items) {
        super(items);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bretail_orders, parent, false);
        return new DataViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
        iv_nodata = v.findViewById(R.id.iv_nodata);
        return new YfSimpleViewHolder(v);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // mData belongs to YfListAdapter and is the list passed to the constructor.
        BRetailListVo.ListBean listBean = mData.get(position);
        List<OrderMarketBean.OrderMarketDetail> detail = listBean.getDetail();
        ((DataViewHolder) holder).ll_list.removeAllViews();
        // ll_list is cleared just above because holders are recycled, and without that the
        // previous order's products would pile up. Each row is inserted at index 0, so a detail
        // list [A, B, C] appears as C, B, A.
        for (int i = 0; i < detail.size(); i++) {
            OrderMarketBean.OrderMarketDetail detailBean = detail.get(i);
            View view = View.inflate(context, R.layout.item_bgood, null);
            ImageView iv_goodpic = (ImageView) view.findViewById(R.id.iv_goodpic);
            TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
            TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
            TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
            Glide.with(App.getAppContext()).load("http://" + detailBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_goodpic);
            tv_good_name.setText(detailBean.getSpmc());
            tv_number.setText("x" + detailBean.getNumber());
            tv_price.setText("￥" + detailBean.getPrice());
            ((DataViewHolder) holder).ll_list.addView(view, 0);
        }
        ((DataViewHolder) holder).tv_order_num.setText("订单编号：" + listBean.getSettlementno());
        ((DataViewHolder) holder).tv_time.setText("订单时间：" + listBean.getTime());
        ((DataViewHolder) holder).rr_address1.setVisibility(View.VISIBLE);
        ((DataViewHolder) holder).tv_name.setText("收货人：" + listBean.getName());
        ((DataViewHolder) holder).tv_address.setText("收货地址：" + listBean.getLocation());
        ((DataViewHolder) holder).tv_phone.setText("收货电话：" + listBean.getTel());
        ((DataViewHolder) holder).tv_totalmoney.setText("总价：" + String.format("%.2f", Float.parseFloat(listBean.getTotal()) + Float.parseFloat(listBean.getDeliveryfee())) + "(含运费" + listBean.getDeliveryfee() + "元)");
    }

    @Override
    public void onSetEmptyViewVisible(int visible) {
        // Toggles only the image inside the empty layout, not the whole empty view.
        iv_nodata.setVisibility(visible);
    }

    /**
     * Caches the views of one order row so that binding does not look them up again.
     */
    private class DataViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_list;
        TextView tv_order_num;
        TextView tv_time;
        TextView tv_totalmoney;
        RelativeLayout rr_address1;
        TextView tv_name;
        TextView tv_address;
        TextView tv_phone;

        DataViewHolder(View itemView) {
            super(itemView);
            tv_totalmoney = (TextView) itemView.findViewById(R.id.tv_totalmoney);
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
