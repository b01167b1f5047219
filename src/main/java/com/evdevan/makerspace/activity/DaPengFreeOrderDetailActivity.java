/*
 * Shows one free-purchase order that arrives as the Parcelable "data" extra, together with a
 * "shopid" extra. initView chooses which of pay, cancel, the QR block and the bottom bar are
 * visible, based on the order's state and pjstate, then calls getOrderDetail. getOrderDetail posts
 * to the server on an io thread and, back on the main thread, fills in the settlement number,
 * time, total with shopping-bag cost, one row per item, and a QR code of the checkout id. Pay
 * opens WXPayEntryActivity; cancel asks for confirmation, posts the cancellation, and on success
 * returns RESULT_OK and finishes. Copy puts the shown settlement number on the clipboard.
 */
package com.evdevan.makerspace.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.fragment.FreeEvaluateActivity;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.QRCodeEncoder;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.math.BigDecimal;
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
 * 自由购订单详情
 */
public class DaPengFreeOrderDetailActivity extends BaseActivity {
    private TextView tv_state;
    private TextView tv_cancle;
    private LinearLayout ll_qrcode;
    private ImageView iv_qrcode;
    private LinearLayout ll_orders;
    private TextView tv_pay;
    public static DaPengFreeOrderDetailActivity activity;
    private TextView tv_date;
    private TextView tv_code;
    private TextView tv_total_money;
    private TextView tv_good_num;
    /**
     * Read from the intent in initView; it must be non-null, since initView, the click handlers
     * and both requests dereference it.
     */
    private OrderMarketBean orderMarketBean;
    /**
     * Sent as "shopid" with both the detail and the cancel request.
     */
    private String shopid;
    private TextView tv_copy_code;
    /**
     * Set in onCreate; the clipboard service is cast to android.text.ClipboardManager, whose
     * setText takes a CharSequence.
     */
    private ClipboardManager cm;
    private ImageView iv_kefu_along;
    private RelativeLayout rr_package;
    private TextView tv_package;
    private TextView tv_package_money;
    private TextView tv_ordertype;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_free_orderdetail);
    }

    @Override
    protected void initIntent() {
        // A missing extra leaves shopid null, and that null is put into the request parameters as
        // is.
        shopid = getIntent().getStringExtra("shopid");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单详情");
        tv_ordertype = (TextView) findViewById(R.id.tv_ordertype);
        rr_package = (RelativeLayout) findViewById(R.id.rr_package);
        tv_package = (TextView) findViewById(R.id.tv_package);
        tv_package_money = (TextView) findViewById(R.id.tv_package_money);
        iv_kefu_along = (ImageView) findViewById(R.id.iv_kefu_along);
        // Replaces the icon's image with red_pack; the state "1" branch below hides it.
        iv_kefu_along.setImageResource(R.mipmap.red_pack);
        orderMarketBean = getIntent().getParcelableExtra("data");
        tv_state = (TextView) findViewById(R.id.tv_state);
        ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
        tv_pay = (TextView) findViewById(R.id.tv_repay);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        LinearLayout ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        RelativeLayout rr_bottom = (RelativeLayout) findViewById(R.id.rr_bottom);
        // For state "1", pay and cancel are shown while the QR block and the icon are hidden.
        if ("1".equals(orderMarketBean.getState())) {
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
            ll_qrcode.setVisibility(View.GONE);
            iv_kefu_along.setVisibility(View.GONE);
            if ("1".equals(orderMarketBean.getState())) {
                float total = Float.parseFloat(orderMarketBean.getTotal());
                float coupon = Float.parseFloat(orderMarketBean.getCoupon());
                String shoppingbag = orderMarketBean.getShoppingbag();
                String shoppingbagnum = orderMarketBean.getShoppingbagnum();
                // Bag cost is bag price times bag count. For example, total "10", shoppingbag
                // "0.5", shoppingbagnum "2" and coupon "11" give 1+10 == 11, so cancel stays; a
                // coupon of "9" hides it. The test compares the decimal values exactly, and an
                // empty or non-numeric field makes parseFloat throw.
                float packagemoney = Float.parseFloat(shoppingbag) * Float.parseFloat(shoppingbagnum);
                if (new BigDecimal(shoppingbag.trim()).multiply(new BigDecimal(shoppingbagnum.trim()))
                        .add(new BigDecimal(orderMarketBean.getTotal().trim()))
                        .compareTo(new BigDecimal(orderMarketBean.getCoupon().trim())) != 0) {
                    tv_cancle.setVisibility(View.GONE);
                }
            }
        } else {
            // State "2" with pjstate "2" or "1" hides the bottom bar and shows the QR block. State
            // "4" hides both. Any other state keeps the layout's defaults.
            if ("2".equals(orderMarketBean.getState()) && "2".equals(orderMarketBean.getPjstate())) {
                rr_bottom.setVisibility(View.GONE);
                ll_qrcode.setVisibility(View.VISIBLE);
            } else if ("2".equals(orderMarketBean.getState()) && "1".equals(orderMarketBean.getPjstate())) {
                rr_bottom.setVisibility(View.GONE);
                ll_qrcode.setVisibility(View.VISIBLE);
            } else if ("4".equals(orderMarketBean.getState())) {
                ll_qrcode.setVisibility(View.GONE);
                rr_bottom.setVisibility(View.GONE);
            }
        }
        // The condition text shown here is read back in getOrderDetail to decide whether item rows
        // open evaluation.
        tv_state.setText(orderMarketBean.getCondition());

        // The hint appears only when the condition text is exactly "待付款".
        if ("待付款".equals(orderMarketBean.getCondition())) {
            ll_hint.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(orderMarketBean.getMoldtype())) {
            tv_ordertype.setText(orderMarketBean.getMoldtype());
        }
        // The request starts only after every view is bound, because onNext writes into them.
        getOrderDetail();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        iv_kefu_along.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_copy_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //重新支付  微信
            case R.id.tv_repay:
                Intent intent = new Intent(this, WXPayEntryActivity.class);
                intent.putExtra("type", "dpmarket");
                // The order id sent is the DPWRCSJS() string followed by the order's own id.
                intent.putExtra("orderid", CommonString.DPWRCSJS() + orderMarketBean.getId());
                float payAmount;
                try {
                    payAmount = Float.parseFloat(orderMarketBean.getCoupon());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("订单金额有误，无法支付");
                    break;
                }
                // The amount comes from coupon as a float extra; for example "12.50" gives 12.5f,
                // and a non-numeric value shows a message instead of the payment screen.
                intent.putExtra("data", payAmount);
                startActivity(intent);
                break;
            //取消订单
            case R.id.tv_cancle:
                alertCancleOrderDialog(orderMarketBean);
                break;
            case R.id.tv_copy_code:
                // Copies whatever tv_code shows, which stays the layout's initial text until the
                // detail request succeeds.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
            default:
                break;
        }
    }

    /**
     * The negative button has no listener, so it only closes the dialog; only the positive button
     * sends the cancellation.
     */
    private void alertCancleOrderDialog(final OrderMarketBean orderMarketBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleOrders(orderMarketBean);
                    }
                });
        builder.show();
    }

    /**
     * 取消订单
     */
    private void cancleOrders(final OrderMarketBean orderMarketBean) {
        // doOnSubscribe shows the loading dialog on the subscribing (main) thread. observeOn(io)
        // then moves the blocking post in map off the main thread, and the second observeOn brings
        // the result back for UI work.
        Observable.just(ApiConfig.DAPENG_FREE_CANCLE_ORDERS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("shopid", shopid);
                    // The server identifies the order by checkoutid, the same id the detail
                    // request uses.
                    params.put("checkoutid", orderMarketBean.getId());
                    String post = OkHttpClientManager.post(s, params);
                    jsonObject = new JSONObject(post);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any network or JSON failure is caught and null is returned, so onNext runs with
                // null, dismisses the loader and tells the user the cancellation failed.
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
                                                                   @Override
                                                                   public void onCompleted() {
                                                                       dismissDialog();
                                                                   }

                                                                   @Override
                                                                   public void onError(Throwable e) {
                                                                       dismissDialog();
                                                                   }

                                                                   @Override
                                                                   public void onNext(JSONObject jsonObject) {
                                                                       try {
                                                                           dismissDialog();
                                                                           // Only sta "1" counts as success; any other reply
                                                                           // leaves the screen open with no message.
                                                                           if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                                                               showToast("取消订单成功");
                                                                               Intent intent = new Intent();
                                                                               // RESULT_OK lets the screen that started this one
                                                                               // tell that the order was cancelled.
                                                                               setResult(RESULT_OK, intent);
                                                                               finish();
                                                                           } else if (jsonObject == null) {
                                                                               showToast("取消订单失败");
                                                                           }
                                                                       } catch (Exception e) {
                                                                           e.printStackTrace();
                                                                       }
                                                                   }
                                                               }
        );
    }

    /**
     * 订单详情
     */
    private void getOrderDetail() {
        Observable.just(ApiConfig.DAPENG_FREE_ORDER_DETAIL).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("checkoutid", orderMarketBean.getId());
                    params.put("shopid", shopid);
                    String post = OkHttpClientManager.post(s, params);
                    jsonObject = new JSONObject(post);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null return means the request or parse failed; onNext skips rendering in that
                // case.
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    dismissDialog();
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        String shoppingbag = jsonObject.getJSONObject("checkout").getString("shoppingbag");
                        String shoppingbagnum = jsonObject.getJSONObject("checkout").getString("shoppingbagnum");
                        String shoppingbagsize = jsonObject.getJSONObject("checkout").getString("shoppingbagsize");
                        float packageMoney = 0f;
                        // The bag row is shown only when shoppingbagsize is non-empty; otherwise
                        // packageMoney stays 0 and the row keeps its layout visibility.
                        if (!TextUtils.isEmpty(shoppingbagsize)) {
                            packageMoney = Float.parseFloat(shoppingbag) * Float.parseFloat(shoppingbagnum);
                            rr_package.setVisibility(View.VISIBLE);
                            tv_package.setText("购物袋（x" + shoppingbagnum + "）");
                            tv_package_money.setText(String.format("￥%.2f", packageMoney));
                        }
                        tv_code.setText(jsonObject.getJSONObject("checkout").getString("settlementno"));
                        tv_date.setText(jsonObject.getJSONObject("checkout").getString("time"));
                        // The displayed total includes the bag cost. For example, total "20.00"
                        // with bag "0.3" x "2" gives 20.6, shown as "￥20.60".
                        float allTotal = Float.parseFloat(jsonObject.getJSONObject("checkout").getString("total")) + packageMoney;
                        tv_total_money.setText("￥" + String.format("%.2f", allTotal));
                        JSONArray jsonArray = jsonObject.getJSONObject("checkout").getJSONArray("list");
                        int goodNum = 0;
                        // Each list entry inflates one row and appends it to ll_orders, in server
                        // order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject object = jsonArray.getJSONObject(i);
                            View view = View.inflate(DaPengFreeOrderDetailActivity.this, R.layout.item_market_order_detail, null);
                            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                            TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                            TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                            TextView tv_evaluate = (TextView) view.findViewById(R.id.tv_evaluate);
                            // The index is copied to a final local so the anonymous listener can
                            // capture it.
                            final int finalI = i;
                            // The status text set in initView decides this. When it reads "待评价",
                            // tapping a row opens FreeEvaluateActivity with that row's index and
                            // the whole order bean.
                            if (tv_state.getText().toString().equals("待评价")) {
                                tv_evaluate.setVisibility(View.VISIBLE);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(DaPengFreeOrderDetailActivity.this, FreeEvaluateActivity.class);
                                        intent.putExtra("position", finalI);
                                        intent.putExtra("data", orderMarketBean);
                                        startActivity(intent);
                                    }
                                });
                            }
                            // Item quantities are summed for the header; for example, numbers "2"
                            // and "3" give "5件商品". A non-integer number throws and ends rendering
                            // at that row.
                            goodNum += Integer.parseInt(object.getString("number"));
                            Glide.with(DaPengFreeOrderDetailActivity.this).load("http://" + object.getJSONObject("spnr").getString("sptp")).error(R.drawable.dp_defaut_bg).placeholder(R.drawable.dp_defaut_bg).dontAnimate().into(iv_icon);

                            // Rendered as "￥price" + "x" + "number" from the raw strings, with no
                            // number formatting.
                            tv_money.setText(String.format("￥%sx%s", object.getString("price"), object.getString("number")));
                            tv_good_name.setText(object.getJSONObject("spnr").getString("spmc"));
                            ll_orders.addView(view);
                        }
                        tv_good_num.setText("商品清单（" + String.valueOf(goodNum) + "件商品）");
                        // Encodes the checkout id into a black QR bitmap 150dp wide (converted to
                        // pixels); it runs synchronously on the main thread because onNext is
                        // observed there.
                        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(jsonObject.getJSONObject("checkout").getString("id"), BGAQRCodeUtil.dp2px(DaPengFreeOrderDetailActivity.this, 150), Color.BLACK);
                        iv_qrcode.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
