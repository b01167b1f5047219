/*
 * Binds a RecyclerView list of HomeOrderInfoBean orders to row views, deciding from each order's
 * moldtype, condition, tkstate and ifrefund strings which action buttons the row shows. Taps are
 * then routed by orderType to detail screens, to the WXPayEntryActivity payment screen, to two
 * refund requests, or to the hosting fragment through the three nested listener interfaces.
 * onBindDataViewHolder does all the per-row work: it fills the text, sets button visibility,
 * attaches fresh click listeners and inflates one thumbnail per image. toBackMoney and
 * toBackMoneyDetail post to the server on an io thread and open a screen only when the reply's sta
 * is "1". The loading dialog and PreferenceConfig are created once per adapter and shared by every
 * row, and opening an orderType "2" detail also writes the static DapengMarketActivity.shopId.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.freedom.yefeng.yfrecyclerview.YfListAdapter;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.BackMoneyActivity;
import com.evdevan.makerspace.activity.BackMoneyDetailActivity;
import com.evdevan.makerspace.activity.CGroupDetailActivity;
import com.evdevan.makerspace.activity.DaPengFreeOrderDetailActivity;
import com.evdevan.makerspace.activity.DaPengMarketOrderDetailActivity;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.activity.ThirdMarketOrderDetailActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.market.activity.MarketOrderDetailActivity;
import com.evdevan.makerspace.market.fragment.FreeOrderDetailActivity;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Rows live in mData, inherited from YfListAdapter, which also asks for separate empty and data
 * holders. The adapter keeps no per-row state of its own, so every visibility choice is recomputed
 * from the bean on each bind.
 */
public class CNewOrdersListAdapter extends YfListAdapter<HomeOrderInfoBean> {
    /**
     * Used for inflation, for every Intent and startActivity call and for the AlertDialog builder.
     * None of the intents add FLAG_ACTIVITY_NEW_TASK, so by the platform's rule this should be an
     * Activity context.
     */
    private final Context context;
    /**
     * One loading dialog is shared by both refund requests. It is shown when a request is
     * subscribed and dismissed on its result, its error or its completion.
     */
    private final Dialog dialog;
    /**
     * Supplies the uid sent with both refund requests and the token read by isLoggedOut.
     */
    private final PreferenceConfig preferenceConfig;
    /**
     * May be null. Cancel and take-goods taps do nothing when it is null, and each tap that
     * reaches it casts it to one of the listener interfaces, so the fragment must implement the
     * interface that tap needs.
     */
    private final Fragment fragment;

    /**
     * The list is handed to YfListAdapter, which exposes it as mData; onBindDataViewHolder indexes
     * straight into that list by position.
     */
    public CNewOrdersListAdapter(Context context, Fragment fragment, ArrayList<HomeOrderInfoBean> data) {
        super(data);
        this.context = context;
        this.fragment = fragment;
        // Built once here rather than per request, so two refund requests in flight share it and
        // whichever finishes first dismisses it for both.
        dialog = LoadingDialog.createDialog(context);
        preferenceConfig = new PreferenceConfig(context);

    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent) {
        // View.inflate is given a null root and the parent argument is ignored, so layout_*
        // attributes on the root of item_neworders_list are not applied to the row.
        return new DataViewHoler(View.inflate(context, R.layout.item_neworders_list, null));
    }


    @Override
    public RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
        // Inflated the same way as data rows, with no parent, so the empty layout's root layout
        // params are not applied either.
        return new EmptyViewHolder(View.inflate(context, R.layout.empty_view, null));
    }

    @Override
    public void onBindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateEmptyViewHolder is the only place this adapter creates an
        // EmptyViewHolder.
        EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
        // The placeholder image is set visible again on every bind, whatever state the inflated
        // layout left it in.
        emptyViewHolder.iv_nodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateDataViewHolder is the only place this adapter creates a
        // DataViewHoler.
        final DataViewHoler viewHolder = (DataViewHoler) holder;
        final HomeOrderInfoBean homeOrderInfoBean = mData.get(position);
        viewHolder.tv_companyname.setText(homeOrderInfoBean.getShopName());
        // String.format with %s prints "null" for a missing value, so a bean with no settlement
        // number shows the literal text null after the label.
        viewHolder.tv_time.setText(String.format("订单号：%s", homeOrderInfoBean.getSettlementno()));
        // The amount is shown as stored, with only a currency sign in front: getMoney "12.50"
        // renders as ￥12.50, with no rounding or reformatting.
        viewHolder.tv_allprice.setText(String.format("￥%s", homeOrderInfoBean.getMoney()));
        // getCount 3 renders as 共3件; as with the other labels, a null count prints the word null.
        viewHolder.tv_count.setText(String.format("共%s件", homeOrderInfoBean.getCount()));
        viewHolder.tv_state.setText(homeOrderInfoBean.getCondition());
        // The moldtype tests are separate ifs rather than else-ifs, but each compares the same
        // value with a different literal, so at most one block runs. For 自由购, 待付款 shows pay and
        // cancel, 待评价 shows only qrcode, 已完成 shows qrcode and repay, 已取消 shows only repay, and any
        // other condition hides all eight buttons through toDefaultGone.
        if ("自由购".equals(homeOrderInfoBean.getMoldtype())) {
            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else if ("待评价".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else if ("已完成".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                // 已完成 is the one condition here that shows two buttons at once, qrcode and repay,
                // with pay, cancel and both refund buttons hidden.
                viewHolder.tv_repay_order.setVisibility(View.VISIBLE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            }else if ("已取消".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.VISIBLE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else {
                toDefaultGone(viewHolder);
            }
        }
        // Follows the same condition list as 自由购, except that qrcode is never shown and 待评价 hides
        // all eight action buttons. 已完成 and 已取消 both leave only repay visible.
        if ("自助结算".equals(homeOrderInfoBean.getMoldtype())) {
            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else if ("待评价".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else if ("已完成".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.VISIBLE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            }else if ("已取消".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.VISIBLE);
            } else {
                toDefaultGone(viewHolder);
            }
        }
        // Adds a 待取货 condition whose buttons depend on tkstate. 已完成 and 已取消 both offer only repay
        // here, with no qrcode.
        if ("自由取".equals(homeOrderInfoBean.getMoldtype())) {

            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else if ("待取货".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_takegood.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                // The "1" branch sets take-goods visible a second time, so for that tkstate the
                // result is the same as the line that set it just before the check.
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
                    viewHolder.tv_takegood.setVisibility(View.VISIBLE);
                } else if ("2".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                    viewHolder.tv_takegood.setVisibility(View.GONE);
                } else if ("3".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                    viewHolder.tv_takegood.setVisibility(View.GONE);
                } else if ("4".equals(homeOrderInfoBean.getTkstate())){
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                    viewHolder.tv_takegood.setVisibility(View.GONE);
                }
                // Repay is hidden after the tkstate branch, so it is GONE whichever of the four
                // tkstate values matched.
                viewHolder.tv_repay_order.setVisibility(View.GONE);
            } else if ("已完成".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.VISIBLE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else if ("已取消".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.VISIBLE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else {
                toDefaultGone(viewHolder);
            }
        }

        // Has no 已完成 branch, so a 自由送 order whose condition is 已完成 falls through to toDefaultGone
        // and shows no action buttons.
        if ("自由送".equals(homeOrderInfoBean.getMoldtype())) {
            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);

                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else if ("待取货".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_takegood.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
                    viewHolder.tv_takegood.setVisibility(View.VISIBLE);
                } else if ("2".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                    viewHolder.tv_takegood.setVisibility(View.GONE);
                } else if ("3".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                    viewHolder.tv_takegood.setVisibility(View.GONE);
                } else if ("4".equals(homeOrderInfoBean.getTkstate())){
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                    viewHolder.tv_takegood.setVisibility(View.GONE);
                }
                viewHolder.tv_repay_order.setVisibility(View.GONE);
            } else if ("待收货".equals(homeOrderInfoBean.getCondition())) {

                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
                } else if ("2".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                } else if ("3".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                } else if ("4".equals(homeOrderInfoBean.getTkstate())){
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                }

            } else if ("已取消".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.VISIBLE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else {
                toDefaultGone(viewHolder);
            }
        }


        // Handles both 待收货 (no take-goods) and 待取货 (take-goods plus the tkstate split). The order
        // of the else-if arms does not change the result, because the conditions are distinct
        // literals.
        if ("新零售团购".equals(homeOrderInfoBean.getMoldtype())) {

            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else if ("待收货".equals(homeOrderInfoBean.getCondition())) {

                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
                } else if ("2".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                } else if ("3".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                } else if ("4".equals(homeOrderInfoBean.getTkstate())){
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                }

            } else if ("已完成".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.VISIBLE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else if ("已取消".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.VISIBLE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
            } else if ("待取货".equals(homeOrderInfoBean.getCondition())) {

                viewHolder.tv_takegood.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
                    viewHolder.tv_takegood.setVisibility(View.VISIBLE);
                } else if ("2".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                    viewHolder.tv_takegood.setVisibility(View.GONE);
                } else if ("3".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                    viewHolder.tv_takegood.setVisibility(View.GONE);
                } else if ("4".equals(homeOrderInfoBean.getTkstate())){
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                    viewHolder.tv_takegood.setVisibility(View.GONE);
                }
                viewHolder.tv_repay_order.setVisibility(View.GONE);
            } else {
                toDefaultGone(viewHolder);
            }
        }
        // Has a 待使用 condition that reveals the group-code button and no 已完成 branch, so 已完成 orders
        // of this moldtype fall to toDefaultGone.
        if ("新服务团购".equals(homeOrderInfoBean.getMoldtype())) {

            if ("待付款".equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_cancle.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.VISIBLE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
            } else if ("待使用".equals(homeOrderInfoBean.getCondition())) {

                // The group-code button appears only here. Its tap shows getCode in a dialog, so
                // the code is read from the bean that was bound, with no request made.
                viewHolder.tv_group_code.setVisibility(View.VISIBLE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                // Alongside the group code, tkstate picks the refund pair with the same split as
                // the other branches: "1" for refund, "2" to "4" for refund detail.
                if ("1".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
                } else if ("2".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                } else if ("3".equals(homeOrderInfoBean.getTkstate())) {
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                } else if ("4".equals(homeOrderInfoBean.getTkstate())){
                    viewHolder.tv_backmoney.setVisibility(View.GONE);
                    viewHolder.tv_backmoney_detail.setVisibility(View.VISIBLE);
                }
            } else if (("待评价").equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
            } else if (("已取消").equals(homeOrderInfoBean.getCondition())) {
                viewHolder.tv_qrcode.setVisibility(View.GONE);
                viewHolder.tv_gopay.setVisibility(View.GONE);
                viewHolder.tv_cancle.setVisibility(View.GONE);
                viewHolder.tv_takegood.setVisibility(View.GONE);
                viewHolder.tv_group_code.setVisibility(View.GONE);
                viewHolder.tv_repay_order.setVisibility(View.VISIBLE);
                viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
                viewHolder.tv_backmoney.setVisibility(View.GONE);
            } else {
                toDefaultGone(viewHolder);
            }
        }
        // The 团购 tag depends on moldtype alone, so both group-buy types show it in every condition
        // and all other types hide it.
        if ("新服务团购".equals(homeOrderInfoBean.getMoldtype()) || "新零售团购".equals(homeOrderInfoBean.getMoldtype())) {
            viewHolder.tv_ordertype.setText("团购");
            viewHolder.tv_ordertype.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_ordertype.setVisibility(View.GONE);
        }

        // This runs after every moldtype block, so ifrefund alone decides the final state of
        // tv_backmoney. A tkstate of "1" that showed the button is overridden to GONE unless
        // ifrefund is "1", and ifrefund "1" shows it even where a block hid it.
        // tv_backmoney_detail is not touched here.
        if ("1".equals(homeOrderInfoBean.getIfrefund())) {
            viewHolder.tv_backmoney.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_backmoney.setVisibility(View.GONE);
        }


        // Listeners are attached again on every bind, so a recycled holder's old listener is
        // replaced and each tap acts on the bean captured for the current position.
        viewHolder.tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    // Throws ClassCastException if the non-null fragment does not implement
                    // OnCancleLisener. The cancel itself is left to the fragment.
                    OnCancleLisener onCancleLisener = (OnCancleLisener) fragment;
                    onCancleLisener.onCancleClick(homeOrderInfoBean);
                }

            }
        });

        // The refund tap first posts to ApiConfig.BACK_MONEY and opens BackMoneyActivity only if
        // the reply succeeds, so no local state is checked beforehand.
        viewHolder.tv_backmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBackMoney(homeOrderInfoBean);
            }
        });

        // The refund-detail tap posts to ApiConfig.BACK_MONEY_DETAIL and opens
        // BackMoneyDetailActivity on success.
        viewHolder.tv_backmoney_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBackMoneyDetail(homeOrderInfoBean);
            }
        });

        viewHolder.tv_takegood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    // Same precondition as cancel: a non-null fragment must implement
                    // OnConfirmOrderLisener. The fixed label 确认取货 is passed as the comment
                    // argument.
                    OnConfirmOrderLisener onConfirmOrderLisener = (OnConfirmOrderLisener) fragment;
                    onConfirmOrderLisener.onConfirmOrder(homeOrderInfoBean,"确认取货");
                }
            }
        });

        viewHolder.tv_group_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive button with a null listener still closes the dialog when pressed, so
                // the dialog only displays the code and has no other effect.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("温馨提示");
                builder.setMessage("券码：" + homeOrderInfoBean.getCode());
                builder.setPositiveButton("确定", null);
                builder.show();
            }
        });

        // The qrcode button builds a reduced bean with no detail or condition. It relies on order
        // type 3, 4 or 6 to pick the activity.
        viewHolder.tv_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only state, pjstate, money, coupon, the shopping-bag fields and deliveryfee are
                // copied here. usestate is not copied either, so the detail screen gets less than
                // the row tap sends for the same order.
                OrderMarketBean orderMarketBean = new OrderMarketBean();
                orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                orderMarketBean.setState(homeOrderInfoBean.getState());
                orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                orderMarketBean.setShoppingbag(homeOrderInfoBean.getShoppingbag());
                orderMarketBean.setShoppingbagnum(homeOrderInfoBean.getShoppingbagnum());
                orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                // Starting from null means any orderType other than "3", "4" or "6" leaves intent
                // unset, and the guard below turns such a tap into a no-op.
                Intent intent = null;
                if ("3".equals(homeOrderInfoBean.getOrderType())) {
                    intent = new Intent(context, FreeOrderDetailActivity.class);// 集市订单
                } else if ("4".equals(homeOrderInfoBean.getOrderType()) || "6".equals(homeOrderInfoBean.getOrderType())) {
                    intent = new Intent(context, DaPengFreeOrderDetailActivity.class);
                    // The shop id travels as an extra for types "4" and "6", whereas a "2" row tap
                    // passes it through a static field instead.
                    intent.putExtra("shopid", homeOrderInfoBean.getShopid());
                }
                if (intent != null) {
                    intent.putExtra("data", orderMarketBean);
                    context.startActivity(intent);
                }
            }
        });

        // The fragment is cast without a null check, so it must be non-null and implement
        // OnRepayOrderLisener whenever repay is visible.
        viewHolder.tv_repay_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnRepayOrderLisener) fragment).onRepayOrder(homeOrderInfoBean);
            }
        });

        // The row tap routes by orderType. "3"/"4" open free-order detail with shopping-bag
        // fields, "1"/"2" open market order detail with usestate, "5" opens group detail with
        // plain extras, "0" opens third-party detail, and "6" opens the 大鹏 free-order screen with
        // moldtype. Any other orderType does nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("3".equals(homeOrderInfoBean.getOrderType()) ||
                        "4".equals(homeOrderInfoBean.getOrderType())) {

                    // The bean for "3"/"4" adds detail and condition to what the qrcode tap sends,
                    // and it leaves usestate unset.
                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setDetail(homeOrderInfoBean.getDetail());

                    orderMarketBean.setShoppingbag(homeOrderInfoBean.getShoppingbag());
                    orderMarketBean.setShoppingbagnum(homeOrderInfoBean.getShoppingbagnum());
                    orderMarketBean.setCondition(homeOrderInfoBean.getCondition());
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    Intent intent = null;
                    // The outer test admits only "3" or "4", and each has an arm here, so intent
                    // is always set before putExtra.
                    if ("3".equals(homeOrderInfoBean.getOrderType())) {
                        intent = new Intent(context, FreeOrderDetailActivity.class);// 集市订单
                    } else if ("4".equals(homeOrderInfoBean.getOrderType())) {
                        intent = new Intent(context, DaPengFreeOrderDetailActivity.class);
                        intent.putExtra("shopid", homeOrderInfoBean.getShopid());
                    }
                    intent.putExtra("data", orderMarketBean);
                    context.startActivity(intent);
                } else if ("1".equals(homeOrderInfoBean.getOrderType()) ||
                        "2".equals(homeOrderInfoBean.getOrderType())) {

                    // Market orders carry usestate instead of the shopping-bag fields; the outer
                    // test again guarantees that one of the two arms below sets intent.
                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setUsestate(homeOrderInfoBean.getUsestate());
                    orderMarketBean.setCondition(homeOrderInfoBean.getCondition());
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    orderMarketBean.setDetail(homeOrderInfoBean.getDetail());
                    Intent intent = null;
                    if ("1".equals(homeOrderInfoBean.getOrderType())) {
                        intent = new Intent(context, MarketOrderDetailActivity.class);// 集市订单
                    } else if ("2".equals(homeOrderInfoBean.getOrderType())) {
                        intent = new Intent(context, DaPengMarketOrderDetailActivity.class);
                        // DapengMarketActivity.shopId is a static field, so this write is shared
                        // process-wide with every reader of that field rather than scoped to the
                        // launched screen.
                        DapengMarketActivity.shopId = homeOrderInfoBean.getShopid();
                    }
                    intent.putExtra("data", orderMarketBean);
                    context.startActivity(intent);
                } else if ("5".equals(homeOrderInfoBean.getOrderType())) {
                    // Group orders pass order id, condition, money and distributiontype as
                    // separate string extras instead of an OrderMarketBean.
                    Intent intent = new Intent(context, CGroupDetailActivity.class);//集市团购
                    intent.putExtra("orderid", homeOrderInfoBean.getOrderid());
                    intent.putExtra("condition", homeOrderInfoBean.getCondition());
                    intent.putExtra("money", homeOrderInfoBean.getMoney());
                    intent.putExtra("distributiontype",homeOrderInfoBean.getDistributiontype());
                    context.startActivity(intent);
                } else if ("0".equals(homeOrderInfoBean.getOrderType())) {
                    // Third-party orders get a bean with usestate and no shopping-bag fields, like
                    // types "1" and "2".
                    Intent intent = new Intent(context, ThirdMarketOrderDetailActivity.class);//三方订单

                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setUsestate(homeOrderInfoBean.getUsestate());
                    orderMarketBean.setCondition(homeOrderInfoBean.getCondition());
                    orderMarketBean.setDetail(homeOrderInfoBean.getDetail());

                    intent.putExtra("data", orderMarketBean);
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    context.startActivity(intent);

                } else if ("6".equals(homeOrderInfoBean.getOrderType())) {

                    // Type "6" is the only branch that copies moldtype into the bean. It opens the
                    // same screen as type "4", with the shop id as an extra.
                    OrderMarketBean orderMarketBean = new OrderMarketBean();
                    orderMarketBean.setId(homeOrderInfoBean.getOrderid());
                    orderMarketBean.setState(homeOrderInfoBean.getState());
                    orderMarketBean.setPjstate(homeOrderInfoBean.getPjstate());
                    orderMarketBean.setCoupon(homeOrderInfoBean.getCoupon());
                    orderMarketBean.setTotal(homeOrderInfoBean.getMoney());
                    orderMarketBean.setDetail(homeOrderInfoBean.getDetail());

                    orderMarketBean.setShoppingbag(homeOrderInfoBean.getShoppingbag());
                    orderMarketBean.setShoppingbagnum(homeOrderInfoBean.getShoppingbagnum());
                    orderMarketBean.setMoldtype(homeOrderInfoBean.getMoldtype());
                    orderMarketBean.setCondition(homeOrderInfoBean.getCondition());
                    Intent intent = null;
                    intent = new Intent(context, DaPengFreeOrderDetailActivity.class);
                    intent.putExtra("shopid", homeOrderInfoBean.getShopid());
                    intent.putExtra("data", orderMarketBean);
                    orderMarketBean.setDeliveryfee(homeOrderInfoBean.getDeliveryfee());
                    context.startActivity(intent);
                }

            }

        });

        viewHolder.tv_gopay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payment needs no confirmation here; getPay opens the payment screen directly
                // based on orderType.
                getPay(homeOrderInfoBean);
            }
        });

        // Needed because holders are recycled: without clearing, thumbnails from the previously
        // bound order would stay and the new ones would be appended after them.
        viewHolder.ll_order_images.removeAllViews();
        // getImages must not be null, since split is called on it directly. The limit of -1 keeps
        // empty pieces, which the loop skips: "a.jpg,,b.jpg," splits into four pieces and yields
        // two thumbnails.
        String[] images = homeOrderInfoBean.getImages().split(",",-1);
        for (String image : images) {
            if (image.isEmpty()) {
                continue;
            }
            // A new item_order_image layout is inflated for each image on every bind; nothing is
            // reused between binds.
            LinearLayout view = (LinearLayout) View.inflate(context, R.layout.item_order_image, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(App.getAppContext())
                    .load("http://" + image)
                    .error(R.drawable.defaut_bg)
                    .placeholder(R.drawable.defaut_bg)
                    .into(iv_image);
            viewHolder.ll_order_images.addView(view);
        }
    }

    /**
     * Posts orderid, type and uid to ApiConfig.BACK_MONEY on an io thread. On a reply whose sta is
     * "1", it opens BackMoneyActivity with the raw reply and the bean. Any other outcome only
     * dismisses the dialog.
     */
    private void toBackMoney(final HomeOrderInfoBean homeOrderInfoBean) {
        // Emits the endpoint constant once, and the map step receives it as s.
        Observable.just(ApiConfig.BACK_MONEY)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe runs on the subscribing thread, which here is the main
                        // thread of the click, so the dialog can be shown from it.
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            // This runs on an io thread because observeOn(Schedulers.io()) comes
                            // before the map, which keeps the blocking OkHttpClientManager.post
                            // call off the main thread.
                            Map<String, String> map = new HashMap<>();
                            map.put("orderid", homeOrderInfoBean.getOrderid());
                            map.put("type", homeOrderInfoBean.getType());
                            map.put("uid", preferenceConfig.getUid());
                            // A network failure or a body that is not JSON is caught here, so
                            // object stays null and is passed on as a normal value. Such failures
                            // reach onNext with null, never onError.
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // For the single emitted item, onCompleted follows onNext, so the dialog
                        // is dismissed again after onNext already did it.
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only by exceptions that escape map or the thread hops, since the
                        // map step catches its own failures. The user sees no message, only the
                        // dialog closing.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dialog.dismiss();
                            // A null reply, a sta other than "1", or a missing sta key all end
                            // without navigation. The missing key throws JSONException, which the
                            // catch absorbs.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                Intent intent = new Intent(context, BackMoneyActivity.class);
                                // The whole reply is forwarded as a string, so the refund screen
                                // parses it again itself.
                                intent.putExtra("data", jsonObject.toString());
                                intent.putExtra("homeOrderInfoBean", homeOrderInfoBean);
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Works like toBackMoney against ApiConfig.BACK_MONEY_DETAIL, with the same null-on-failure
     * map and the same sta check. On success it opens BackMoneyDetailActivity with the extra from
     * set to "c".
     */
    private void toBackMoneyDetail(final HomeOrderInfoBean homeOrderInfoBean) {
        Observable.just(ApiConfig.BACK_MONEY_DETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        dialog.show();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("orderid", homeOrderInfoBean.getOrderid());
                            map.put("type", homeOrderInfoBean.getType());
                            map.put("uid", preferenceConfig.getUid());
                            // As in toBackMoney, any request or parse failure turns into a null
                            // value rather than an Rx error.
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dialog.dismiss();
                            // Navigation happens only for sta "1". Other replies, null included,
                            // just leave the dialog dismissed.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                Intent intent = new Intent(context, BackMoneyDetailActivity.class);
                                intent.putExtra("data", jsonObject.toString());
                                intent.putExtra("from", "c");
                                intent.putExtra("homeOrderInfoBean", homeOrderInfoBean);
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Hides all eight action buttons but leaves tv_ordertype alone. tv_backmoney is decided again
     * afterwards by the ifrefund check, so a hide here can be reversed.
     */
    private void toDefaultGone(DataViewHoler viewHolder) {
        viewHolder.tv_gopay.setVisibility(View.GONE);
        viewHolder.tv_cancle.setVisibility(View.GONE);
        viewHolder.tv_takegood.setVisibility(View.GONE);
        viewHolder.tv_qrcode.setVisibility(View.GONE);
        viewHolder.tv_group_code.setVisibility(View.GONE);
        viewHolder.tv_repay_order.setVisibility(View.GONE);
        viewHolder.tv_backmoney.setVisibility(View.GONE);
        viewHolder.tv_backmoney_detail.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the stored token equals the empty string. A null token gives false,
     * because "".equals(null) is false.
     */
    public boolean isLoggedOut() {
        String token = preferenceConfig.getToken();
        return "".equals(token);
    }

    /**
     * orderType selects three things: the type extra, the CommonString prefix put in front of the
     * order id, and the amount field. Types "1", "2" and "0" charge coupon, "3", "4" and "6"
     * charge money, and "5" charges cost. Example: type "5" with cost "19.9" sends data 19.9f.
     * Other types do nothing.
     */
    private void getPay(HomeOrderInfoBean homeOrderInfoBean) {
        if ("1".equals(homeOrderInfoBean.getOrderType())) {
            //集市零售订单
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            // The order id extra is the CommonString prefix followed by the raw order id, and the
            // payment screen receives the combined string.
            intent.putExtra("orderid", CommonString.LS() + homeOrderInfoBean.getOrderid());
            intent.putExtra("type", "goods");
            // Float.parseFloat throws NullPointerException on a null amount and
            // NumberFormatException on non-numeric text, and neither is caught here, so the amount
            // field must hold a number.
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getCoupon()));
            context.startActivity(intent);
        } else if ("2".equals(homeOrderInfoBean.getOrderType())) {
            //大鹏零售订单
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra("orderid", CommonString.DPLS() + homeOrderInfoBean.getOrderid());
            intent.putExtra("type", "dpgoods");
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getCoupon()));
            context.startActivity(intent);
        } else if ("3".equals(homeOrderInfoBean.getOrderType())) {
            //集市自由购
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra("type", "market");
            intent.putExtra("orderid", CommonString.WRCSJS() + homeOrderInfoBean.getOrderid());
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getMoney()));
            context.startActivity(intent);

        } else if ("4".equals(homeOrderInfoBean.getOrderType()) || "6".equals(homeOrderInfoBean.getOrderType())) {
            //大鹏自由购
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            // Types "4" and "6" share one path, using the same prefix, type "dpmarket" and the
            // money field.
            intent.putExtra("orderid", CommonString.DPWRCSJS() + homeOrderInfoBean.getOrderid());
            intent.putExtra("type", "dpmarket");
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getMoney()));
            context.startActivity(intent);
        } else if ("5".equals(homeOrderInfoBean.getOrderType())) {
            //集市团购
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra("orderid", CommonString.TG() + homeOrderInfoBean.getOrderid());
            intent.putExtra("type", "group");
            // Group orders are the only type that charges the cost field rather than coupon or
            // money.
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getCost()));
            context.startActivity(intent);
        } else if ("0".equals(homeOrderInfoBean.getOrderType())) {
            //三方零售订单
            Intent intent = new Intent(context, WXPayEntryActivity.class);
            intent.putExtra("orderid", CommonString.OLS() + homeOrderInfoBean.getOrderid());
            intent.putExtra("type", "thirdgoods");
            // Third-party orders charge the coupon field like types "1" and "2", but with the OLS
            // prefix and type "thirdgoods".
            intent.putExtra("data", Float.parseFloat(homeOrderInfoBean.getCoupon()));
            context.startActivity(intent);
        }

    }


    /**
     * Implemented by the hosting fragment to handle a cancel tap. The adapter passes the row's
     * bean and does no cancelling itself.
     */
    public interface OnCancleLisener {
        void onCancleClick(HomeOrderInfoBean homeOrderInfoBean);
    }

    /**
     * The comment argument receives the fixed label the adapter supplies, which for the take-goods
     * tap is 确认取货.
     */
    public interface OnConfirmOrderLisener {
        void onConfirmOrder(HomeOrderInfoBean homeOrderInfoBean,String comment);
    }


    /**
     * Called with the row's bean when repay is tapped. The fragment is cast without a null check,
     * so it must implement this.
     */
    public interface OnRepayOrderLisener {
        void onRepayOrder(HomeOrderInfoBean homeOrderInfoBean);
    }

    /**
     * Looks up every child view once, when the holder is created, so that each bind only sets
     * text, visibility and listeners.
     */
    private class DataViewHoler extends RecyclerView.ViewHolder {
        /**
         * The action buttons whose visibility the bind logic sets are tv_takegood, tv_cancle,
         * tv_gopay, tv_qrcode, tv_repay_order, tv_group_code, tv_backmoney and
         * tv_backmoney_detail. The other TextViews are display-only.
         */
        private final TextView tv_takegood;
        private final TextView tv_cancle;
        private final TextView tv_state;
        private final TextView tv_gopay;
        private final TextView tv_qrcode;
        private final TextView tv_ordertype;
        private final TextView tv_allprice;
        private final TextView tv_count;
        private final TextView tv_companyname;
        private final TextView tv_time;
        private final TextView tv_repay_order;
        private final TextView tv_group_code;
        private final TextView tv_backmoney;
        private final TextView tv_backmoney_detail;
        /**
         * Container for order thumbnails, cleared and refilled on every bind.
         */
        private final LinearLayout ll_order_images;

        DataViewHoler(View itemView) {
            super(itemView);
            tv_takegood = (TextView) itemView.findViewById(R.id.tv_takegood);
            tv_cancle = (TextView) itemView.findViewById(R.id.tv_cancle);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_gopay = (TextView) itemView.findViewById(R.id.tv_gopay);
            tv_qrcode = (TextView) itemView.findViewById(R.id.tv_qrcode);
            tv_ordertype = (TextView) itemView.findViewById(R.id.tv_ordertype);
            tv_allprice = (TextView) itemView.findViewById(R.id.tv_allprice);
            tv_count = (TextView) itemView.findViewById(R.id.tv_count);
            tv_companyname = (TextView) itemView.findViewById(R.id.tv_companyname);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_group_code = (TextView) itemView.findViewById(R.id.tv_group_code);
            tv_repay_order = (TextView) itemView.findViewById(R.id.tv_repay_order);
            tv_backmoney = (TextView) itemView.findViewById(R.id.tv_backmoney);
            tv_backmoney_detail = (TextView) itemView.findViewById(R.id.tv_backmoney_detail);
            ll_order_images = (LinearLayout) itemView.findViewById(R.id.ll_order_images);
        }
    }

    /**
     * Holds only the no-data image of the empty_view layout.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        private final View iv_nodata;

        EmptyViewHolder(View itemView) {
            super(itemView);
            // Kept as a plain View, since the only thing done to it is setting its visibility.
            iv_nodata = itemView.findViewById(R.id.iv_nodata);
        }
    }
}
