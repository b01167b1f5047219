/*
 * Binds a horizontal strip of group-order cards in which each row holds up to two products. The
 * list passed to the base adapter fills the first slot, and a second list read at the same index
 * fills an optional second slot. For each position, onBindDataViewHolder fills both slots from
 * mData and dpretails and sets tap handlers. Each handler passes through checkNet and then
 * isLoggedOut before it opens either the login screen or the detail page with an order id. The
 * PreferenceConfig built in the constructor is what isLoggedOut asks for the token on every tap.
 */
package com.evdevan.makerspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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

public class NewServiceAdapter extends YfListAdapter<GroupOrderBean> {

    private final Context context;
    private final PreferenceConfig preferenceConfig;
    /**
     * Second-slot items are read with the same position as mData. So whenever this list is
     * non-empty, it needs an item at every index the first list has.
     */
    private final ArrayList<GroupOrderBean> dpretails;

    public NewServiceAdapter(Context context, ArrayList<GroupOrderBean> retails, ArrayList<GroupOrderBean> dpretails) {
        // The first list goes to the base adapter, which exposes it to this class as mData.
        // dpretails is only read by index during binding.
        super(retails);
        this.context = context;
        this.dpretails = dpretails;
        // Built once here and reused by every isLoggedOut call to fetch the token.
        preferenceConfig = new PreferenceConfig(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // Inflating against parent with attachToRoot false lets the item's width and height be
        // resolved for the RecyclerView, which attaches the view itself later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_newservice, parent, false);
        return new ViewHoler(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // View.inflate with a null root ignores the layout params declared on the root element of
        // empty_view.
        return new YfSimpleViewHolder(View.inflate(context, R.layout.empty_view, null));
    }


    @Override
    public void onBindDataViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        final ViewHoler viewHolder = (ViewHoler) holder;
        // setFlags replaces the paint's whole flag set with strike-through, so both retail prices
        // are drawn crossed out beside the group price.
        viewHolder.tv_retail_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.tv_retail_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);


        Glide.with(context).load("http://" + mData.get(position).getImage().split(",")[0]).into(viewHolder.iv_newretail_icon);
        // Prices arrive as strings and are reformatted to two decimals, so "12.5" shows as ￥12.50.
        // A value that Float.parseFloat cannot read throws NumberFormatException out of binding.
        viewHolder.tv_price.setText("￥" + String.format("%.2f", Float.parseFloat(mData.get(position).getGroupprice())));
        viewHolder.tv_name.setText(mData.get(position).getAbbreviation());
        viewHolder.tv_retail_price.setText("￥" + String.format("%.2f", Float.parseFloat(mData.get(position).getRetailprice())));
        viewHolder.tv_retail_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // An empty second list hides the second slot in every row. Otherwise the slot is shown and
        // filled from dpretails at the same position, so with two lists of 7 the row at position 3
        // shows the fourth item of each.
        if (dpretails.size() != 0) {
            viewHolder.rr_second.setVisibility(View.VISIBLE);

            Glide.with(context).load("http://" + dpretails.get(position).getImage().split(",")[0]).into(viewHolder.iv_newretail_icon2);
            viewHolder.tv_price2.setText("￥" + String.format("%.2f", Float.parseFloat(dpretails.get(position).getGroupprice())));
            viewHolder.tv_name2.setText(dpretails.get(position).getAbbreviation());
            viewHolder.tv_retail_price2.setText("￥" + String.format("%.2f", Float.parseFloat(dpretails.get(position).getRetailprice())));
            viewHolder.tv_retail_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);


        } else {
            viewHolder.rr_second.setVisibility(View.GONE);
        }

        // Taps on the first slot do nothing beyond a toast when offline and send a logged-out user
        // to LoginAct. Otherwise they open GroupDetailActivity with the order id from mData at the
        // position captured when this row was bound.
        viewHolder.rr_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {

                    // isLoggedOut() returns true when no token is stored, so true sends the user to
                    // the login screen instead of the detail page.
                    if (isLoggedOut()) {
                        Intent intent = new Intent(context, LoginAct.class);
                        context.startActivity(intent);
                    } else {

                        Intent intent = new Intent(context, GroupDetailActivity.class);
                        intent.putExtra("orderid", mData.get(position).getId());

                        context.startActivity(intent);
                    }


                }
            }
        });
        viewHolder.rr_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {

                    if (isLoggedOut()) {
                        Intent intent = new Intent(context, LoginAct.class);
                        context.startActivity(intent);
                    } else {

                        Intent intent = new Intent(context, GroupDetailActivity.class);
                        intent.putExtra("orderid", mData.get(position).getId());

                        context.startActivity(intent);
                    }


                }
            }
        });

        // Same flow as the first slot, but the order id comes from dpretails at this position. The
        // listener is attached even when the slot is hidden.
        viewHolder.rr_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {

                    if (isLoggedOut()) {
                        Intent intent = new Intent(context, LoginAct.class);
                        context.startActivity(intent);
                    } else {

                        Intent intent = new Intent(context, GroupDetailActivity.class);
                        intent.putExtra("orderid", dpretails.get(position).getId());

                        context.startActivity(intent);
                    }


                }
            }
        });


    }


    /**
     * The literal sits on the left of equals, so a null token does not throw. It yields false, and
     * only an empty string makes this return true.
     */
    public boolean isLoggedOut() {
        String token;
        token = preferenceConfig.getToken();
        if ("".equals(token))
            return true;
        return false;
    }

    private class ViewHoler extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per holder in the constructor, so binding only sets values. The
         * views ending in 2 and rr_second belong to the second slot.
         */
        private final ImageView iv_newretail_icon;
        private final ImageView iv_newretail_icon2;
        private final TextView tv_name2;
        private final TextView tv_price2;
        private final TextView tv_retail_price2;
        private final RelativeLayout rr_second;
        private final TextView tv_name;
        private final TextView tv_retail_price;
        private final TextView tv_price;
        private final RelativeLayout rr_first;

        public ViewHoler(View itemView) {
            super(itemView);
            iv_newretail_icon = ((ImageView) itemView.findViewById(R.id.iv_newretail_icon));
            iv_newretail_icon2 = ((ImageView) itemView.findViewById(R.id.iv_newretail_icon2));
            tv_name = ((TextView) itemView.findViewById(R.id.tv_name));
            tv_name2 = ((TextView) itemView.findViewById(R.id.tv_name2));
            tv_price = ((TextView) itemView.findViewById(R.id.tv_price));
            tv_price2 = ((TextView) itemView.findViewById(R.id.tv_price2));
            tv_retail_price = ((TextView) itemView.findViewById(R.id.tv_retail_price));
            tv_retail_price2 = ((TextView) itemView.findViewById(R.id.tv_retail_price2));
            rr_first = ((RelativeLayout) itemView.findViewById(R.id.rr_first));
            rr_second = ((RelativeLayout) itemView.findViewById(R.id.rr_second));
        }
    }


    /**
     * Gate shared by all tap handlers. It returns the connection state from NetworkUtils, and when
     * offline it shows the net_not_use string as a short toast through T, using the application
     * context.
     */
    private boolean checkNet() {
        if (NetworkUtils.isConnected()) {
            return true;
        } else {
            T.showShort(App.context, context.getString(R.string.net_not_use));
            return false;
        }
    }

}
