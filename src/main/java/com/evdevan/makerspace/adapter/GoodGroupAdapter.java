/*
 * Shows group-buy offers two per row: the left half (rr_first) binds mData at the row's position,
 * and the right half (rr_second) binds buyingsServiceGroup at the same position. Binding indexes
 * both lists by one position, so the service list must be set, which only the three-argument
 * constructor does, and must be at least as long as mData. Tapping either half checks connectivity
 * first. It then opens LoginAct when the stored token is empty, or GroupDetailActivity with the
 * offer id as "orderid" otherwise.
 */
package com.evdevan.makerspace.adapter;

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

public class GoodGroupAdapter extends YfListAdapter<GroupOrderBean> {


    private final PreferenceConfig preferenceConfig;
    private final Context context;
    /**
     * Right-hand offers, indexed in step with mData.
     */
    private ArrayList<GroupOrderBean> buyingsServiceGroup;

    /**
     * Leaves buyingsServiceGroup unset.
     */
    GoodGroupAdapter(Context context, ArrayList<GroupOrderBean> data) {
        super(data);
        this.context = context;
        preferenceConfig = new PreferenceConfig(context);
    }

    GoodGroupAdapter(Context context, ArrayList<GroupOrderBean> buyingsGoodsGroup, ArrayList<GroupOrderBean> buyingsServiceGroup) {
        super(buyingsGoodsGroup);
        this.context = context;
        preferenceConfig = new PreferenceConfig(context);
        this.buyingsServiceGroup = buyingsServiceGroup;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_good, parent, false);
        return new ViewHoler(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(View.inflate(context, R.layout.empty_view, null));
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHoler viewHoler= ((ViewHoler) holder);

        final GroupOrderBean groupOrderBean = mData.get(position);
        final GroupOrderBean groupOrderBean1 = buyingsServiceGroup.get(position);

        Glide.with(App.getAppContext()).load("http://" + groupOrderBean.getImage().split(",")[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHoler.
                iv_newretail_icon);
        Glide.with(App.getAppContext()).load("http://" + groupOrderBean1.getImage().split(",")[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHoler.
                iv_newretail_icon2);
        viewHoler.tv_name.setText(groupOrderBean.getGroupname());
        viewHoler.tv_name2.setText(groupOrderBean1.getGroupname());
        // Group prices get a ￥ prefix; VIP prices get the money_ string resource as prefix.
        viewHoler.tv_price.setText(String.format("￥%s", groupOrderBean.getGroupprice()));
        viewHoler.tv_price2.setText(String.format("￥%s", groupOrderBean1.getGroupprice()));
        viewHoler.tv_retail_price.setText(context.getString(R.string.money_) + groupOrderBean.getVipprice());
        viewHoler.tv_retail_price2.setText(context.getString(R.string.money_) + groupOrderBean1.getVipprice());
        viewHoler.tv_detail.setText(groupOrderBean.getGroupdetails());
        viewHoler.tv_detail2.setText(groupOrderBean1.getGroupdetails());

        // The left click reads mData at click time using the bound position, while the right click
        // uses the bean captured at bind.
        viewHoler.rr_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    if (isLoggedOut()) {
                        Intent intent_login1 = new Intent(context, LoginAct.class);
                        context.startActivity(intent_login1);
                    } else {
                        Intent intent = new Intent(context, GroupDetailActivity.class);
                        intent.putExtra("orderid", mData.get(position).getId());
                        context.startActivity(intent);

                    }
                }
            }
        });

        viewHoler.rr_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    if (isLoggedOut()) {
                        Intent intent_login2 = new Intent(context, LoginAct.class);
                        context.startActivity(intent_login2);
                    } else {
                        Intent intent1 = new Intent(context, GroupDetailActivity.class);
                        intent1.putExtra("orderid", groupOrderBean1.getId());
                        context.startActivity(intent1);
                    }

                }
            }
        });


    }

    private class ViewHoler extends RecyclerView.ViewHolder {

        private final ImageView iv_newretail_icon;
        private final ImageView iv_newretail_icon2;
        private final TextView tv_detail2;
        private final TextView tv_detail;
        private final TextView tv_name;
        private final TextView tv_name2;
        private final TextView tv_price;
        private final TextView tv_price2;
        private final TextView tv_retail_price;
        private final TextView tv_retail_price2;
        private final RelativeLayout rr_first;
        private final RelativeLayout rr_second;

        public ViewHoler(View itemView) {
            super(itemView);
            iv_newretail_icon = (ImageView) itemView.findViewById(R.id.iv_newretail_icon);
            iv_newretail_icon2 = (ImageView) itemView.findViewById(R.id.iv_newretail_icon2);

            tv_detail2 = (TextView) itemView.findViewById(R.id.tv_detail2);
            tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_name2 = (TextView) itemView.findViewById(R.id.tv_name2);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_price2 = (TextView) itemView.findViewById(R.id.tv_price2);
            tv_retail_price = (TextView) itemView.findViewById(R.id.tv_retail_price);
            tv_retail_price2 = (TextView) itemView.findViewById(R.id.tv_retail_price2);

            rr_first = (RelativeLayout) itemView.findViewById(R.id.rr_first);
            rr_second = (RelativeLayout) itemView.findViewById(R.id.rr_second);
        }
    }

    /**
     * Returns NetworkUtils.isConnected and shows the net_not_use string when it is false.
     */
    private boolean checkNet() {
        boolean flag = true;
        if (!NetworkUtils.isConnected()) {
            flag = false;
            T.showShort(context, context.getString(R.string.net_not_use));
        }
        return flag;
    }

    /**
     * True only when the stored token is exactly ""; a null token returns false.
     */
    public boolean isLoggedOut() {
        String token = preferenceConfig.getToken();
        return ("".equals(token));
    }



}
