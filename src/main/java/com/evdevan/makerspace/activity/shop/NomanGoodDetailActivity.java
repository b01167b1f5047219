/*
 * Shows the details of one unmanned-supermarket checkout. The order id and member flag come from
 * the launching Intent, and initView binds the views and then calls getOrderDetail. That method
 * posts uid and checkoutid on an IO thread, then on the main thread fills the header fields and
 * adds one inflated row per purchased item. A failed request, or a response whose sta is not "1",
 * leaves the screen unfilled; the loading dialog is still dismissed.
 */
package com.evdevan.makerspace.activity.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 无人超市订单详情
 */

public class NomanGoodDetailActivity extends BaseActivity {

    private LinearLayout ll_orders;
    private TextView tv_code;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_total_money;
    private TextView tv_good_num;
    private TextView tv_type;
    private TextView tv_state;
    /**
     * Checkout id taken from the "orderid" extra and sent to the server as checkoutid; it is null
     * if the extra is absent.
     */
    private String checkoutid;
    /**
     * Member flag from the "ifmember" extra; only the exact string "1" selects the member total.
     */
    private String ifmember;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noman_good_detail);
    }

    @Override
    protected void initIntent() {
        checkoutid = getIntent().getStringExtra("orderid");
        ifmember = getIntent().getStringExtra("ifmember");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("订单详情");
        ll_orders = findViewById(R.id.ll_orders);
        tv_code = findViewById(R.id.tv_code);
        tv_name = findViewById(R.id.tv_name);
        tv_date = findViewById(R.id.tv_date);
        tv_total_money = findViewById(R.id.tv_total_money);
        tv_good_num = findViewById(R.id.tv_good_num);
        tv_type = findViewById(R.id.tv_type);
        tv_state = findViewById(R.id.tv_state);
        // The load starts only after every view is bound, so the TextViews and ll_orders are
        // non-null by the time onNext writes into them.
        getOrderDetail();

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }

    private void getOrderDetail() {
        // Single-item stream carrying the endpoint URL, which reaches map below as s.
        Observable.just(ApiConfig.NOMAN_GOOD_DETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when the subscription starts, before the request is sent.
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("checkoutid", checkoutid);
                            object = new JSONObject(OkHttpClientManager.post(s, params));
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
                        // The dialog is also dismissed in onNext, because completion follows the
                        // single emitted item.
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            // An sta of "1" marks success; any other value, or a null object,
                            // skips every update below.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                tv_code.setText(json.getJSONObject("checkout").getString("settlementno"));
                                tv_date.setText(json.getJSONObject("checkout").getString("time"));
                                // Example: ifmember "1" with viptotal "12.50" shows "￥12.50"; a
                                // null or "0" flag shows the total field instead.
                                if ("1".equals(ifmember)) {
                                    tv_total_money.setText(String.format("￥%s", json.getJSONObject("checkout").getString("viptotal")));
                                } else {
                                    tv_total_money.setText(String.format("￥%s", json.getJSONObject("checkout").getString("total")));
                                }
                                // Each list entry becomes one row appended to ll_orders; rows are
                                // only ever added, so running getOrderDetail twice would show each
                                // item twice.
                                JSONArray list = json.getJSONObject("checkout").getJSONArray("list");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject object = list.getJSONObject(i);
                                    View view = View.inflate(NomanGoodDetailActivity.this, R.layout.item_market_order_detail, null);
                                    ImageView iv_icon = view.findViewById(R.id.iv_icon);
                                    TextView tv_money = view.findViewById(R.id.tv_money);
                                    TextView tv_good_name = view.findViewById(R.id.tv_good_name);
                                    Glide.with(NomanGoodDetailActivity.this).load("http://")
                                            .error(R.drawable.defaut_bg)
                                            .placeholder(R.drawable.defaut_bg)
                                            .dontAnimate()
                                            .into(iv_icon);
                                    // Every entry must have price and spmc; a missing key throws
                                    // JSONException, which the outer catch swallows, keeping the
                                    // rows added so far and skipping the fixed labels below.
                                    tv_money.setText(String.format("￥%s", object.getString("price")));
                                    tv_good_name.setText(object.getString("spmc"));
                                    ll_orders.addView(view);
                                }
                                // These fixed labels are set only after every item row has been
                                // parsed.
                                tv_type.setText("无人超市");
                                tv_state.setText("已完成");
                                tv_good_num.setText("商品清单");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
