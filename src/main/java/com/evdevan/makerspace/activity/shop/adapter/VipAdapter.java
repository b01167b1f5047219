/*
 * Shows a membership page as a RecyclerView whose rows are VipBeans of five kinds, each with its
 * own layout and holder. getItemViewType returns the bean's type, onCreateViewHolder picks the
 * holder by it and onBindViewHolder casts back by the same value, so a bean's type must be one of
 * VipBean's TYPE constants. The rights row nests a three-column grid, the banner row runs an image
 * carousel, and the price row adds one view per price under the layout's own children. A tap on a
 * price's open button goes to the Context, which must implement OnOpenVipClickliener.
 */
package com.evdevan.makerspace.activity.shop.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.shop.beans.VipBean;
import com.evdevan.makerspace.vo.CommonBean;
import com.youth.banner.Banner;
import com.youth.banner.loader.GlideImageLoader;

import java.util.ArrayList;

public class VipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<VipBean> lists;

    public VipAdapter(Context context, ArrayList<VipBean> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the item's VipBean type. Only TYPE1 to TYPE5 get a holder; any other
        // value returns null, which RecyclerView rejects.
        return viewType == VipBean.TYPE1 ? new ViewHolder1(View.inflate(context, R.layout.item_vip1, null)) : viewType == VipBean.TYPE2 ? new ViewHolder2(View.inflate(context, R.layout.item_vip2, null)) : viewType == VipBean.TYPE3 ? new ViewHolder3(View.inflate(context, R.layout.item_vip3, null)) : viewType == VipBean.TYPE4 ? new ViewHolder4(View.inflate(context, R.layout.item_vip4, null)) : viewType == VipBean.TYPE5 ? new ViewHolder5(View.inflate(context, R.layout.item_vip5, null)) : null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type read here is the one the holder was created for, so each cast below matches; a
        // type with no case binds nothing.
        switch (getItemViewType(position)) {
            case VipBean.TYPE1:
                ViewHolder1 viewHolder1 = (ViewHolder1) holder;
                VipBean vipBean1 = lists.get(position);
                viewHolder1.tv_vipname.setText(vipBean1.getVipName());
                viewHolder1.tv_vip_savemoney.setText(vipBean1.getVipSaveMoney());
                viewHolder1.tv_vip_endtime.setText(vipBean1.getVipEndTime());
                break;
            case VipBean.TYPE2:
                ViewHolder2 viewHolder2 = (ViewHolder2) holder;
                VipBean vipBean2 = lists.get(position);
                // A new three-column grid manager and rights adapter are set on every bind; for
                // example, seven rights lay out as rows of 3, 3 and 1.
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                viewHolder2.rv_rights.setLayoutManager(gridLayoutManager);
                VipRightAdapter vipRightAdapter = new VipRightAdapter(context, vipBean2.getRights());
                viewHolder2.rv_rights.setAdapter(vipRightAdapter);
                break;
            case VipBean.TYPE3:
                ViewHolder3 viewHolder3 = (ViewHolder3) holder;
                VipBean vipBean3 = lists.get(position);
                // The image loader was set when the holder was created, so only the URL list and
                // the start call happen per bind.
                viewHolder3.banner2.setImages(vipBean3.getUrlsLists());
                viewHolder3.banner2.start();
                break;
            case VipBean.TYPE4:
                ViewHolder4 viewHolder4 = (ViewHolder4) holder;
                VipBean vipBean4 = lists.get(position);
                ArrayList<CommonBean> vipPrices = vipBean4.getVipPrices();
                // Price rows added by an earlier bind are removed before the current ones are
                // appended to the holder's root. A null price list throws here.
                LinearLayout priceRoot = (LinearLayout) viewHolder4.itemView;
                // Example: an item layout with 2 children has baseChildCount 2; after three prices
                // it holds 5, so a rebind removes 3 views starting at index 2. On the first bind
                // the count removed is 0.
                priceRoot.removeViews(viewHolder4.baseChildCount, priceRoot.getChildCount() - viewHolder4.baseChildCount);
                // The loop variable is final so the click listener can capture the price it was
                // created for.
                for (final CommonBean vipPrice : vipPrices) {
                    RelativeLayout vipPriceView = (RelativeLayout) View.inflate(context, R.layout.open_vip, null);
                    TextView tv_money = (TextView) vipPriceView.findViewById(R.id.tv_money);
                    TextView tv_name = (TextView) vipPriceView.findViewById(R.id.tv_name);
                    TextView tv_vipinfo = (TextView) vipPriceView.findViewById(R.id.tv_vipinfo);
                    TextView tv_openvip = (TextView) vipPriceView.findViewById(R.id.tv_openvip);
                    // The price text is dmnr with a yuan sign, the name is py and the description
                    // is bz.
                    tv_money.setText(String.format("￥%s", vipPrice.getDmnr()));
                    tv_name.setText(vipPrice.getPy());
                    tv_vipinfo.setText(vipPrice.getBz());
                    ((LinearLayout)viewHolder4.itemView).addView(vipPriceView);
                    // The Context is cast to OnOpenVipClickliener only when the button is clicked,
                    // so a Context that does not implement it throws ClassCastException at that
                    // moment; the price's dm code is passed on.
                    tv_openvip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OnOpenVipClickliener)context).OpenVipClickliener(vipPrice.getDm());
                        }
                    });
                    // A price whose type equals its py value gets the renew label and any other
                    // gets the open label; a null type throws.
                    if (vipPrice.getType().equals(vipPrice.getPy())) {
                        tv_openvip.setText("我要续费");
                    } else {
                        tv_openvip.setText("我要开通");
                    }
                }
                break;
            case VipBean.TYPE5:
                ViewHolder5 viewHolder5 = (ViewHolder5) holder;
                VipBean vipBean5 = lists.get(position);
                viewHolder5.tv_vip_useinfo.setText(vipBean5.getUseInfo());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public int getItemViewType(int position) {
        return lists.get(position).getType();
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {
        private final TextView tv_vip_endtime;
        private final TextView tv_vip_savemoney;
        private final TextView tv_vipname;

        ViewHolder1(View itemView) {
            super(itemView);
            tv_vip_endtime = (TextView)itemView.findViewById(R.id.tv_vip_endtime);
            tv_vip_savemoney = (TextView)itemView.findViewById(R.id.tv_vip_savemoney);
            tv_vipname = (TextView)itemView.findViewById(R.id.tv_vipname);
        }
    }

    private class ViewHolder2 extends RecyclerView.ViewHolder {
        private final RecyclerView rv_rights;

        ViewHolder2(View itemView) {
            super(itemView);
            rv_rights = (RecyclerView)itemView.findViewById(R.id.rv_rights);
        }
    }

    private class ViewHolder3 extends RecyclerView.ViewHolder {
        private final Banner banner2;

        ViewHolder3(View itemView) {
            super(itemView);
            banner2 = (Banner)itemView.findViewById(R.id.banner2);
            // The carousel's loader is set once here because a holder's banner is reused across
            // binds.
            banner2.setImageLoader(new GlideImageLoader());
        }
    }
    private class ViewHolder4 extends RecyclerView.ViewHolder {
        /**
         * Counts the children the price layout declares itself, before any price row is added;
         * onBindViewHolder keeps these and removes only the rows after them.
         */
        private final int baseChildCount;

        ViewHolder4(View itemView) {
            super(itemView);
            baseChildCount = ((LinearLayout) itemView).getChildCount();
        }
    }

    private class ViewHolder5 extends RecyclerView.ViewHolder {
        private final TextView tv_vip_useinfo;

        ViewHolder5(View itemView) {
            super(itemView);
            tv_vip_useinfo = (TextView) itemView.findViewById(R.id.tv_vip_useinfo);
        }
    }

    /**
     * Implemented by the Context passed to the adapter; receives the dm code of the price whose
     * open button was tapped.
     */
    public interface OnOpenVipClickliener{
        void OpenVipClickliener(String dm);
    }
}
