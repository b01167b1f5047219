/*
 * Shows the detail of one self-checkout order taken from the intent extra "data", and lets the
 * user pay it, cancel it, copy its settlement number or open a red packet tied to it. initView
 * sets which sections are visible from the order's state codes, then calls getOrderDetail. That
 * method posts to the server on an io thread and, back on the main thread, fills the item rows,
 * the totals and the QR code. It also stores the red-packet fields businesslogo, tip, redbagstate
 * and redbagid. The red-packet icon either shows the packet dialog or fetches the packet detail,
 * and opening the dialog triggers that fetch through the handler 2 seconds later. Cancelling asks
 * for confirmation, posts the cancel request and finishes with RESULT_OK.
 */
package com.evdevan.makerspace.market.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.chaychan.redpacketanimdemo.CustomDialog;
import com.chaychan.redpacketanimdemo.OnRedPacketDialogClickListener;
import com.chaychan.redpacketanimdemo.RedPacketEntity;
import com.chaychan.redpacketanimdemo.RedPacketViewHolder;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.RedPackDetailActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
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

public class FreeOrderDetailActivity extends BaseActivity {
    private ImageView iv_kefu_along;
    private RelativeLayout rr_package;
    private TextView tv_package;
    private TextView tv_package_money;
    private TextView tv_copy_code;
    /**
     * Set once in initView from the intent and read by the click handlers and all three requests;
     * if the extra is missing, initView throws on its first state check.
     */
    private OrderMarketBean orderMarketBean;
    private LinearLayout ll_orders;
    private TextView tv_code;
    private TextView tv_date;
    private TextView tv_total_money;
    private TextView tv_good_num;
    private TextView tv_cancle;
    private TextView tv_pay;
    private LinearLayout ll_qrcode;
    private ImageView iv_qrcode;
    private TextView tv_state;
    /**
     * The older android.text.ClipboardManager, obtained in onCreate and used only by the copy-code
     * button.
     */
    private ClipboardManager cm;

    /**
     * The dialog view, its holder and the dialog are built together on the first
     * showRedPacketDialog call and then reused; until then mRedPacketDialog is null, which is why
     * getRedPackDetail checks it before dismissing.
     */
    private View mRedPacketDialogView;
    private RedPacketViewHolder mRedPacketViewHolder;
    private CustomDialog mRedPacketDialog;
    /**
     * These three stay null until getOrderDetail succeeds, so clicking the red-packet icon before
     * the response arrives does nothing, because redbagstate is still empty.
     */
    private String businesslogo;
    private String tip;
    private String redbagstate;
    /**
     * Starts as "" rather than null so the handler's emptiness check skips the request until the
     * order detail has supplied an id.
     */
    private String redbagid = "";
    public static FreeOrderDetailActivity activity;

    /**
     * Any message sent here triggers the red-packet fetch; the only sender shown is onOpenClick,
     * which posts message 0 after a 2000 ms delay.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        // Reads the field at delivery time, so an id loaded after the message was queued is still
        // used.
        if (!TextUtils.isEmpty(redbagid)) {
            getRedPackDetail(redbagid);
        }
    }
};
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the clipboard service before the layout is set; the view lookups happen later in
        // initView, an override of a BaseActivity hook.
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_free_orderdetail);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单详情");
        LinearLayout ll_hint = (LinearLayout) findViewById(R.id.ll_hint);
        // The parcelable order bean supplies the state codes, the amounts and the id that is sent
        // as checkoutid.
        orderMarketBean = getIntent().getParcelableExtra("data");
        rr_package = (RelativeLayout) findViewById(R.id.rr_package);
        tv_package = (TextView) findViewById(R.id.tv_package);
        tv_package_money = (TextView) findViewById(R.id.tv_package_money);
        iv_kefu_along = (ImageView) findViewById(R.id.iv_kefu_along);
        iv_kefu_along.setImageResource(R.mipmap.red_pack);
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
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        RelativeLayout rr_bottom = (RelativeLayout) findViewById(R.id.rr_bottom);
       /* 根据订单的状态显示不同的样式*/
        if ("1".equals(orderMarketBean.getState())) {
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
            ll_qrcode.setVisibility(View.GONE);
            if ("1".equals(orderMarketBean.getState())) {
                String shoppingbag = orderMarketBean.getShoppingbag();
                String shoppingbagnum = orderMarketBean.getShoppingbagnum();
                // The cancel button stays only when bag cost plus total equals coupon; e.g. total
                // 10.0, bag 0.5 x 2 = 1.0, sum 11.0: coupon 11.0 keeps Cancel, while coupon 9.0
                // hides it.
                if (new BigDecimal(shoppingbag.trim()).multiply(new BigDecimal(shoppingbagnum.trim()))
                        .add(new BigDecimal(orderMarketBean.getTotal().trim()))
                        .compareTo(new BigDecimal(orderMarketBean.getCoupon().trim())) != 0) {
                    tv_cancle.setVisibility(View.GONE);
                }
            }
        } else if ("2".equals(orderMarketBean.getState()) && "2".equals(
                orderMarketBean.getPjstate())) {
            rr_bottom.setVisibility(View.GONE);
            ll_qrcode.setVisibility(View.VISIBLE);
        } else if ("2".equals(orderMarketBean.getState()) && "1".equals(
                orderMarketBean.getPjstate())) {
            rr_bottom.setVisibility(View.GONE);
            ll_qrcode.setVisibility(View.VISIBLE);
        } else if ("4".equals(orderMarketBean.getState())) {
            ll_qrcode.setVisibility(View.GONE);
            rr_bottom.setVisibility(View.GONE);
        }
        // The hint row appears only when the condition text equals the pending-payment label
        // exactly.
        if ("待付款".equals(orderMarketBean.getCondition())) {
            ll_hint.setVisibility(View.VISIBLE);
        }
        // The status text must be set before getOrderDetail runs, because its response handler
        // compares tv_state's text with "待评价" to decide whether item rows open the evaluation
        // screen.
        tv_state.setText(orderMarketBean.getCondition());
        getOrderDetail();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The activity itself is the click listener for all four views, and onClick dispatches on
        // the view id.
        tv_pay.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_copy_code.setOnClickListener(this);
        iv_kefu_along.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_repay:
                // Payment is handed to WXPayEntryActivity with type "market", the order id
                // prefixed by the string from CommonString.WRCSJS(), and the amount.
                Intent intent1 = new Intent(this, WXPayEntryActivity.class);
                intent1.putExtra("type", "market");
                intent1.putExtra("orderid", CommonString.WRCSJS() + orderMarketBean.getId());
                // The amount is sent as a Float extra parsed from coupon, not as a String, so the
                // receiver must read it as a float.
                intent1.putExtra("data", Float.parseFloat(orderMarketBean.getCoupon()));
                startActivity(intent1);
                break;

            case R.id.iv_kefu_along:
                // An empty redbagstate, meaning detail not loaded or the key missing, ignores the
                // click. State "1" shows the closed packet dialog, and any other state goes
                // straight to the packet detail.
                if (!TextUtils.isEmpty(redbagstate)) {
                    if ("1".equals(redbagstate)) {
                        RedPacketEntity entity = new RedPacketEntity("", "http://" + businesslogo, tip);
                        showRedPacketDialog(entity);
                    } 
                    else {
                        getRedPackDetail(redbagid);
                    }
                } 
                break;
            case R.id.tv_cancle:
                alertCancleOrderDialog(orderMarketBean);
                break;
            case R.id.tv_copy_code:
                // Copies whatever tv_code shows, which is the settlementno once the detail has
                // loaded and the layout's text before that.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
        }
    }

    /**
     * The parameter shadows the field of the same name; callers pass the field. Posts uid and
     * redbagid and, on sta "1", dismisses the packet dialog if one exists and opens
     * RedPackDetailActivity. Network or parse failures give a null JSON that onNext ignores, and
     * onError is empty, so a failure shows nothing.
     */
    private void getRedPackDetail(String redbagid) {
        // observeOn(Schedulers.io()) before map moves the blocking post off the main thread, and
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        Observable.just(ApiConfig.GET_REDPACK_DETAIL)
                .compose(this.bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {

                    @Override
                    public JSONObject call(String s) {
                        JSONObject jObject = null;
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("redbagid", redbagid);
                            // OkHttpClientManager.post returns the response body as a string; a
                            // failed request or invalid JSON leaves jObject null.
                            jObject = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            if (json != null) {
                                if ("1".equals(json.getString("sta"))) {
                                    if (mRedPacketDialog != null) {
                                        mRedPacketDialog.dismiss();
                                    }
                                    Intent intent = new Intent(FreeOrderDetailActivity.this, RedPackDetailActivity.class);
                                    // Both extras come from the nested "list" object; a missing
                                    // key throws into the catch below and no screen opens.
                                    intent.putExtra("money", json.getJSONObject("list").getString("money"));
                                    // The extra key is "imagsurl" as spelled, which
                                    // RedPackDetailActivity must read under that name.
                                    intent.putExtra("imagsurl", json.getJSONObject("list").getString("businesslogo"));
                                    startActivity(intent);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
    }


    /**
     * Builds the dialog once and reuses it. setCancelable(false) means only the close button
     * dismisses it. Each call refreshes the data and replaces the click listener.
     */
    public void showRedPacketDialog(RedPacketEntity entity) {
        if (mRedPacketDialogView == null) {
            mRedPacketDialogView = View.inflate(this, R.layout.dialog_red_packet, null);
            mRedPacketViewHolder = new RedPacketViewHolder(this, mRedPacketDialogView);
            mRedPacketDialog = new CustomDialog(this, mRedPacketDialogView, R.style.custom_dialog);
            mRedPacketDialog.setCancelable(false);
        }

        // Fills the holder from the entity on every call, so a reused dialog always shows the
        // latest logo and tip.
        mRedPacketViewHolder.setData(entity);
        mRedPacketViewHolder.setOnRedPacketDialogClickListener(new OnRedPacketDialogClickListener() {
            @Override
            public void onCloseClick() {
                handler.removeMessages(0);
                mRedPacketDialog.dismiss();
            }

            @Override
            public void onOpenClick() {
                // Open does not close the dialog or call the server directly; after 2000 ms the
                // handler fetches the packet, and the dialog is dismissed only when that fetch
                // returns sta "1". Each tap restarts the delay, and closing the dialog drops it.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 2000);

            }
        });
        mRedPacketDialog.show();
    }

    private void alertCancleOrderDialog(final OrderMarketBean orderMarketBean) {
        // The negative button has a null listener, so it only closes the dialog; only the positive
        // button calls cancleOrders.
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancleOrders(orderMarketBean);
                    }
                })
                .show();
    }

    //取消订单
    private void cancleOrders(final OrderMarketBean orderMarketBean) {
        // doOnSubscribe shows the loading dialog on the subscribing main thread before the request
        // is moved to the io thread.
        Observable.just(ApiConfig.FREE_CANCLE_ORDERS)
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
                        JSONObject jObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            // The order's id is sent as checkoutid, the same key getOrderDetail
                            // uses.
                            params.put("checkoutid", orderMarketBean.getId());
                            jObject = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // The loading dialog is dismissed on completion, on error and in onNext,
                        // so it closes on every path.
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
                            // Only sta "1" counts as success: it shows a toast, returns RESULT_OK
                            // with an empty intent to the caller and closes this screen; no reply
                            // or any other sta leaves the screen open with a message.
                            if (json != null && "1".equals(json.optString("sta"))) {
                                showToast("取消订单成功");
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showToast("取消订单失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取订单详情
    private void getOrderDetail() {
        // Posts uid and checkoutid and renders the response. It follows the same io-then-main
        // pattern as cancelling, with the loading dialog shown on subscribe and closed on every
        // path. Any exception during rendering is caught by the outer try and leaves the screen
        // partly filled.
        Observable.just(ApiConfig.FREE_ORDER_DETAIL)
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
                        JSONObject jObject = null;
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("checkoutid", orderMarketBean.getId());
                            jObject = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jObject;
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
                    public void onNext(JSONObject json) {

                        try {
                            dismissDialog();
                            if (json != null) {
                                if ("1".equals(json.getString("sta"))) {
                                    // An inner try keeps a missing red-packet key from aborting
                                    // the rest of rendering. Keys are read in order, so a missing
                                    // "tip" leaves tip, redbagstate and redbagid unset, and
                                    // redbagid stays "".
                                    try {
                                        businesslogo = json.getString("businesslogo");
                                        tip = json.getString("tip");
                                        redbagstate = json.getString("redbagstate");
                                        redbagid = json.getString("redbagid");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    String shoppingbag = json.getJSONObject("checkout").getString
                                            ("shoppingbag");
                                    String shoppingbagnum = json.getJSONObject("checkout").getString
                                            ("shoppingbagnum");
                                    String shoppingbagsize = json.getJSONObject("checkout")
                                            .getString("shoppingbagsize");
                                    // Bag cost stays 0 and the bag row stays hidden when
                                    // shoppingbagsize is empty; e.g. shoppingbag "0.5" and
                                    // shoppingbagnum "3" show "购物袋（x3）" and "￥1.50".
                                    float packageMoney = 0;
                                    if (!TextUtils.isEmpty(shoppingbagsize)) {
                                        packageMoney = Float.parseFloat(shoppingbag) * Float
                                                .parseFloat(shoppingbagnum);
                                        rr_package.setVisibility(View.VISIBLE);
                                        tv_package.setText("购物袋（x" + shoppingbagnum + "）");
                                        tv_package_money.setText(String.format("￥%.2f", Float
                                                .parseFloat(shoppingbag) * Float.parseFloat
                                                (shoppingbagnum)));
                                    }
                                    tv_code.setText(json.getJSONObject("checkout").getString
                                            ("settlementno"));
                                    tv_date.setText(json.getJSONObject("checkout").getString
                                            ("time"));
                                    // The shown total is checkout.total plus the bag cost; e.g.
                                    // total "20" with bag cost 1.5 renders "￥21.50".
                                    tv_total_money.setText("￥" + String.format("%.2f", Float
                                            .parseFloat(json.getJSONObject("checkout").getString
                                                    ("total")) + packageMoney));
                                    JSONArray list = json.getJSONObject("checkout").getJSONArray
                                            ("list");
                                    int goodNum = 0;
                                    // One row per item is inflated and appended to ll_orders;
                                    // initView is the only caller shown, so the list is filled
                                    // once.
                                    for (int i = 0; i < list.length(); i++) {
                                        final JSONObject object = list.getJSONObject(i);
                                        final View view = View.inflate(FreeOrderDetailActivity.this,
                                                R.layout.item_market_order_detail, null);
                                        final ImageView iv_icon = (ImageView) view.findViewById(R
                                                .id.iv_icon);
                                        TextView tv_money = (TextView) view.findViewById(R.id
                                                .tv_money);
                                        TextView tv_good_name = (TextView) view.findViewById(R.id
                                                .tv_good_name);
                                        final TextView tv_evaluate = (TextView) view.findViewById
                                                (R.id.tv_evaluate);
                                        // Rows are clickable and show the evaluate label only when
                                        // the status text set in initView is "待评价".
                                        if (tv_state.getText().toString().equals("待评价")) {
                                            tv_evaluate.setVisibility(View.VISIBLE);
                                            // The loop index is copied into a final local so the
                                            // anonymous listener passes this row's position along
                                            // with the order bean.
                                            final int finalI = i;
                                            view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent
                                                            (FreeOrderDetailActivity.this,
                                                                    FreeEvaluateActivity.class);
                                                    intent.putExtra("position", finalI);
                                                    intent.putExtra("data", orderMarketBean);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                        // The goods count sums each item's "number"; a non-integer
                                        // value throws here, stopping the loop with the rows added
                                        // so far.
                                        goodNum += Integer.parseInt(object.getString("number"));
                                        // Glide is given the application context; the placeholder
                                        // and error drawable cover loading and failure, and
                                        // dontAnimate skips the fade-in.
                                        Glide.with(App.getAppContext())
                                                .load("http://" + object.getJSONObject("spnr")
                                                        .getString("sptp"))
                                                .error(R.drawable.dp_defaut_bg)
                                                .placeholder(R.drawable.dp_defaut_bg)
                                                .dontAnimate()
                                                .into(iv_icon);
                                        // Formats as price x quantity, e.g. price "3.50" and
                                        // number "2" give "￥3.50x2".
                                        tv_money.setText(String.format("￥%sx%s",
                                                object.getString("price"),
                                                object.getString("number")));
                                        tv_good_name.setText(object.getJSONObject("spnr")
                                                .getString("spmc"));
                                        ll_orders.addView(view);
                                    }
                                    tv_good_num.setText(String.format(
                                            "商品清单（%s件商品）", String.valueOf(goodNum)));
                                    // The QR code encodes the checkout id at 150 dp converted to
                                    // pixels, in black. It is generated on the main thread inside
                                    // onNext.
                                    Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(json
                                                    .getJSONObject
                                                    ("checkout").getString("id"),
                                            BGAQRCodeUtil.dp2px(FreeOrderDetailActivity.this,
                                                    150),
                                            Color.BLACK
                                    );
                                    // The bitmap is set even when ll_qrcode was hidden in
                                    // initView, so the QR section stays hidden unless the state
                                    // made it visible.
                                    iv_qrcode.setImageBitmap(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
