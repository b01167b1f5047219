/*
 * Renders group-buy orders (GroupOrderBean) as rows with the first image, group price, VIP price
 * and company abbreviation, on top of YfListAdapter's switching between data rows and an empty
 * view. Tapping a row first checks connectivity, showing a toast and stopping when offline. It
 * then checks the token stored through PreferenceConfig: an empty token opens LoginAct, and any
 * other token opens GroupDetailActivity with the order id under "orderid".
 */
package com.evdevan.makerspace.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.freedom.yefeng.yfrecyclerview.YfSimpleViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.GroupDetailActivity;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.GroupOrderBean;

import java.util.ArrayList;

public class ServiceGroupAdapter extends YfListAdapter<GroupOrderBean> {
    /**
     * A preferences wrapper built once per adapter and read on each tap to decide whether to log
     * in first.
     */
    private final PreferenceConfig preferenceConfig;
    private final Context context;
    public ServiceGroupAdapter(Context context, ArrayList<GroupOrderBean> data) {
        super(data);
        this.context = context;
        preferenceConfig = new PreferenceConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goodgroup, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // The empty view is inflated with no parent, so its root's layout params from XML are not
        // applied.
        return new YfSimpleViewHolder(View.inflate(context, R.layout.empty_view, null));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Glide.with(App.getAppContext())
                .load("http://".concat(mData.get(position).getImage().split(",")[0]))
                .into(viewHolder.iv_group_icon);
        // Price strings are parsed to float and formatted to two decimals, e.g. "19.9" shows as
        // "￥19.90".
        viewHolder.tv_price.setText("￥" + String.format("%.2f", Float.parseFloat(mData.get(position).getGroupprice())));
        viewHolder.tv_companyname.setText(mData.get(position).getAbbreviation());
        viewHolder.tv_retail_price.setText("￥" + String.format("%.2f", Float.parseFloat(mData.get(position).getVipprice())));
        // The position captured at bind time picks which order id the click sends.
        viewHolder.rr_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, checkNet has already shown a toast, so the tap does nothing more.
                if (checkNet()){
                    // an empty token means not logged in
                    if (isLoggedOut()) {
                        Intent intent = new Intent(context, LoginAct.class);
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, GroupDetailActivity.class);
                        intent.putExtra("orderid", mData.get(position).getId());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }
    /**
     * Reports connectivity and, when it is missing, shows the "network unavailable" string as a
     * short toast.
     */
    private boolean checkNet() {
        if (!NetworkUtils.isConnected()) {
            T.showShort(App.context, context.getString(R.string.net_not_use));
            return false;
        }
        return true;
    }
    /**
     * Returns true when the stored token equals "", which is the logged-out case.
     */
    public boolean isLoggedOut() {
        // Comparing with the literal first means a null token does not count as logged out.
        final String token = preferenceConfig.getToken();
        return "".equals(token);
    }
    /**
     * Caches the clickable container, image and three text views of one group-buy row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout rr_first;
        private final TextView tv_price;
        private final TextView tv_companyname;
        private final TextView tv_retail_price;
        private final ImageView iv_group_icon;

        ViewHolder(View itemView) {
            super(itemView);
            iv_group_icon = itemView.findViewById(R.id.iv_group_icon);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_companyname = itemView.findViewById(R.id.tv_companyname);
            tv_retail_price = itemView.findViewById(R.id.tv_retail_price);
            rr_first = itemView.findViewById(R.id.rr_first);
        }
    }
}
