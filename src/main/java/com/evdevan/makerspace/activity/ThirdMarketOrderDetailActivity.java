/*
 * Shows one third-party market order. The order passed under "data" sets an initial status label
 * and decides which bottom actions show. A background POST then fetches the full settlement and
 * fills the header, the item rows, delivery or pickup details and fees. From the bottom bar the
 * user can pay, which hands an amount and a prefixed order id to the pay entry activity. The user
 * can also cancel after confirming, which posts to the server and finishes with RESULT_OK, or copy
 * the order number.
 */
package com.evdevan.makerspace.activity;

import android.app.Activity;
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
import com.evdevan.makerspace.base.App;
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

public class ThirdMarketOrderDetailActivity extends BaseActivity {

    private LinearLayout ll_orders;
    /**
     * Order received in the intent; its id is the settlementid for both requests, and the whole
     * object is forwarded to the evaluate screen.
     */
    private OrderMarketBean orderMarketBean;
    /**
     * Clipboard used by the copy button; obtained in onCreate before any click can reach it.
     */
    private ClipboardManager cm;
    private TextView tv_type;
    private TextView tv_code;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_date;
    private TextView tv_total_money;
    private TextView tv_good_num;
    private TextView tv_user_name;
    private TextView tv_usetime;
    private TextView tv_customer_phone;
    private TextView tv_state;
    private TextView tv_delive_address;
    private TextView tv_pay;
    private TextView tv_cancle;
    private TextView tv_copy_code;
    private RelativeLayout rr_bottom;
    /**
     * Static reference set to the newly created instance in onCreate.
     */
    public static ThirdMarketOrderDetailActivity activity;

    private TextView tv_delive_address_hint;
    private TextView tv_usetime_hint;
    private TextView tv_distribution_mode;

    /**
     * Delivery-fee row; made visible only when the fetched fee is non-zero.
     */
    private RelativeLayout rr_deliveryfee;
    private TextView tv_deliveryfee;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this instance in the static field and grabs the clipboard service before the
        // layout is inflated.
        activity = this;
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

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

        // The status checks below dereference this object directly, so the caller must always
        // supply it.
        orderMarketBean = getIntent().getParcelableExtra("data");

        rr_deliveryfee=(RelativeLayout)findViewById(R.id.rr_deliveryfee);
        tv_deliveryfee=(TextView)findViewById(R.id.tv_deliveryfee);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_distribution_mode = (TextView) findViewById(R.id.tv_distribution_mode);
        tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
        tv_delive_address_hint = (TextView) findViewById(R.id.tv_delive_address_hint);
        tv_usetime_hint = (TextView) findViewById(R.id.tv_usetime_hint);
        tv_usetime = (TextView) findViewById(R.id.tv_usetime);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_delive_address = (TextView) findViewById(R.id.tv_delive_address);
        tv_pay = (TextView) findViewById(R.id.tv_repay);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        rr_bottom = (RelativeLayout) findViewById(R.id.rr_bottom);

        // Status is chosen from the state, usestate and pjstate codes. State "1" (awaiting
        // payment) is the only case that shows the pay and cancel buttons, and every other matched
        // case hides the whole bottom bar. Codes matching no branch leave the bar as the layout
        // defines it.
        if ("1".equals(orderMarketBean.getState())) {
            tv_state.setText("待支付");
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
        } else if ("2".equals(orderMarketBean.getState()) && "1".equals(orderMarketBean.getUsestate())) {
            tv_state.setText("待收货");
            rr_bottom.setVisibility(View.GONE);
        } else if ("2".equals(orderMarketBean.getState()) && "2".equals(orderMarketBean.getUsestate()) && "2".equals(orderMarketBean.getPjstate())) {
            tv_state.setText("待评价");
            rr_bottom.setVisibility(View.GONE);
        } else if ("2".equals(orderMarketBean.getState()) && "2".equals(orderMarketBean.getUsestate()) && "1".equals(orderMarketBean.getPjstate())) {
            tv_state.setText("已评价");
            rr_bottom.setVisibility(View.GONE);
        } else if ("4".equals(orderMarketBean.getState())) {
            tv_state.setText("已取消");
            rr_bottom.setVisibility(View.GONE);
        } else if("-1".equals(orderMarketBean.getUsestate())&&"2".equals(orderMarketBean.getState())){
            tv_state.setText("未发货");
            rr_bottom.setVisibility(View.GONE);
        }

        // The label is then replaced by the server-supplied condition text, so the branches above
        // only decide the bottom bar. The per-item evaluate check in getOrderDetail compares
        // against this text, not the branch text.
        tv_state.setText(orderMarketBean.getCondition());

        // Started only after the order and all views are in place, since the response writes into
        // those views and uses the order id.
        getOrderDetail();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {

        // Pay, cancel and copy all route to onClick, which switches on the view id.
        tv_pay.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_copy_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_repay:
                Intent intent = new Intent(this, WXPayEntryActivity.class);
                intent.putExtra("type", "thirdgoods");
                // The order id is prefixed with CommonString.LS() before it goes to the payment
                // screen.
                intent.putExtra("orderid", CommonString.LS() + orderMarketBean.getId());
                // The amount sent is coupon plus delivery fee, and a missing or unparsable fee
                // counts as 0. For example, coupon "12.5" with fee "3" sends 15.5f, and with fee
                // "abc" sends 12.5f.
                float deliveryfee=0;
                try {
                    deliveryfee=Float.parseFloat(orderMarketBean.getDeliveryfee());
                }catch (Exception e){
                    e.printStackTrace();
                }
                intent.putExtra("data",Float.parseFloat(orderMarketBean.getCoupon())+deliveryfee);
                startActivity(intent);
                break;
            case R.id.tv_cancle:
                alertCancleOrderDialog(orderMarketBean);
                break;
            case R.id.tv_copy_code:

                // Copies whatever tv_code currently shows, which is the settlement number once the
                // detail has loaded.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");

                break;
        }
    }

    /**
     * Only the positive button sends the cancel request; the negative button just dismisses the
     * dialog.
     */
    private void alertCancleOrderDialog(final OrderMarketBean orderMarketBean) {
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleOrders(orderMarketBean);

                    }
                }).show();
    }


    /**
     * The loading dialog appears on subscribe. The POST of uid and settlementid runs on the io
     * scheduler, and the result is handled on the main thread.
     */
    private void cancleOrders(final OrderMarketBean orderMarketBean) {
        Observable.just(ApiConfig.THIRD_CANCLE_ORDERS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        // Network or JSON failures are passed on as an error, so onError runs.
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("settlementid", orderMarketBean.getId());

                            String json = OkHttpClientManager.post(url, params);
                            jsonObject = new JSONObject(json);

                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // dismissDialog is called from onNext, onCompleted and onError, so the loading
                    // dialog closes on every outcome.
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        showToast("取消订单失败");
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            // Only sta equal to "1" counts as success; the caller then receives
                            // RESULT_OK and this screen closes. Otherwise the screen stays open
                            // with no message.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                showToast("取消订单成功");
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * Same request pattern as cancleOrders, but bindToLifecycle ties the subscription to the
     * activity lifecycle, so results are not delivered to a torn-down screen.
     */
    private void getOrderDetail() {
        Observable.just(ApiConfig.THIRD_MARKET_ORDER_DETAIL).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("settlementid", orderMarketBean.getId());
                            String json = OkHttpClientManager.post(url, params);
                            jsonObject = new JSONObject(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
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
                            // A missing key or unparsable number throws into the catch below,
                            // leaving the views after that point unfilled.
                            if (json != null && "1".equals(json.getString("sta"))) {

                                tv_type.setText(json.getJSONObject("settlement").getString("moldtype"));
                                tv_code.setText(json.getJSONObject("settlement").getString("settlementno"));
                                tv_name.setText(json.getJSONObject("settlement").getString("name"));
                                tv_phone.setText(json.getJSONObject("settlement").getString("tel"));
                                tv_address.setText(json.getJSONObject("settlement").getString("location"));
                                tv_date.setText(json.getJSONObject("settlement").getString("time"));
                                // The displayed total is total plus shoppingbag to two decimals,
                                // so "20" and "0.5" display as ￥20.50.
                                tv_total_money.setText("￥" + String.format("%.2f", Float.parseFloat(json.getJSONObject("settlement").getString("total"))+Float.parseFloat(json.getJSONObject("settlement").getString("shoppingbag"))));
                                JSONArray list = json.getJSONObject("settlement").getJSONArray("list");
                                // goodnum sums each line's number field, so lines with 2 and 3
                                // pieces give "5件商品".
                                int goodnum = 0;
                                for (int i = 0; i < list.length(); i++) {
                                    // finalI is the item's index in list and is sent to the
                                    // evaluate screen as position, together with the whole order.
                                    final int finalI = i;
                                    final JSONObject good = list.getJSONObject(i);
                                    View view = View.inflate(ThirdMarketOrderDetailActivity.this, R.layout.item_market_order_detail, null);
                                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                                    TextView tv_evaluate = (TextView) view.findViewById(R.id.tv_evaluate);
                                    // The evaluate entry is enabled only when the status label
                                    // reads the awaiting-evaluation text. After initView, that
                                    // text comes from the server condition string.
                                    if (tv_state.getText().toString().equals("待评价")) {
                                        tv_evaluate.setVisibility(View.VISIBLE);
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(ThirdMarketOrderDetailActivity.this, ThirdMarketEvaluateActivity.class);
                                                intent.putExtra("position", finalI);
                                                intent.putExtra("data", orderMarketBean);
                                                startActivity(intent);
                                            }
                                        });
                                    }

                                    goodnum += Integer.parseInt(good.getString("number"));
                                    Glide.with(App.getAppContext()).load("http://" + good.getJSONObject("spnr").getString("sptp")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_icon);
                                    // Shows price and quantity, e.g. price "9.9" and number "2"
                                    // render as ￥9.9x2.
                                    tv_money.setText(String.format("￥%sx%s", good.getString("price"), good.getString("number")));
                                    tv_good_name.setText(good.getJSONObject("spnr").getString("spmc"));

                                    // Rows are appended to ll_orders in the order of the server
                                    // list.
                                    ll_orders.addView(view);
                                }

                                tv_good_num.setText("商品清单（" + String.valueOf(goodnum) + "件商品）");

                                // Delivery orders show location, name and tel, while pickup orders
                                // show place, nickname and mobile. Any other mold type leaves
                                // these fields as laid out.
                                if ("自由送".equals(json.getJSONObject("settlement").getString("moldtype"))) {
                                    tv_delive_address_hint.setText("地址");
                                    tv_delive_address.setText(json.getJSONObject("settlement").getString("location"));
                                    tv_user_name.setText(json.getJSONObject("settlement").getString("name"));
                                    tv_usetime.setText(json.getJSONObject("settlement").getString("timearea"));
                                    tv_customer_phone.setText(json.getJSONObject("settlement").getString("tel"));
                                } else if ("自由取".equals(json.getJSONObject("settlement").getString("moldtype"))) {
                                    tv_delive_address_hint.setText("自提地点");
                                    tv_user_name.setText(json.getJSONObject("settlement").getString("nickname"));

                                    tv_customer_phone.setText(json.getJSONObject("settlement").getString("mobile"));
                                    tv_delive_address.setText(json.getJSONObject("settlement").getString("place"));
                                    tv_usetime.setText(json.getJSONObject("settlement").getString("timearea"));
                                }
                                // A zero fee keeps the row hidden; a fee of "5" shows ￥5.00.
                                float deliveryfee=Float.parseFloat(json.getJSONObject("settlement").getString("deliveryfee"));
                                if(deliveryfee!=0){
                                    rr_deliveryfee.setVisibility(View.VISIBLE);
                                    tv_deliveryfee.setText("￥"+String.format("%.2f",deliveryfee));
                                }
                                tv_distribution_mode.setText(json.getJSONObject("settlement").getString("distributiontype"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
