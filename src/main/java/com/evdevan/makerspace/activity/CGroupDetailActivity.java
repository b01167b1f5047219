/*
 * Shows the details of one group-buy order. The order id, status text and unit price arrive as
 * intent extras. getMyGroupDetail, started from initView, posts the token, uid and order id on an
 * io thread, then fills the views on the main thread from the response's list and buying objects.
 * The buying type picks the layout: type 1 shows recipient or pickup details depending on the
 * distribution label, and type 2 shows a tip with an end time and hides the address info. The
 * order number can be copied to the clipboard.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.TextUtils;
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
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CGroupDetailActivity extends BaseActivity {

    private TextView tv_usetime;
    private TextView tv_address;
    private TextView tv_username;
    private TextView tv_phone;
    private TextView tv_type;
    private TextView tv_copy_code;
    private TextView tv_date;
    private TextView tv_code;
    private TextView tv_total_money;
    private TextView tv_good_num;
    private LinearLayout ll_orders;
    private TextView tv_state;
    /**
     * Status text from the intent, shown as is in tv_state; the server response never changes it.
     */
    private String condition;
    /**
     * The android.text clipboard service, fetched in onCreate and used only to copy the order
     * number.
     */
    private ClipboardManager cm;
    private TextView tv_distribution_mode;
    private RelativeLayout rr_ziti;
    private LinearLayout ll_address;
    private TextView tv_delive_address;
    /**
     * Sent as purchase_id and read inside the io-thread map, so initIntent has to set it before
     * the request is subscribed.
     */
    private String purchaseId;
    /**
     * Unit price as a string from the intent; when it is empty, neither the line price nor the
     * total is set.
     */
    private String money;
    private TextView tv_endtime;
    private TextView tv_customer_phone;
    private TextView tv_user_name;
    private LinearLayout ll_tip;
    private LinearLayout ll_address_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgroup_detail);
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    protected void initIntent() {
        purchaseId = getIntent().getStringExtra("orderid");
        condition = getIntent().getStringExtra("condition");
        money = getIntent().getStringExtra("money");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("我的团购");
        ll_address_info = (LinearLayout) findViewById(R.id.ll_address_info);
        tv_distribution_mode = (TextView) findViewById(R.id.tv_distribution_mode);
        tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        rr_ziti = (RelativeLayout) findViewById(R.id.rr_ziti);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);

        tv_delive_address = (TextView) findViewById(R.id.tv_delive_address);
        tv_usetime = (TextView) findViewById(R.id.tv_usetime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);

        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_type = (TextView) findViewById(R.id.tv_type);

        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_code = (TextView) findViewById(R.id.tv_code);

        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);

        tv_state = (TextView) findViewById(R.id.tv_state);

        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);

        // The request starts during view setup, after every view field it writes to has been
        // looked up above.
        getMyGroupDetail();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_copy_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_copy_code:
                // Copies whatever tv_code shows, which is the purchaseno from the last successful
                // response; before any response, nothing has been set by this code.
                cm.setText(tv_code.getText());
                showToast("复制订单号成功");
                break;
        }
    }

    private void getMyGroupDetail() {
        Observable.just(ApiConfig.MY_GROUP_DETAIL).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject json = null;
                try {
                    // The token and uid are read from preferenceConfig when the io thread runs,
                    // not when the screen was opened.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("tok", preferenceConfig.getToken());
                    params.put("uid", preferenceConfig.getUid());
                    params.put("purchase_id", purchaseId);
                    String str = OkHttpClientManager.post(url, params);
                    // A failure in the post or the JSON parse is caught and yields null, which
                    // onNext tests, so onError is not reached for these failures.
                    json = new JSONObject(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    // Dismissed first, so the load dialog closes for any status once a response
                    // value arrives.
                    dismissDialog();
                    if (json == null) {
                        showToast("加载失败，请稍后重试");
                        return;
                    }
                    if (json != null && "1".equals(json.getString("sta"))) {
                        tv_good_num.setText("商品清单（" + json.getJSONObject("list").getString("number") + "）");
                        // Each successful response inflates and appends one item row for the group
                        // product.
                        View view = View.inflate(CGroupDetailActivity.this, R.layout.item_market_order_detail, null);
                        ll_orders.addView(view);
                        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                        TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);

                        JSONObject buying = json.getJSONObject("buying");
                        JSONObject list = json.getJSONObject("list");
                        tv_good_name.setText(buying.getString("groupname"));
                        if (!TextUtils.isEmpty(money)) {
                            tv_money.setText("￥" + money + "x" + list.getString("number"));
                        }
                        tv_state.setText(condition);
                        if (!TextUtils.isEmpty(money)) {
                            // Total = unit price × quantity + shoppingbag, formatted to two
                            // decimals. For example, money "12.5", number "3" and shoppingbag "1"
                            // give 12.5 × 3 + 1 = 38.5, shown as ￥38.50. A non-numeric value
                            // throws, and the outer catch then skips every later view update.
                            tv_total_money.setText("￥" + String.format("%.2f", Float.parseFloat(money) * Integer.parseInt(list.getString("number")) + Float.parseFloat(list.getString("shoppingbag"))));
                        }
                        tv_code.setText(list.getString("purchaseno"));
                        tv_date.setText(list.getString("time"));

                        tv_type.setText("团购");

                        // Type 1 is the delivery or pickup layout. The recipient block starts out
                        // visible only when name and tel are both non-empty, and the distribution
                        // label can then swap it for rr_ziti.
                        if ("1".equals(buying.getString("type"))){
                            ll_tip.setVisibility(View.GONE);
                            ll_address.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(list.getString("name")) && !TextUtils.isEmpty(list.getString("tel"))){
                                tv_username.setText(list.getString("name"));
                                tv_phone.setText(list.getString("tel"));
                                tv_address.setText(list.getString("location"));
                            }else {
                                ll_address.setVisibility(View.GONE);
                            }
                            // For this label, rr_ziti shows the place b_place, the time window and
                            // the account's nickname and mobile.
                            if ("上门自提".equals(list.getString("distributiontype"))) {
                                if ("1".equals(buying.getString("type"))){
                                    rr_ziti.setVisibility(View.VISIBLE);
                                    ll_address.setVisibility(View.GONE);
                                    tv_delive_address.setText(json.getJSONObject("list").getString("b_place"));
                                    tv_usetime.setText(json.getJSONObject("list").getString("timearea"));
                                    tv_distribution_mode.setText(json.getJSONObject("list").getString("distributiontype"));

                                    tv_user_name.setText(json.getJSONObject("list").getString("nickname"));
                                    tv_customer_phone.setText(json.getJSONObject("list").getString("mobile"));
                                    tv_delive_address.setText(json.getJSONObject("list").getString("b_place"));
                                    tv_usetime.setText(json.getJSONObject("list").getString("timearea"));
                                }

                            } else if ("商家自送".equals(list.getString("distributiontype"))) {
                                    if ("1".equals(buying.getString("type"))){
                                        rr_ziti.setVisibility(View.VISIBLE);
                                        ll_address.setVisibility(View.GONE);
                                        tv_delive_address.setText(json.getJSONObject("list").getString("b_place"));
                                        tv_usetime.setText(json.getJSONObject("list").getString("timearea"));
                                        tv_distribution_mode.setText(json.getJSONObject("list").getString("distributiontype"));
                                        tv_user_name.setText(json.getJSONObject("list").getString("name"));
                                        tv_customer_phone.setText(json.getJSONObject("list").getString("tel"));
                                        tv_delive_address.setText(json.getJSONObject("list").getString("location"));
                                        tv_usetime.setText(json.getJSONObject("list").getString("timearea"));
                                    }
                            }else {
                                    rr_ziti.setVisibility(View.GONE);
                                    ll_address.setVisibility(View.GONE);
                                    ll_address_info.setVisibility(View.GONE);
                                }
                        }else if ("2".equals(buying.getString("type"))){
                            ll_tip.setVisibility(View.VISIBLE);
                            tv_endtime.setText(buying.getString("endtime"));
                            ll_address_info.setVisibility(View.GONE);
                        }


                        try {
                            String[] split = buying.getString("image").split(",");
                            Glide.with(App.getAppContext()).load("http://" + split[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_icon);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
