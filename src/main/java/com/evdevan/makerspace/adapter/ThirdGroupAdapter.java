/*
 * Shows group-buy offers (GroupOrderBean) as rows with their first image, name, group price, VIP
 * price and details, and opens the offer's detail screen when a row is tapped. A tap needs a
 * network connection first; without one it shows a short toast and stops. With a connection, it
 * opens LoginAct if there is no login token, and otherwise GroupDetailActivity. The token comes
 * from the PreferenceConfig built in the constructor and is read again on every tap.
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

/**
 * @Package com.evdevan.makerspace.adapter
 * @Description: 拼团适配器。
 */
public class ThirdGroupAdapter extends YfListAdapter<GroupOrderBean> {
    private Context context;
    private PreferenceConfig preferenceConfig;

    /**
     * Package-private, so only classes in this package can create it; the context is kept for
     * starting activities and showing toasts.
     */
    ThirdGroupAdapter(Context context, ArrayList<GroupOrderBean> data) {
        super(data);
        this.context = context;
        preferenceConfig=new PreferenceConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newreail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        return new YfSimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading, parent, false));
    }


    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setTag(mData.get(position));
        GroupOrderBean bean = mData.get(position);
        ViewHolder viewHoler = (ViewHolder) holder;
        GroupOrderBean groupOrderBean = mData.get(position);
        Glide.with(App.getAppContext()).load("http://" + groupOrderBean.getImage().split(",")[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(viewHoler.iv_newretail_icon);
        viewHoler.tv_name.setText(groupOrderBean.getGroupname());
        viewHoler.tv_price.setText(String.format("￥%s", groupOrderBean.getGroupprice()));
        // The VIP price takes its prefix from the money_ string resource, while the group price
        // above uses a literal ￥ through String.format.
        viewHoler.tv_retail_price.setText(context.getString(R.string.money_) + groupOrderBean.getVipprice());
        viewHoler.tv_detail.setText(groupOrderBean.getGroupdetails());
        viewHoler.rr_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    // 账号是否登录没有登录
                    if (isLoggedOut()) {
                        Intent intent = new Intent(context, LoginAct.class);
                        context.startActivity(intent);
                    } else {


                        Intent intent = new Intent(context, GroupDetailActivity.class);
                        // Reads the list at tap time with the position captured at bind, and
                        // passes the offer id under the extra key "orderid".
                        intent.putExtra("orderid", mData.get(position).getId());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Returns true when connected; otherwise it shows the net_not_use message as a short toast and
     * returns false, so the click handler does nothing more.
     */
    private boolean checkNet() {
        if (NetworkUtils.isConnected()) {
            return true;
        }
        T.showShort(context, context.getString(R.string.net_not_use));
        return false;
    }

    /**
     * Only a token equal to the empty string counts as logged out; any other value, null included,
     * counts as logged in.
     */
    public boolean isLoggedOut() {
        String token = preferenceConfig.getToken();
        return "".equals(token);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_newretail_icon;
        private final TextView tv_detail, tv_name, tv_price, tv_retail_price;
        private final RelativeLayout rr_first;


        public ViewHolder(View itemView) {
            super(itemView);
            iv_newretail_icon = (ImageView) itemView.findViewById(R.id.iv_newretail_icon);
            tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_retail_price = (TextView) itemView.findViewById(R.id.tv_retail_price);
            rr_first = (RelativeLayout) itemView.findViewById(R.id.rr_first);
        }
    }
}
