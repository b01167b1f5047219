/*
 * Refund request screen for an order passed in through the intent as a HomeOrderInfoBean plus a
 * raw JSON string "data". That string carries the order list, the refund reasons and an
 * explanatory message. initView renders the goods according to the order type and shows the
 * maximum refund amount. The reason is picked in a bottom dialog filled from data. Submitting
 * requires a reason, then shows data's explain text in a confirmation dialog whose OK button posts
 * the request on an IO thread; a successful reply closes the activity.
 */
package com.evdevan.makerspace.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.BackMoneyAdapter;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.BackMoneyBean;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;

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

/**
 * 申请退款
 */
public class BackMoneyActivity extends BaseActivity {

    private RelativeLayout rr_backreason;
    private EditText et_backmoney_info;
    private TextView tv_submit;
    private TextView tv_backmoney;
    private TextView tv_backmoney_hint;
    /**
     * Supplies the order type, the goods JSON for type "2", and the order id sent with the
     * request.
     */
    private HomeOrderInfoBean homeOrderInfoBean;
    private LinearLayout ll_orders;
    private TextView tv_good_num;
    /**
     * Raw JSON from the intent. It is parsed again on each use in initView, onClick and
     * alertBackMoneyPop rather than kept as an object.
     */
    private String data;
    /**
     * Holds the chosen reason. Only the close button of the reason dialog writes to it, and
     * submitting is refused while it is empty.
     */
    private TextView tv_backmoney_reason;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backmoney);
    }

    @Override
    protected void initIntent() {
        homeOrderInfoBean = (HomeOrderInfoBean) getIntent().getSerializableExtra("homeOrderInfoBean");
        data = getIntent().getStringExtra("data");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("申请退款");
        rr_backreason = (RelativeLayout) findViewById(R.id.rr_backreason);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        et_backmoney_info = (EditText) findViewById(R.id.et_backmoney_info);
        tv_backmoney = (TextView) findViewById(R.id.tv_backmoney);
        tv_backmoney_hint = (TextView) findViewById(R.id.tv_backmoney_hint);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_backmoney_reason = (TextView) findViewById(R.id.tv_backmoney_reason);

        try {
            // Type "3" renders one group item from data.list.content, and type "2" renders every
            // entry of the bean's json1 "detail" array. Any other type adds no rows and leaves the
            // goods count untouched.
            if ("3".equals(homeOrderInfoBean.getType())) {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject list = jsonObject.getJSONObject("list");
                JSONObject content = list.getJSONObject("content");
                View view = View.inflate(this, R.layout.item_market_order_detail, null);
                ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                try {
                    String image = content.getString("image");
                    Glide.with(App.getAppContext()).load("http://" + image.split(",")[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tv_money.setText(String.format("￥%sx%s", content.getString("groupprice"), list.getString("number")));
                tv_good_name.setText(content.getString("groupname"));
                ll_orders.addView(view);
                // The count is the list's number field as given, not a sum.
                tv_good_num.setText("商品清单（" + list.getString("number") + "件商品）");
            } else if ("2".equals(homeOrderInfoBean.getType())) {
                JSONObject jsonObject = new JSONObject(homeOrderInfoBean.getJson1());
                JSONArray array = jsonObject.getJSONArray("detail");
                int goodnum = 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    View view = View.inflate(this, R.layout.item_market_order_detail, null);
                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                    // Sums quantities across entries: numbers "1" and "4" give 5 goods. A
                    // non-integer throws and ends the whole type block.
                    goodnum += Integer.parseInt(item.getString("number"));
                    Glide.with(App.getAppContext()).load("http://" + item.getString("sptp")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_icon);
                    tv_money.setText(String.format("￥%sx%s", item.getString("price"), item.getString("number")));
                    tv_good_name.setText(item.getString("spmc"));
                    ll_orders.addView(view);
                }
                tv_good_num.setText("商品清单（" + goodnum + "件商品）");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept separate from the block above, so the amount is shown even if rendering the goods
        // failed.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject list = jsonObject.getJSONObject("list");
            String location = list.getString("location");
            String deliveryfee = list.getString("deliveryfee");
            String money = list.getString("money");
            // A non-empty location means delivery applies, so the fee is subtracted: money "25.00"
            // with deliveryfee "5" shows 20.00. Without a location the full money is shown. Values
            // are parsed as float and printed with two decimals, and a non-numeric value throws
            // and leaves both views unset.
            if (!TextUtils.isEmpty(location)) {
                tv_backmoney.setText(String.format("退款金额  ￥%s", String.format("%.2f", Float.parseFloat(money) - Float.parseFloat(deliveryfee))));
                tv_backmoney_hint.setText(String.format("最多%s，不包含邮费。", String.format("%.2f", Float.parseFloat(money) - Float.parseFloat(deliveryfee))));
            } else {
                tv_backmoney.setText(String.format("退款金额  ￥%s", String.format("%.2f", Float.parseFloat(money))));
                tv_backmoney_hint.setText(String.format("最多%s，不包含邮费。", String.format("%.2f", Float.parseFloat(money))));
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
        rr_backreason.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rr_backreason:
                alertBackMoneyPop();
                break;
            case R.id.tv_submit:
                // The reason text is only filled by closing the reason dialog, so this blocks a
                // submit until a reason is picked.
                if (TextUtils.isEmpty(tv_backmoney_reason.getText().toString())) {
                    showToast("退款原因不能为空！");
                    return;
                }
                // Falls back to an empty message if data lacks "explain" or does not parse.
                String messsage = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    messsage = jsonObject.getString("explain");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new AlertDialog.Builder(this).setTitle("温馨揭示")//设置对话框标题

                        .setMessage(messsage)//设置显示的内容

                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮

                            @Override

                            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

                                // The request is sent only from the OK button. The cancel button
                                // has no listener and only closes the dialog.
                                submitBackMoney();

                            }

                        }).setNegativeButton("取消", null).show();//在按键响应事件中显示此对话框
                break;
        }
    }

    /**
     * Posts the reason and free-text explanation together with uid, order id and order type. On
     * sta "1" it toasts and finishes the activity; otherwise it shows the server's err text.
     */
    private void submitBackMoney() {
        final Map<String, String> map = new HashMap<String, String>();
        // Read on the main thread before the chain starts. The IO-thread map below adds the
        // remaining keys to this same map.
        map.put("reason", tv_backmoney_reason.getText().toString());
        map.put("explain", et_backmoney_info.getText().toString());
        Observable.just(ApiConfig.SUBMIT_BACKMONEY_MONEY)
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
                            map.put("uid", preferenceConfig.getUid());
                            map.put("orderid", homeOrderInfoBean.getOrderid());
                            map.put("type", homeOrderInfoBean.getType());
                            // A network or JSON failure is caught and yields null instead of
                            // reaching onError.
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
                                showToast("申请退款成功！");
                                BackMoneyActivity.this.finish();
                            } else if (s == null) {
                                // A null reply means the request or its parsing failed.
                                showToast("申请退款失败！");
                            } else {
                                showToast(s.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds a new reason dialog on each tap, filled with the dmnr field of every entry in data's
     * reason array. If that array is missing or unreadable, the list is shown empty.
     */
    private void alertBackMoneyPop() {
        final Dialog dialog = new Dialog(this, R.style.quick_option_dialog);
        dialog.setContentView(R.layout.pop_backmoney);
        RecyclerView rv_backmoney_reason = (RecyclerView) dialog.findViewById(R.id.rv_backmoney_reason);
        final TextView tv_close = (TextView) dialog.findViewById(R.id.tv_close);
        rv_backmoney_reason.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<BackMoneyBean> temps = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray reason = jsonObject.getJSONArray("reason");
            for (int i = 0; i < reason.length(); i++) {
                JSONObject item = reason.getJSONObject(i);
                BackMoneyBean backMoneyBean = new BackMoneyBean();
                backMoneyBean.setReason(item.getString("dmnr"));
                temps.add(backMoneyBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final BackMoneyAdapter backMoneyAdapter = new BackMoneyAdapter(this, temps);
        rv_backmoney_reason.setAdapter(backMoneyAdapter);
        // The window is resized after show: pinned to the bottom, as wide as the activity's
        // display, with its height wrapped to content.
        dialog.show();
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = display.getWidth();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Copies whatever the adapter reports as the chosen reason into the reason text
                // that onClick checks before submitting.
                tv_backmoney_reason.setText(backMoneyAdapter.getReason());
            }
        });
    }
}
