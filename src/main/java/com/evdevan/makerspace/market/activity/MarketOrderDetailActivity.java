/*
 * Shows one market order that arrives as a parcelable OrderMarketBean under the "data" extra, then
 * asks the server for the order's full details and fills the screen with them. initView reads the
 * bean first, because every later step depends on it. It uses the bean's state codes to choose
 * which bottom-bar controls stay visible, and then starts the detail request. Both network calls
 * post from the io scheduler through OkHttpClientManager.post and switch back to the main thread
 * to touch views. The shared load dialog is shown on subscribe and dismissed in each callback. Pay
 * opens WXPayEntryActivity; cancel asks for confirmation, posts the cancel request, and closes the
 * screen with RESULT_OK when it succeeds.
 */
package com.evdevan.makerspace.market.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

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

public class MarketOrderDetailActivity extends BaseActivity {
    private TextView tv_code, tv_name, tv_address, tv_phone, tv_date, tv_type;
    private LinearLayout ll_orders, ll_hint;
    private TextView tv_total_money, tv_good_num;
    private TextView tv_state, tv_pay, tv_cancle;
    private RelativeLayout rr_bottom;
    private TextView tv_deliveryfee;
    private RelativeLayout rr_deliveryfee;
    private ClipboardManager cm;
    private TextView tv_copy_code;
    /**
     * Holds the most recently created instance. It is assigned in onCreate and cleared in
     * onDestroy while it still holds that instance.
     */
    public static MarketOrderDetailActivity activity;

    /**
     * The order passed in by the caller. Its id is the settlementid for both requests, and its
     * state codes and amounts drive the bottom bar and the pay intent.
     */
    private OrderMarketBean orderMarketBean;
    private TextView tv_usetime;
    private TextView tv_usetime_hint;
    private TextView tv_delive_address;
    private TextView tv_delive_address_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // This is android.text.ClipboardManager, whose setText takes a CharSequence; the copy
        // action uses it to put the order number on the clipboard.
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_market_order_detail);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("订单详情");

        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_deliveryfee = (TextView) findViewById(R.id.tv_deliveryfee);
        rr_deliveryfee = (RelativeLayout) findViewById(R.id.rr_deliveryfee);
        // Must be read before the state checks and before getOrderDetail, which needs the bean's
        // id; a missing extra makes the first getState call fail.
        orderMarketBean = getIntent().getParcelableExtra("data");

        tv_delive_address = (TextView) findViewById(R.id.tv_delive_address);
        tv_delive_address_hint = (TextView) findViewById(R.id.tv_delive_address_hint);
        tv_usetime_hint = (TextView) findViewById(R.id.tv_usetime_hint);
        tv_usetime = (TextView) findViewById(R.id.tv_usetime);

        tv_state = (TextView) findViewById(R.id.tv_state);

        tv_pay = (TextView) findViewById(R.id.tv_repay);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);

        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
        rr_bottom = (RelativeLayout) findViewById(R.id.rr_bottom);


        //根据不同的状态进行 显示底部 支付 取消按钮
        if ("1".equals(orderMarketBean.getState())) {
            // Only state "1" shows the pay and cancel buttons and the hint row. Every other
            // matched combination hides the whole bottom bar, and an unmatched one keeps the
            // layout's default visibility. The checks use "x".equals(...), so a null code simply
            // matches no branch.
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
            ll_hint.setVisibility(View.VISIBLE);
        } else if ("2".equals(orderMarketBean.getState()) && "1".equals(orderMarketBean.getUsestate())) {

            // State "2" splits further on usestate and pjstate, but each of those branches, like
            // state "4", hides the bar.
            rr_bottom.setVisibility(View.GONE);

        } else if ("2".equals(orderMarketBean.getState()) && "2".equals(orderMarketBean.getUsestate())
                && "2".equals(orderMarketBean.getPjstate())) {
            rr_bottom.setVisibility(View.GONE);

        } else if ("2".equals(orderMarketBean.getState()) && "2".equals(orderMarketBean.getUsestate())
                && "1".equals(orderMarketBean.getPjstate())) {

            rr_bottom.setVisibility(View.GONE);

        } else if ("4".equals(orderMarketBean.getState())) {

            rr_bottom.setVisibility(View.GONE);

        } else if ("-1".equals(orderMarketBean.getUsestate()) && "2".equals(orderMarketBean.getState())) {
            rr_bottom.setVisibility(View.GONE);
        }
        // The detail callback later compares this text with "待评价" to decide whether item rows open
        // the evaluation screen. It is set synchronously here, before any response can arrive.
        tv_state.setText(orderMarketBean.getCondition());
        // Starts the asynchronous detail load. The views it fills are all bound above, so it must
        // stay the last step.
        getOrderDetail();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

        tv_pay.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_copy_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle://取消

                // Cancelling only happens after the user confirms in the dialog.
                alertCancleOrderDialog(orderMarketBean);

                break;
            case R.id.tv_copy_code:

                // Copies whatever tv_code shows. After a successful detail load that is the
                // server's settlementno; before that it is the layout's initial text.
                cm.setText(tv_code.getText());

                showToast("复制订单号成功");

                break;
            case R.id.tv_repay://支付

                Intent intent_pay = new Intent(MarketOrderDetailActivity.this,
                        WXPayEntryActivity.class);

                intent_pay.putExtra("type", "goods");

                // The order id sent to payment is CommonString.LS() followed directly by the
                // bean's id.
                intent_pay.putExtra("orderid", CommonString.LS() + orderMarketBean.getId());

                // If the delivery fee is null, empty or not numeric, the parse throws and fl stays
                // 0, so only the coupon amount is charged.
                float fl = 0;
                try {
                    fl = Float.parseFloat(orderMarketBean.getDeliveryfee());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Amount passed as a float extra. Example: coupon "12.5" with deliveryfee "3"
                // gives 15.5; with deliveryfee "" it gives 12.5.
                intent_pay.putExtra("data", Float.parseFloat(orderMarketBean.getCoupon()) + fl);

                startActivity(intent_pay);

                break;


        }
    }


    //显示确认取消订单的弹窗
    private void alertCancleOrderDialog(final OrderMarketBean orderMarketBean) {

        // The negative button has a null listener, so it only dismisses the dialog; the positive
        // button starts the cancel request.
        new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                cancleOrders(orderMarketBean);

            }
        }).show();
    }

    //取消订单
    private void cancleOrders(final OrderMarketBean orderMarketBean) {

        // The chain emits the endpoint URL and shows the load dialog when subscribed, on the
        // calling main thread. observeOn(io) then moves the map, and its blocking post, off the
        // main thread.
        Observable.just(ApiConfig.CANCLE_ORDERS)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Stays null if the post or the JSON parse throws. The failure therefore
                        // reaches onNext as a null value rather than reaching onError.
                        JSONObject json = null;
                        String result = "";
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid",preferenceConfig.getUid());
                            params.put("settlementid", orderMarketBean.getId());

                            result = OkHttpClientManager.post(s, params);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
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
                            // Only a "sta" value of "1" counts as success; any other reply leaves
                            // the screen open with no message, and a null one tells of the failure.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                showToast("取消订单成功");
                                Intent intent = new Intent();
                                // Hands RESULT_OK and an empty intent back to a caller that
                                // started this screen for a result, then closes it.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (json == null) {
                                showToast("取消订单失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    private void getOrderDetail() {

        // Same request pattern as cancleOrders, but bound to the activity lifecycle through
        // bindToLifecycle before the switch to the io thread.
        Observable.just(ApiConfig.MARKET_ORDER_DETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;

                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("settlementid", orderMarketBean.getId());
                            String result = OkHttpClientManager.post(s, params);
                            json = new JSONObject(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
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
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // Every value in this block comes from the "settlement" object. A
                                // missing key throws and skips the rest of the block.
                                tv_code.setText(json.getJSONObject("settlement").getString("settlementno"));
                                tv_name.setText(json.getJSONObject("settlement").getString("name"));
                                tv_phone.setText(json.getJSONObject("settlement").getString("tel"));
                                tv_address.setText(json.getJSONObject("settlement").getString("location"));
                                tv_date.setText(json.getJSONObject("settlement").getString("time"));
                                // The total is shown exactly as the server sends it, prefixed with
                                // the currency sign and not reformatted.
                                tv_total_money.setText("￥" + json.getJSONObject("settlement").getString("total"));

                                // Each list entry inflates one row and appends it to ll_orders.
                                // Nothing here clears ll_orders, so every successful response adds
                                // a new set of rows.
                                JSONArray list = json.getJSONObject("settlement").getJSONArray("list");
                                int goodNum = 0;
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject object = list.getJSONObject(i);
                                    View view = View.inflate(MarketOrderDetailActivity.this, R.layout.item_market_order_detail, null);
                                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                                    TextView tv_evaluate = (TextView) view.findViewById(R.id.tv_evaluate);

                                    if (tv_state.getText().toString().equals("待评价")) {
                                        tv_evaluate.setVisibility(View.VISIBLE);
                                        // The loop index is copied into a final local so the click
                                        // listener can send it as "position", together with the
                                        // whole bean, to the evaluation screen.
                                        final int finalI = i;
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(MarketOrderDetailActivity.this, MarketEvaluateActivity.class);
                                                intent.putExtra("position", finalI);
                                                intent.putExtra("data", orderMarketBean);
                                                startActivity(intent);
                                            }
                                        });

                                    }
                                    // Sums item quantities. Example: entries with number "2" and
                                    // "3" give 5. A non-integer value throws, which stops the
                                    // loop; rows already added stay, and the later fields are not
                                    // set.
                                    goodNum = goodNum + Integer.parseInt(object.getString("number"));
                                    Glide.with(MarketOrderDetailActivity.this).load("http://" + object.getJSONObject("spnr").getString("sptp"))
                                            .error(R.drawable.defaut_bg)
                                            .placeholder(R.drawable.defaut_bg)
                                            .dontAnimate()
                                            .into(iv_icon);
                                    // Example: price "9.90" and number "2" display as "￥9.90x2".
                                    tv_money.setText(String.format("￥%sx%s", object.getString("price"), object.getString("number")));
                                    tv_good_name.setText(object.getJSONObject("spnr").getString("spmc"));
                                    ll_orders.addView(view);
                                }
                                tv_good_num.setText("商品清单（" + String.valueOf(goodNum) + "件商品）");
                                tv_type.setText(json.getJSONObject("settlement").getString("moldtype"));
                                // moldtype chooses the address and time labels: "自由送" uses
                                // location, "自由取" uses place, and both use timearea. Any other
                                // value leaves those rows at their layout defaults.
                                if ("自由送".equals(json.getJSONObject("settlement").getString("moldtype"))) {
                                    tv_delive_address_hint.setText("配送地址");
                                    tv_delive_address.setText(json.getJSONObject("settlement").getString("location"));
                                    tv_usetime_hint.setText("期望配送时间");
                                    tv_usetime.setText(json.getJSONObject("settlement").getString("timearea"));
                                } else if ("自由取".equals(json.getJSONObject("settlement").getString("moldtype"))) {
                                    tv_delive_address_hint.setText("自提地点");
                                    tv_delive_address.setText(json.getJSONObject("settlement").getString("place"));
                                    tv_usetime_hint.setText("期望自提时间");
                                    tv_usetime.setText(json.getJSONObject("settlement").getString("timearea"));
                                }
                                // A fee of zero keeps the fee row hidden; a fee of "5" shows
                                // "￥5.00". A missing or unparsable fee throws, and the row stays
                                // hidden.
                                Float deliveryfee = Float.parseFloat(json.getJSONObject("settlement").getString("deliveryfee"));
                                if (deliveryfee!=0) {
                                    rr_deliveryfee.setVisibility(View.VISIBLE);
                                    tv_deliveryfee.setText("￥" + String.format("%.2f",deliveryfee));
                                }
                            }
                        } catch (Exception e) {
                            // Any JSON or parse failure lands here and quietly ends the update.
                            // Views set before the failure keep their new values.
                            e.printStackTrace();
                        }

                    }
                });

    }


}
