/*
 * Shows one market order. The status comes from the order bean in the intent, and the full details
 * are fetched from the server. initView reads the bean and sets the status label and bottom-bar
 * buttons from its state codes, then calls getOrderDetail. That reply fills the contact, address,
 * total and one inflated row per purchased item. The bottom bar lets the user pay through
 * WXPayEntryActivity, cancel after a confirmation dialog, or copy the order number. All requests
 * show a loading dialog, then post and parse on an io thread, then update the UI on the main
 * thread only when sta is "1".
 */
package com.evdevan.makerspace.activity;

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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DaPengMarketOrderDetailActivity extends BaseActivity {

    /**
     * Static handle so the evaluate screen can finish this one after a successful review; it keeps
     * the last created instance until that instance is destroyed.
     */
    public static DaPengMarketOrderDetailActivity activity;
    private TextView tv_type;
    private TextView tv_usetime_hint;
    private TextView tv_usetime;
    private OrderMarketBean orderMarketBean;
    private TextView tv_delive_address_hint;
    private TextView tv_delive_address;
    private TextView tv_state;
    private TextView tv_pay;
    private TextView tv_date;
    private TextView tv_code;
    private TextView tv_name;
    private TextView tv_address;
    private TextView tv_phone;
    private TextView tv_total_money;
    private TextView tv_good_num;
    private LinearLayout ll_orders;
    private TextView tv_cancle;
    private TextView tv_copy_code;
    /**
     * The text-only clipboard API; setText replaces the clipboard's contents.
     */
    private ClipboardManager cm;
    private RelativeLayout rr_bottom;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set, so an evaluate screen opened from this one can
        // reach it.
        activity = this;
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_market_order_detail);
    }

    @Override
    protected void onDestroy() {
        // The handle is cleared only if it still points here, so destroying an older instance
        // leaves a newer one registered.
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
        tv_usetime_hint = (TextView) findViewById(R.id.tv_usetime_hint);
        tv_usetime = (TextView) findViewById(R.id.tv_usetime);
        // This bean is required: the status checks below, the button actions and all three
        // requests read from it.
        orderMarketBean = getIntent().getParcelableExtra("data");
        tv_delive_address_hint = (TextView) findViewById(R.id.tv_delive_address_hint);
        tv_delive_address = (TextView) findViewById(R.id.tv_delive_address);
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
        rr_bottom = (RelativeLayout) findViewById(R.id.rr_bottom);
        // State codes as this chain reads them: state 1 means awaiting payment and shows pay and
        // cancel. State 2 with usestate 1 means awaiting receipt. State 2 with usestate 2 means
        // awaiting review when pjstate is 2 and reviewed when pjstate is 1. State 4 means
        // cancelled, and state 2 with usestate -1 means not shipped. Every branch except the first
        // hides the bottom bar, and codes that match no branch leave the views as laid out.
        if ("1".equals(orderMarketBean.getState())) {
            tv_state.setText("待支付");
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
        } else if ("2".equals(orderMarketBean.getState()) && ("1".equals(orderMarketBean.getUsestate()))) {
            tv_state.setText("待收货");
            rr_bottom.setVisibility(View.GONE);
        } else if ("2".equals(orderMarketBean.getState()) && ("2".equals(orderMarketBean.getUsestate()))&&"2".equals(orderMarketBean.getPjstate())) {
            tv_state.setText("待评价");
            rr_bottom.setVisibility(View.GONE);
        }else if ("2".equals(orderMarketBean.getState()) && ("2".equals(orderMarketBean.getUsestate()))&&"1".equals(orderMarketBean.getPjstate())) {
            tv_state.setText("已评价");
            rr_bottom.setVisibility(View.GONE);
        }else if ("4".equals(orderMarketBean.getState())) {
            tv_state.setText("已取消");
            rr_bottom.setVisibility(View.GONE);
        }else if ("-1".equals(orderMarketBean.getUsestate())&&"2".equals(orderMarketBean.getState())) {
            tv_state.setText("未发货");
            rr_bottom.setVisibility(View.GONE);
        }
        // The server-supplied condition text replaces the label chosen above. The status shown,
        // and the review check in getOrderDetail, follow getCondition, while the chain still
        // decides button visibility.
        tv_state.setText(orderMarketBean.getCondition());
        // Runs once per initView; each successful reply appends item rows to ll_orders.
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
            case R.id.tv_cancle:
                alertCancleOrderDialog(orderMarketBean);
                break;
            case R.id.tv_copy_code:
                // Copies the order number that getOrderDetail writes into tv_code.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
            // tv_pay is bound to the view with id tv_repay, so this case handles the pay button.
            case R.id.tv_repay:
               Intent intent=new Intent(DaPengMarketOrderDetailActivity.this, WXPayEntryActivity.class);
                intent.putExtra("type","dpgoods");
                // The order id sent to the pay screen is the prefix from CommonString.DPLS()
                // followed by the settlement id.
                intent.putExtra("orderid", CommonString.DPLS()+orderMarketBean.getId());
                // The coupon string must hold a number, e.g. "12.5" is passed as 12.5f; a
                // non-numeric value throws NumberFormatException on the main thread.
                intent.putExtra("data",Float.parseFloat(orderMarketBean.getCoupon()));
                startActivity(intent);
                break;
        }
    }

    private void alertCancleOrderDialog(OrderMarketBean orderMarketBean) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel request is sent only after the user confirms; the negative
                        // button just closes the dialog.
                        cancleOrders(orderMarketBean);
                    }
                })
                .show();
    }

    private void cancleOrders(final OrderMarketBean orderMarketBean) {
        rx.Observable.just(ApiConfig.DAPENG_CANCLE_ORDERS).
                doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                }).
                observeOn(Schedulers.io()).
                map(new Func1<String, JSONObject>() {
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            // The parameters are built inside the io-thread map from the bean
                            // passed in and the current static shopId.
                            final HashMap<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("shopid", DapengMarketActivity.shopId);
                            map.put("settlementid", orderMarketBean.getId());
                            // A failed post or an unparseable body is caught below and yields
                            // null, which onNext reports as a failed cancel.
                            String result = OkHttpClientManager.post(url, map);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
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
                    public void onNext(JSONObject json2) {
                        try {
                            dismissDialog();
                            if (json2 != null && "1".equals(json2.getString("sta"))) {
                                showToast("取消订单成功");
                                Intent intent = new Intent();
                                // The result is RESULT_OK with an empty intent, so a caller that
                                // started this screen for a result can tell the order was
                                // cancelled.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if (json2 == null) {
                                showToast("取消订单失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getOrderDetail() {
        rx.Observable.just(ApiConfig.DAPENG_MARKET_ORDER_DETAIL).
                doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            // The parameters are the same three fields the cancel request sends.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("shopid", DapengMarketActivity.shopId);
                            params.put("uid", preferenceConfig.getUid());
                            params.put("settlementid", orderMarketBean.getId());
                            String result = OkHttpClientManager.post(url, params);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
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
                    public void onNext(JSONObject json2) {
                        try {
                            dismissDialog();
                            if (json2 != null && "1".equals(json2.getString("sta"))) {
                                // Every field is read from the settlement object. A missing key
                                // throws a JSONException, caught below, which stops filling at
                                // that point and leaves later views unchanged.
                                tv_code.setText(json2.getJSONObject("settlement").getString("settlementno"));
                                tv_name.setText(json2.getJSONObject("settlement").getString("name"));
                                tv_phone.setText(json2.getJSONObject("settlement").getString("tel"));
                                tv_address.setText(json2.getJSONObject("settlement").getString("location"));
                                tv_date.setText(json2.getJSONObject("settlement").getString("time"));
                                tv_total_money.setText("￥" + json2.getJSONObject("settlement").getString("total"));
                                JSONArray list = json2.getJSONObject("settlement").getJSONArray("list");
                                // Sums item quantities, not rows: two rows with number 2 and 3
                                // give 5.
                                int goodNum = 0;
                                for (int i = 0; i < list.length(); i++) {
                                    final JSONObject object = list.getJSONObject(i);
                                    // An effectively final copy of i for the anonymous click
                                    // listener to capture.
                                    final int finalI = i;
                                    View view = View.inflate(DaPengMarketOrderDetailActivity.this, R.layout.item_market_order_detail, null);
                                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                                    TextView tv_evaluate = (TextView) view.findViewById(R.id.tv_evaluate);
                                    // Compares against the text that getCondition set, so the
                                    // review entry and the row click appear only when the server's
                                    // condition reads "待评价".
                                    if (tv_state.getText().toString().equals("待评价")) {
                                        tv_evaluate.setVisibility(View.VISIBLE);
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(DaPengMarketOrderDetailActivity.this, DaPengMarketEvaluateActivity.class);
                                                // The row index becomes the evaluate screen's
                                                // position, which indexes the bean's detail list
                                                // there.
                                                intent.putExtra("position", finalI);
                                                intent.putExtra("data", orderMarketBean);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    // number must be an integer string; any other value throws, so
                                    // this row and all later rows are not added.
                                    goodNum += Integer.parseInt(object.getString("number"));
                                    Glide.with(App.getAppContext())
                                            .load("http://" + object.getJSONObject("spnr").getString("sptp"))
                                            .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                                            .dontAnimate()
                                            .into(iv_icon);
                                    tv_money.setText(String.format("￥%sx%s", object.getString("price"), object.getString("number")));
                                    tv_good_name.setText(object.getJSONObject("spnr").getString("spmc"));
                                    // Rows are appended in the reply's list order.
                                    ll_orders.addView(view);
                                }
                                // Continuing the example above, the header reads "商品清单（5件商品）".
                                tv_good_num.setText("商品清单（" + String.valueOf(goodNum) + "件商品）");
                                tv_type.setText(json2.getJSONObject("settlement").getString("moldtype"));
                                // "自由送" (delivery) shows location and the expected delivery time.
                                // "自由取" (pickup) shows place and the expected pickup time. Any
                                // other mode leaves both hint labels as laid out.
                                if ("自由送".equals(json2.getJSONObject("settlement").getString("moldtype"))) {
                                    tv_delive_address_hint.setText("配送地址");
                                    tv_delive_address.setText(json2.getJSONObject("settlement").getString("location"));
                                    tv_usetime_hint.setText("期望配送时间");
                                    tv_usetime.setText(json2.getJSONObject("settlement").getString("timearea"));
                                } else if ("自由取".equals(json2.getJSONObject("settlement").getString("moldtype"))) {
                                    tv_delive_address_hint.setText("自提地点");
                                    tv_delive_address.setText(json2.getJSONObject("settlement").getString("place"));
                                    tv_usetime_hint.setText("期望自提时间");
                                    tv_usetime.setText(json2.getJSONObject("settlement").getString("timearea"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
