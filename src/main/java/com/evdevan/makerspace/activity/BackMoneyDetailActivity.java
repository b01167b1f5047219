/*
 * Shows the details of a refund request from JSON text passed in the launching Intent, and offers
 * a button that asks the server for data to change that request. initIntent reads the extras, and
 * initView (which needs data already set) parses the JSON into fixed labels plus one inflated row
 * per ordered item, with the row layout chosen by the order type. Clicking the change button posts
 * the order id, type and user id on an IO thread. When the reply reports success, it opens
 * BackMoneyActivity with the reply and the same order bean.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.evdevan.makerspace.vo.HomeOrderInfoBean;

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
 * 退款详情页
 */

public class BackMoneyDetailActivity extends BaseActivity {

    /**
     * Raw JSON text of the refund; initView reads "refund", "reminder", "tips", "time" and "list"
     * from it.
     */
    private String data;
    private TextView tv_good_num;
    private TextView tv_change;
    private TextView tv_backmoney_reason;
    private TextView tv_backmoney_all;
    private TextView tv_backmoney_time;
    private TextView tv_backmoney_code;
    private TextView tv_info1;
    private TextView tv_info2;
    private TextView tv_info3;
    private TextView tv_end_time;
    /**
     * Launch source flag; the value "b" hides the change button.
     */
    private String from;
    private TextView tv_backtip;
    private RelativeLayout rr_backreason;
    private LinearLayout ll_backinfo;
    private LinearLayout ll_orders;
    /**
     * Order passed as a Serializable extra; it supplies the type here and the order id and type
     * that toBackMoney sends.
     */
    private HomeOrderInfoBean homeOrderInfoBean;
    private TextView tv_back_info;
    /**
     * Order type that decides how "list.content" is parsed: "3" reads it as one object and "2" as
     * an array; any other value adds no item rows.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backmoney_detail);
    }

    @Override
    protected void initIntent() {
        data = getIntent().getStringExtra("data");
        from = getIntent().getStringExtra("from");
        type = getIntent().getStringExtra("type");
        homeOrderInfoBean = (HomeOrderInfoBean) getIntent().getSerializableExtra("homeOrderInfoBean");
        // The bean's type overrides any "type" extra, so the extra only counts when no bean is
        // passed.
        if(homeOrderInfoBean!=null){
            type = homeOrderInfoBean.getType();
        }
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("退款详情");
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_change = (TextView) findViewById(R.id.tv_change);
        // Hidden before any parsing, so it stays hidden whatever the JSON holds.
        if("b".equals(from)){
            tv_change.setVisibility(View.GONE);
        }
        tv_backmoney_reason = (TextView) findViewById(R.id.tv_backmoney_reason);
        tv_backmoney_all = (TextView) findViewById(R.id.tv_backmoney_all);
        tv_backmoney_time = (TextView) findViewById(R.id.tv_backmoney_time);
        tv_backmoney_code = (TextView) findViewById(R.id.tv_backmoney_code);
        tv_info1 = (TextView) findViewById(R.id.tv_info1);
        tv_info2 = (TextView) findViewById(R.id.tv_info2);
        tv_info3 = (TextView) findViewById(R.id.tv_info3);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_backtip = (TextView) findViewById(R.id.tv_backtip);
        rr_backreason = (RelativeLayout) findViewById(R.id.rr_backreason);
        ll_backinfo = (LinearLayout) findViewById(R.id.ll_backinfo);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        tv_back_info = (TextView) findViewById(R.id.tv_back_info);
        // Outer try: a missing key or null data stops the filling at that point; labels set
        // earlier keep their text and the rest keep their layout defaults.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject refund = jsonObject.getJSONObject("refund");
            tv_backmoney_reason.setText(String.format("退款原因：%s",refund.getString("reason")));
            tv_backmoney_all.setText(String.format("退款金额：￥%s",refund.getString("money")));
            tv_backmoney_time.setText(String.format("申请时间：%s",refund.getString("time")));
            tv_backmoney_code.setText(String.format("退款编号：%s",refund.getString("number")));
            tv_backtip.setText(jsonObject.getString("reminder"));
            // Nested try, so a missing tips or time block does not skip the state handling and
            // item rows below.
            try {
                // "tips" holds three lines separated by semicolons, e.g. "a;b;c" fills the three
                // labels; with fewer than three parts the index throws, is caught here, and the
                // remaining-time line is not set.
                String[] split = jsonObject.getString("tips").split(";");
                tv_info1.setText(split[0]);
                tv_info2.setText(split[1]);
                tv_info3.setText(split[2]);
                JSONObject tip_time = jsonObject.getJSONObject("time");
                // Days, hours and minutes are inserted as text, e.g. 2, 5 and 30 give
                // "还需要2天5时30分".
                tv_end_time.setText(String.format("还需要%s天%s时%s分",tip_time.getString("days"),tip_time.getString("hours"),tip_time.getString("minutes")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // tkstate "3" only hides the change button; "4" also hides the remaining time, reason,
            // refund info and back info blocks; other values leave them all visible.
            if("3".equals(jsonObject.getJSONObject("list").getString("tkstate"))){
                tv_change.setVisibility(View.GONE);
            }else if("4".equals(jsonObject.getJSONObject("list").getString("tkstate"))){
                tv_change.setVisibility(View.GONE);
                tv_end_time.setVisibility(View.GONE);
                rr_backreason.setVisibility(View.GONE);
                ll_backinfo.setVisibility(View.GONE);
                tv_back_info.setVisibility(View.GONE);
            }
            // Separate try, so failing item rows leave the refund labels already set.
            try {
                // Type "3": a single item whose quantity comes from list.number rather than from
                // the content object.
                if ("3".equals(type)) {
                    JSONObject list = jsonObject.getJSONObject("list");
                    JSONObject content = list.getJSONObject("content");
                    View view = View.inflate(this, R.layout.item_market_order_detail, null);
                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                    // A failing image lookup only skips the picture; the price and name are still
                    // set.
                    try {
                        String image = content.getString("image");
                        Glide.with(App.getAppContext()).load("http://" + image.split(",")[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unit price times quantity, e.g. 9.9 and 2 give "￥9.9x2".
                    tv_money.setText(String.format("￥%sx%s", content.getString("groupprice"), list.getString("number")));
                    tv_good_name.setText(content.getString("groupname"));
                    ll_orders.addView(view);
                    tv_good_num.setText(String.format("商品清单（%s件商品）", list.getString("number")));

                } else if ("2".equals(type)) {
                    // Type "2": content is an array of items, each with its own number, price and
                    // "spnr" product block holding image and name.
                    JSONArray jsonArray = jsonObject.getJSONObject("list").getJSONArray("content");
                    int goodNum = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject content = jsonArray.getJSONObject(i);
                        View view = View.inflate(this, R.layout.item_market_order_detail, null);
                        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                        TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                        TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                        // Item counts are summed for the header, e.g. numbers "2" and "3" give 5;
                        // a non-numeric number throws, ending the loop with the rows added so far
                        // and the header left unset.
                        goodNum = goodNum + Integer.parseInt(content.getString("number"));
                        Glide.with(App.getAppContext()).load("http://" + content.getJSONObject("spnr").getString("sptp")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_icon);
                        tv_money.setText(String.format("￥%sx%s", content.getString("price"), content.getString("number")));
                        tv_good_name.setText(content.getJSONObject("spnr").getString("spmc"));
                        ll_orders.addView(view);
                    }
                    // Set after the loop so the count covers every row added.
                    tv_good_num.setText("商品清单（" + String.valueOf(goodNum) + "件商品）");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Only the change button has a listener; onClick routes it to toBackMoney.
        tv_change.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change:
                toBackMoney(homeOrderInfoBean);
                break;
        }
    }

    /**
     * Posts orderid, type and uid to BACK_MONEY; on a reply with sta "1" it opens
     * BackMoneyActivity with the reply JSON and this bean, and any other reply only closes the
     * loading dialog.
     */
    private void toBackMoney(final HomeOrderInfoBean homeOrderInfoBean) {
        // The subscribe happens on the click's main thread, so the loading dialog appears there;
        // the blocking post in map runs on the IO scheduler, and the subscriber runs back on the
        // main thread for the dialog and navigation.
        Observable.just(ApiConfig.BACK_MONEY)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        // Any failure, including a null bean or a non-JSON reply, is caught and
                        // yields null, which onNext ignores.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("orderid", homeOrderInfoBean.getOrderid());
                            map.put("type", homeOrderInfoBean.getType());
                            map.put("uid", preferenceConfig.getUid());
                            String result = OkHttpClientManager.post(url, map);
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            // Also dismissed in onCompleted, which follows onNext on each
                            // successful request.
                            dismissDialog();
                            if (jsonObject != null) {
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    Intent intent = new Intent(BackMoneyDetailActivity.this, BackMoneyActivity.class);
                                    intent.putExtra("data", jsonObject.toString());
                                    intent.putExtra("homeOrderInfoBean", homeOrderInfoBean);
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
