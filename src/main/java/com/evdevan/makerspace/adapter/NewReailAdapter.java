/*
 * Shows retail goods with image, name, price, VIP price and description, and opens a goods detail
 * screen when a row's main area is tapped. Whether the detail opens depends on the login state
 * read from the stored token; when logged out, the login screen opens instead. Before the detail
 * screen starts, the goods' shop id is written to a static field on SchoolMainActivity as well as
 * into the intent.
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

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.ThirdGoodsDetailAct;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.vo.RetailBean;

import java.util.ArrayList;

public class NewReailAdapter extends YfListAdapter<RetailBean> {


    private final Context context;
    /**
     * Source of the stored token that isLoggedOut checks.
     */
    private final PreferenceConfig preferenceConfig;

    /**
     * Package-private, so only code in the adapter package can create it.
     */
    NewReailAdapter(Context context, ArrayList<RetailBean> retails) {
        super(retails);
        this.context = context;
        preferenceConfig = new PreferenceConfig(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(final ViewGroup parent) {
        //创建布局及相关视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newreail, parent, false);
        ViewHoler viewHolder = new ViewHoler(view);
        return viewHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty, parent, false);
        // The empty layout is wrapped in the same holder type that data rows use.
        return new ViewHoler(view);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHoler viewHoler = (ViewHoler) holder;
        final RetailBean retailBean = mData.get(position);

        Glide.with(App.getAppContext())
                .load("http://" + retailBean.getSptp())
                .error(R.drawable.defaut_bg)
                .placeholder(R.drawable.defaut_bg)
                .into(viewHoler.iv_newretail_icon);

        viewHoler.tv_name.setText(retailBean.getSpmc());
        // The plain price uses a literal ￥ prefix, while the VIP price is prefixed with the money_
        // string resource.
        viewHoler.tv_price.setText(String.format("￥%s", retailBean.getPrice()));
        viewHoler.tv_retail_price.setText(context.getString(R.string.money_) + retailBean.getVipprice());
        viewHoler.tv_detail.setText(retailBean.getSpms());


        // Each bind replaces the listener, so a recycled row always opens the goods it currently
        // shows.
        viewHoler.rr_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goGoodDetail(retailBean);
            }
        });
    }

    private class ViewHoler extends RecyclerView.ViewHolder {
        private final ImageView iv_newretail_icon;
        private final TextView tv_detail;
        private final TextView tv_name;
        private final TextView tv_price;
        private final TextView tv_retail_price;
        private final RelativeLayout rr_first;

        public ViewHoler(View itemView) {
            super(itemView);
            iv_newretail_icon = (ImageView) itemView.findViewById(R.id.iv_newretail_icon);
            tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_retail_price = (TextView) itemView.findViewById(R.id.tv_retail_price);
            rr_first = (RelativeLayout) itemView.findViewById(R.id.rr_first);
        }
    }


    /**
     * The shopid and orderid extras come from the goods' shop id and id, and fromhome carries a
     * fixed marker string.
     */
    private void goGoodDetail(RetailBean retailBean) {
        if (isLoggedOut()) {
            Intent intent = new Intent(context, LoginAct.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ThirdGoodsDetailAct.class);
            intent.putExtra("shopid", retailBean.getShopid());
            // The static shopId is assigned before startActivity is called, so it already holds
            // this shop when the detail screen is launched.
            SchoolMainActivity.shopId = retailBean.getShopid();
            intent.putExtra("orderid", retailBean.getId());
            intent.putExtra("fromhome", "fromhome");
            context.startActivity(intent);
        }
    }


    public boolean isLoggedOut() {
        String token = preferenceConfig.getToken();
        // Only a token exactly equal to the empty string counts as logged out. A null token does
        // not, because equals is called on the literal.
        return "".equals(token);
    }
}
