/*
 * Shows a scanned checkout order fetched by its code and lets staff confirm hand-over of its
 * goods. initView starts getOrderDetail with the qrcode read from the intent. The response fills
 * the header fields, builds one row per good and stores the goods list as the tag of the confirm
 * button. Row checkboxes write their state into those same ScanGoodBean objects, so onClick can
 * read the tag and require every good to be ticked before sureGoodOrder posts the confirmation.
 * Both requests run the HTTP post on an IO thread and update views on the main thread, with a
 * loading dialog shown on subscribe and dismissed on every outcome.
 */
package com.evdevan.makerspace.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.ScanGoodBean;

import java.util.ArrayList;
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

public class BScanFreeOrderDetail extends BaseActivity {

    public static BScanFreeOrderDetail activity;

    private TextView tv_date;
    private TextView tv_code;
    private TextView tv_copy_code;
    private TextView tv_good_num;
    private TextView tv_state;
    private TextView tv_ok_good;
    private TextView tv_total_money;
    private LinearLayout ll_orders;
    /**
     * Checkout code from the intent, sent as checkoutid when loading and as orderid when
     * confirming. The empty default is replaced in initIntent, and getStringExtra returns null if
     * the intent has no "qrcode" extra.
     */
    private String qrcode = "";
    /**
     * Clipboard service obtained in onCreate and used only by the copy button.
     */
    private ClipboardManager cm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_bscan_freeorder_detail);

    }

    @Override
    protected void initIntent() {
        qrcode = getIntent().getStringExtra("qrcode");

    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("订单详情");
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_ok_good = (TextView) findViewById(R.id.tv_ok_good);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);

        // Relies on initIntent having already set qrcode. The load is asynchronous, so the views
        // keep their layout defaults until the response arrives.
        getOrderDetail(qrcode);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Both views route their clicks to this activity's onClick.
        tv_copy_code.setOnClickListener(this);
        tv_ok_good.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy_code:
                // Copies whatever the code view shows, which is empty until getOrderDetail has
                // filled it.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
            case R.id.tv_ok_good:
                // The tag is the goods list set by getOrderDetail and is null before a successful
                // load, in which case the tap does nothing.
                ArrayList<ScanGoodBean> temps = (ArrayList<ScanGoodBean>) tv_ok_good.getTag();
                if (temps != null) {
                    // every listed good must be ticked before the order can be confirmed
                    boolean allChecked = true;
                    // An empty list passes this loop, so an order with no goods is confirmed
                    // straight away.
                    for (int i = 0; i < temps.size(); i++) {
                        if (!temps.get(i).isCheck()) {
                            showToast("请确认所有商品!");
                            allChecked = false;
                            break;
                        }
                    }
                    if (allChecked) {
                        // Sends qrcode as the order id, not a value taken from the response.
                        sureGoodOrder(qrcode);
                    }
                }

                break;
        }
    }

    /**
     * Posts uid and the given id as orderid to the confirm endpoint. On sta "1" it hides the
     * confirm button and marks the code as used. Any other reply, a null result from a failed
     * request, or an error only closes the dialog, with no message.
     */
    private void sureGoodOrder(final String id) {
        Observable.just(ApiConfig.FREE_CART_SUREGOOD)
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
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("orderid", id);
                            // Any network or JSON failure is caught here and becomes a null item
                            // rather than an onError call.
                            String result = OkHttpClientManager.post(s, map);
                            jsonObject = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // dismissDialog also runs in onNext and onError, so the dialog closes
                        // after success, failure or completion alike.
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject s) {
                        try {
                            dismissDialog();
                            if (s != null && "1".equals(s.getString("sta"))) {
                                tv_ok_good.setVisibility(View.GONE);
                                tv_state.setText("二维码已使用");
                                showToast("确认成功！");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Loads the checkout by uid, checkout id and shop id and renders it. Only a reply with sta "1"
     * changes the screen.
     */
    private void getOrderDetail(final String id) {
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
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("checkoutid", id);
                            params.put("shopid", preferenceConfig.getShopId());
                            String result = OkHttpClientManager.post(s, params);
                            jsonObject = new JSONObject(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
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
                    public void onNext(JSONObject s) {
                        try {
                            dismissDialog();
                            // All fields come from the "checkout" object. A missing key or bad
                            // number throws into the catch below and leaves the screen partly
                            // filled.
                            if (s != null && "1".equals(s.getString("sta"))) {
                                tv_code.setText(s.getJSONObject("checkout").getString("settlementno"));
                                tv_date.setText(s.getJSONObject("checkout").getString("time"));
                                String usestate = s.getJSONObject("checkout").getString("usestate");
                                String state = s.getJSONObject("checkout").getString("state");
                                // Only state "2" is handled. With usestate "2" the code is used
                                // and the confirm button is hidden; with usestate "-1" the order
                                // is paid and the button is shown. Any other pair leaves the
                                // status text and button as the layout defines them.
                                if ("2".equals(state) && "2".equals(usestate)) {
                                    tv_state.setText("二维码已使用");
                                    tv_ok_good.setVisibility(View.GONE);
                                }
                                if ("2".equals(state) && "-1".equals(usestate)) {
                                    tv_state.setText("已支付");
                                    tv_ok_good.setVisibility(View.VISIBLE);
                                }
                                tv_total_money.setText("￥" + s.getJSONObject("checkout").getString("total"));
                                JSONArray array = s.getJSONObject("checkout").getJSONArray("list");
                                int goodnum = 0;
                                ArrayList<ScanGoodBean> temps = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    ScanGoodBean scanGoodBean = new ScanGoodBean();
                                    scanGoodBean.setSptm(jsonObject.getJSONObject("spnr").getString("sptm"));
                                    scanGoodBean.setNumber(jsonObject.getString("number"));
                                    scanGoodBean.setSptp("http://" + jsonObject.getJSONObject("spnr").getString("sptp"));
                                    scanGoodBean.setPrice(jsonObject.getString("price"));
                                    scanGoodBean.setSpmc(jsonObject.getJSONObject("spnr").getString("spmc"));
                                    temps.add(scanGoodBean);
                                }
                                // Stored before the rows are built, so onClick sees the same bean
                                // instances that the checkboxes update.
                                tv_ok_good.setTag(temps);
                                for (int i = 0; i < temps.size(); i++) {
                                    final ScanGoodBean scanGoodBean = temps.get(i);
                                    View view = View.inflate(BScanFreeOrderDetail.this, R.layout.item_bfreeorder_detail, null);
                                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                                    // Checkboxes appear only for a paid, unused order, which is
                                    // the same case in which the confirm button is made visible.
                                    if ("2".equals(state) && "-1".equals(usestate)) {
                                        CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
                                        cb_select.setVisibility(View.VISIBLE);
                                        cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                // Writes into the bean held in the tag list, which
                                                // is how onClick learns which goods are ticked.
                                                scanGoodBean.setCheck(isChecked);
                                            }
                                        });
                                    }
                                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                                    TextView tv_onecode = (TextView) view.findViewById(R.id.tv_onecode);
                                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                                    tv_onecode.setText(scanGoodBean.getSptm());
                                    // Sums quantities, not rows. Items with numbers "2" and "3"
                                    // give goodnum 5, and the header reads 商品清单（5件商品）. A
                                    // non-integer number throws and stops the loop before the
                                    // header is set.
                                    goodnum += Integer.parseInt(scanGoodBean.getNumber());
                                    // Uses the same default drawable while loading and on failure.
                                    Glide.with(App.getAppContext()).load(scanGoodBean.getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_icon);
                                    // Shows price and quantity as text: price "9.90" with number
                                    // "2" displays as ￥9.90x2.
                                    tv_money.setText(String.format("￥%sx%s", scanGoodBean.getPrice(), scanGoodBean.getNumber()));
                                    tv_good_name.setText(scanGoodBean.getSpmc());
                                    ll_orders.addView(view);
                                }
                                tv_good_num.setText("商品清单（" + String.valueOf(goodnum) + "件商品）");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
