/*
 * Shows a list of retail orders, one row each with order number, time, recipient name, address,
 * phone and a nested strip of the ordered goods. Rows appear only after setLists is called.
 * Tapping a row's send button posts that order's id, with the stored uid and token, to the express
 * submission endpoint on an IO thread while a loading dialog is shown. The reply is read on the
 * main thread. On status "1" the caller's callback receives the order and a success toast appears;
 * otherwise the server's err text or a failure toast is shown.
 */
package com.evdevan.makerspace.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.RetailListVo;
import com.evdevan.makerspace.widget.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeBGoodAdapter extends BaseAdapter {

    private final Context context;

    private final PreferenceConfig preferencesConfig;
    /**
     * Created once and shared by every send request: it is shown on subscribe and dismissed in
     * onNext, onCompleted or onError.
     */
    private final Dialog dialog;
    /**
     * Told about an order only after the server reports success; may be null, which onNext checks
     * before calling it.
     */
    private final OnSetPexpress onSetPexpress;

    private List<RetailListVo.ListBean> lists;

    /**
     * Stores the given list reference and redraws; passing null empties the view because getCount
     * then returns 0.
     */
    public void setLists(List<RetailListVo.ListBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    public HomeBGoodAdapter(Context context, OnSetPexpress onSetPexpress) {
        this.context = context;
        this.onSetPexpress = onSetPexpress;
        preferencesConfig = new PreferenceConfig(context);
        dialog = LoadingDialog.createDialog(context);
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        // Rows are recycled: the holder is built once per inflated row and kept in the view's tag,
        // so later binds skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_bgoodlist, null);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.tv_send_goods = (TextView) convertView.findViewById(R.id.tv_send_goods);
            viewHolder.rr_address1 = (RelativeLayout) convertView.findViewById(R.id.rr_address1);
            viewHolder.ll_list = (LinearLayout) convertView.findViewById(R.id.ll_list);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Position is always below getCount, so lists is non-null whenever a row is bound.
        final RetailListVo.ListBean listBean = lists.get(position);

        List<RetailListVo.ListBean.DetailBean> detail = listBean.getDetail();

        // A recycled row still holds the goods views of the order it showed before, so they are
        // cleared before this order's goods are added.
        viewHolder.ll_list.removeAllViews();
        for (int i = 0; i < detail.size(); i++) {

            RetailListVo.ListBean.DetailBean detailBean = detail.get(i);

            View view = View.inflate(context, R.layout.item_bgood, null);
            ImageView iv_goodpic = (ImageView) view.findViewById(R.id.iv_goodpic);
            TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
            TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
            TextView tv_number = (TextView) view.findViewById(R.id.tv_number);


            Glide.with(context)
                    .load("http://" + detailBean.getSpnr().getSptp())
                    .error(R.drawable.defaut_bg)
                    .placeholder(R.drawable.defaut_bg)
                    .into(iv_goodpic);

            tv_good_name.setText(detailBean.getSpnr().getSpmc());
            tv_number.setText("x" + detailBean.getNumber());
            tv_price.setText("￥" + detailBean.getSpnr().getPrice());

            // Inserting at index 0 places each item above the ones already added, so goods appear
            // in reverse order: details A, B, C display as C, B, A.
            viewHolder.ll_list.addView(view, 0);

        }

        // One listener serves every row and finds its order through the view tag, so the tag is
        // reset on each bind to keep recycled rows pointing at the current order.
        viewHolder.tv_send_goods.setOnClickListener(sendGoodLisener);
        viewHolder.tv_send_goods.setTag(listBean);

        viewHolder.tv_order_num.setText("订单编号：" + listBean.getSettlementno());
        viewHolder.tv_time.setText("订单时间：" + listBean.getTime());
        // Set on every bind so a recycled row never keeps an earlier visibility state.
        viewHolder.rr_address1.setVisibility(View.VISIBLE);
        viewHolder.tv_name.setText("收货人：" + listBean.getName());
        viewHolder.tv_address.setText("收货地址：" + listBean.getLocation());
        viewHolder.tv_phone.setText("收货电话：" + listBean.getTel());
        return convertView;
    }


    private class ViewHolder {
        TextView tv_address;
        TextView tv_name;
        TextView tv_time;
        TextView tv_order_num;
        TextView tv_phone;
        public TextView tv_send_goods;
        RelativeLayout rr_address1;
        LinearLayout ll_list;


    }

    /**
     * Runs for whichever row's button was tapped, taking the order from the tag set in getView.
     */
    private View.OnClickListener sendGoodLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final RetailListVo.ListBean listBean = (RetailListVo.ListBean) v.getTag();
            setPexpress(listBean);
        }
    };

    /**
     * Implemented by the owner of the adapter to react, for example by refreshing its list, once
     * an order has been sent.
     */
    public interface OnSetPexpress {
        void onSetPexpressCallBack(RetailListVo.ListBean listBean);
    }

    /**
     * Observable.just emits a single dummy value to drive the chain. doOnSubscribe shows the
     * dialog on the subscribing thread, which is the click thread. The parameter map is built
     * before the first observeOn. The blocking post and JSON parsing run on Schedulers.io(), and
     * the subscriber runs on the main thread so it can touch the dialog and toasts.
     */
    private void setPexpress(final RetailListVo.ListBean listBean) {
        Observable.just("").doOnSubscribe(new Action0() {
            @Override
            public void call() {
                dialog.show();
            }
        }).map(new Func1<String, HashMap<String, String>>() {
            @Override
            public HashMap<String, String> call(String s) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", preferencesConfig.getUid());
                    map.put("tok", preferencesConfig.getToken());
                    map.put("settlement_id", listBean.getId());
                    map.put("express", "");
                    map.put("couriernumber", "");
                    return map;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }).observeOn(Schedulers.io())
                .map(new Func1<HashMap<String, String>, JSONObject>() {
                    @Override
                    public JSONObject call(HashMap<String, String> map) {
                        try {
                            // Runs on the IO scheduler; OkHttpClientManager.post is called
                            // synchronously and its reply is parsed into a JSONObject here.
                            return new JSONObject(OkHttpClientManager.post(ApiConfig.SUBMIT_RETAIL_EXPRESS, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed request or unparsable reply yields null, for which onNext
                        // shows a failure message.
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that escape the map steps land here; only the dialog is closed
                        // and no message is shown.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        // The dialog is dismissed first, so it closes even when reading "sta" or
                        // "err" throws below.
                        try {
                            dialog.dismiss();
                            if (json != null) {
                                // A status of "1" means success; any other value shows the
                                // server's err text, and a missing key throws into the catch.
                                if ("1".equals(json.getString("sta"))) {
                                    if (onSetPexpress != null)
                                        onSetPexpress.onSetPexpressCallBack(listBean);
                                    T.show(context, "发货成功", Toast.LENGTH_SHORT);
                                } else {
                                    T.show(context, json.getString("err"), Toast.LENGTH_SHORT);
                                }
                            } else {
                                T.show(context, "发货失败", Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
