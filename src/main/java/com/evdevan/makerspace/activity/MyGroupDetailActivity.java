/*
 * Shows one group-purchase order: it fetches the order's details, redeem codes and deal data,
 * fills the screen, and lets the user confirm receipt of goods. initIntent stores the order id
 * that both server calls send as purchase_id. initView binds every view and then starts the detail
 * request, whose result also hangs data on view tags: the phone number, deal id, rating row data
 * and receipt state. onClick later reads those tags to dial, open the deal, open the rating screen
 * or run the receipt confirmation. Network work runs on the RxJava io scheduler, and the views are
 * updated on the main thread.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Receives clicks through onClick, because initLisener registers the activity itself as the
 * listener on four views.
 */
public class MyGroupDetailActivity extends BaseActivity {
    private TextView tv_allmoney, tv_desc, tv_dingdantime, tv_get_address, tv_group_money;
    private TextView tv_group_name, tv_group_phone, tv_dingdanhao, tv_bussness_name;
    private TextView tv_address, tv_num, tv_men_price, tv_youxiaoqi, tv_get_person_name, tv_tui_money, tv_leixing, tv_pingjia;
    private ImageView iv_call, iv_icon;
    private LinearLayout ll_code, ll_get_address, ll_get_person_name;
    private RelativeLayout rr_detail, rr_pingjia;
    private Button bt_querensouhuo;
    private RatingBar rb_fen;
    /**
     * Read from the "orderid" extra and sent unchanged as purchase_id by both getMyGroupDetail and
     * takeGoods; it stays null if the extra is absent.
     */
    private String purchaseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group_detail);
    }

    @Override
    protected void initIntent() {
        Intent intent = getIntent();
        purchaseId = intent.getStringExtra("orderid");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("我的团购");
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);
        bt_querensouhuo = (Button) findViewById(R.id.bt_querensouhuo);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_group_money = (TextView) findViewById(R.id.tv_group_money);
        tv_men_price = (TextView) findViewById(R.id.tv_men_price);
        tv_tui_money = (TextView) findViewById(R.id.tv_tui_money);
        tv_youxiaoqi = (TextView) findViewById(R.id.tv_youxiaoqi);
        tv_bussness_name = (TextView) findViewById(R.id.tv_bussness_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_dingdanhao = (TextView) findViewById(R.id.tv_dingdanhao);
        tv_dingdantime = (TextView) findViewById(R.id.tv_dingdantime);
        tv_group_phone = (TextView) findViewById(R.id.tv_group_phone);
        tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
        tv_num = (TextView) findViewById(R.id.tv_num);
        iv_call = (ImageView) findViewById(R.id.iv_call);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        rr_detail = (RelativeLayout) findViewById(R.id.rr_detail);
        rb_fen = (RatingBar) findViewById(R.id.rb_fen);
        iv_icon = (ImageView) findViewById(R.id.iv_picture);
        tv_leixing = (TextView) findViewById(R.id.tv_leixing);
        tv_get_person_name = (TextView) findViewById(R.id.tv_get_person_name);
        tv_get_address = (TextView) findViewById(R.id.tv_get_address);
        tv_pingjia = (TextView) findViewById(R.id.tv_pingjia);
        ll_get_address = (LinearLayout) findViewById(R.id.ll_get_address);
        ll_get_person_name = (LinearLayout) findViewById(R.id.ll_get_person_name);
        rr_pingjia = (RelativeLayout) findViewById(R.id.rr_pingjia);
        // The request starts only after every findViewById above, because its subscriber writes
        // into all of these fields.
        getMyGroupDetail();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        iv_call.setOnClickListener(this);
        rr_detail.setOnClickListener(this);
        rr_pingjia.setOnClickListener(this);
        bt_querensouhuo.setOnClickListener(this);
    }


    /**
     * Loads the order detail and renders it; on any failure the screen is left as laid out and
     * only the loading dialog is dismissed.
     */
    private void getMyGroupDetail() {
        // Observable.just emits the URL on the subscribing thread; observeOn(io) then moves the
        // blocking post and parse off the main thread, and the second observeOn brings the result
        // back for view updates.
        Observable.just(ApiConfig.MY_GROUP_DETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Stays null when the post or JSON parse throws, and the subscriber's null
                        // check then skips all rendering.
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            params.put("purchase_id", purchaseId);
                            String json = OkHttpClientManager.post(s, params);
                            jsonObject = new JSONObject(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // Only a "sta" of "1" renders anything; any other value, or a missing
                            // key caught below, leaves the screen empty apart from the dismissed
                            // dialog.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                JSONArray json_code = jsonObject.getJSONArray("code");
                                // Each entry in "code" becomes one inflated row appended to
                                // ll_code, so an empty array shows no codes and rows are added
                                // rather than replaced.
                                for (int i = 0; i < json_code.length(); i++) {
                                    JSONObject json = json_code.getJSONObject(i);
                                    View view = View.inflate(MyGroupDetailActivity.this, R.layout.item_group_code, null);
                                    // Row views get ids 0, 1, 2 and so on in array order.
                                    view.setId(i);
                                    ll_code.addView(view);
                                    TextView tv_code = (TextView) view.findViewById(R.id.tv_code);
                                    TextView tv_staus = (TextView) view.findViewById(R.id.tv_staus);
                                    tv_code.setText(String.format("券码 %s", json.getString("code")));
                                    String usestate = json.getString("usestate");
                                    // Usestate 0 to 3 map to unused, used, expired and refunded;
                                    // any other value leaves the status text as the layout
                                    // provides it.
                                    if ("0".equals(usestate)) {
                                        tv_staus.setText("未使用");
                                    } else if ("1".equals(usestate)) {
                                        tv_staus.setText("已使用");
                                    } else if ("2".equals(usestate)) {
                                        tv_staus.setText("已过期");
                                    } else if ("3".equals(usestate)) {
                                        tv_staus.setText("已退款");
                                    }
                                }
                                // The order fields live under "list" and the deal fields under
                                // "buying"; a missing key in either throws and aborts the rest of
                                // the rendering through the outer catch.
                                JSONObject json_list = jsonObject.getJSONObject("list");

                                tv_desc.setText("");
                                tv_get_person_name.setText(json_list.getString("name"));
                                // pjstate is the rating state: "1" shows as rated, and every other
                                // value shows the prompt to rate.
                                String oppstate = json_list.getString("pjstate");
                                if ("1".equals(oppstate)) {
                                    tv_pingjia.setText("已评价");
                                } else {
                                    tv_pingjia.setText("去评价");
                                }

                                tv_bussness_name.setText(json_list.getString("b_abbreviation"));
                                String b_tel = json_list.getString("b_tel");
                                iv_call.setTag(b_tel);
                                tv_address.setText(json_list.getString("b_place"));
                                String usestate = json_list.getString("usestate");
                                String state = json_list.getString("state");
                                tv_dingdanhao.setText(json_list.getString("purchaseno"));
                                tv_dingdantime.setText(json_list.getString("time"));
                                tv_num.setText(json_list.getString("number"));
                                tv_group_phone.setText(json_list.getString("mobile"));
                                // This tag is read by onClick to open the deal page, and it stays
                                // null until this line runs.
                                rr_detail.setTag(json_list.getString("buying_id"));

                                // The rating row gets the list object as its tag only when
                                // usestate is "4" and pjstate is "2"; onClick reads the id,
                                // buying_id and user_id fields from it.
                                if ("4".equals(usestate) && "2".equals(oppstate)) {
                                    rr_pingjia.setVisibility(View.VISIBLE);
                                    rr_pingjia.setTag(json_list);
                                }

                                // For an already rated order the row is shown but no tag is set
                                // here, so a tap reaches the catch in onClick with a null list and
                                // opens nothing.
                                if ("1".equals(oppstate)) {
                                    rr_pingjia.setVisibility(View.VISIBLE);
                                }

                                // A missing or non-numeric assessment is caught here, so the rest
                                // of the page still renders; for example "4.5" sets 4.5 stars.
                                try {
                                    String pingjia_num = json_list.getString("assessment");
                                    rb_fen.setRating(Float.parseFloat(pingjia_num));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // For example a total of "88" is shown as ￥88元.
                                tv_allmoney.setText(String.format("￥%s元", json_list.getString("total")));
                                JSONObject json_buying = jsonObject.getJSONObject("buying");
                                String business_uid = json_buying.getString("business_uid");
                                String b_abbreviation = json_list.getString("b_abbreviation");
                                try {
                                    String image = json_buying.getString("image");
                                    String[] split = image.split(",");
                                    Glide.with(App.getAppContext()).load("http://" + split[0])
                                            .error(R.drawable.defaut_bg)
                                            .placeholder(R.drawable.defaut_bg)
                                            .into(iv_icon);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // refund "1" shows refundable at any time and "2" shows no
                                // refunds; other values leave the text untouched.
                                String refund = json_buying.getString("refund");
                                if ("1".equals(refund)) {
                                    tv_tui_money.setText("随时退");
                                } else if ("2".equals(refund)) {
                                    tv_tui_money.setText("不支持退款");
                                }
                                tv_group_name.setText(json_buying.getString("groupname"));
                                tv_youxiaoqi.setText(String.format("有效日期: %s", json_buying.getString("endtime")));
                                tv_group_money.setText(String.format("￥%s", json_buying.getString("groupprice")));
                                tv_men_price.setText(String.format("门市价:%s", json_buying.getString("retailprice")));
                                // applystate is used below to keep the receipt button disabled
                                // when it is "1", "2" or "3".
                                String garrystate = json_list.getString("applystate");
                                bt_querensouhuo.setTag(json_buying.getString("business_uid"));
                                // After this line the button's tag holds usestate, which onClick
                                // compares with "3" before offering confirmation.
                                bt_querensouhuo.setTag(usestate);

                                // Type "1" is goods and shows the pickup name and address rows;
                                // type "2" is a service and hides them with the button; any other
                                // type leaves them as laid out.
                                if ("1".equals(json_buying.getString("type"))) {
                                    //商品
                                    tv_leixing.setText("商品类");
                                    ll_get_address.setVisibility(View.VISIBLE);
                                    ll_get_person_name.setVisibility(View.VISIBLE);
                                    tv_get_address.setText(json_list.getString("location"));
                                    // Button state for goods: state "1" is grey and disabled;
                                    // state "2" with applystate "1", "2" or "3" is disabled;
                                    // otherwise under state "2", usestate "3" is themed and
                                    // enabled; all other combinations are grey and disabled.
                                    if ("1".equals(state)) {
                                        bt_querensouhuo.setBackgroundResource(R.drawable.bt_logingrey_bg);
                                        bt_querensouhuo.setText("确认收货");
                                        bt_querensouhuo.setEnabled(false);
                                    } else if ("2".equals(state)) {
                                        if ("2".equals(garrystate) || "3".equals(garrystate)) {
                                            bt_querensouhuo.setEnabled(false);
                                            bt_querensouhuo.setBackgroundResource(R.drawable.bt_logingrey_bg);
                                        } else if ("1".equals(garrystate)) {
                                            bt_querensouhuo.setEnabled(false);
                                            bt_querensouhuo.setBackgroundResource(R.drawable.bt_logingrey_bg);
                                        } else if ("-1".equals(usestate) || "3".equals(usestate)) {
                                            if ("3".equals(usestate)) {
                                                bt_querensouhuo.setBackgroundResource(R.drawable.button_bg_theme);
                                                bt_querensouhuo.setText("确认收货");
                                                bt_querensouhuo.setEnabled(true);
                                            } else {
                                                bt_querensouhuo.setBackgroundResource(R.drawable.bt_logingrey_bg);
                                                bt_querensouhuo.setText("确认收货");
                                                bt_querensouhuo.setEnabled(false);
                                            }

                                        } else {
                                            bt_querensouhuo.setBackgroundResource(R.drawable.bt_logingrey_bg);
                                            bt_querensouhuo.setText("确认收货");
                                            bt_querensouhuo.setEnabled(false);
                                        }
                                    } else {
                                        bt_querensouhuo.setBackgroundResource(R.drawable.bt_logingrey_bg);
                                        bt_querensouhuo.setText("确认收货");
                                        bt_querensouhuo.setEnabled(false);
                                    }
                                } else if ("2".equals(json_buying.getString("type"))) {//服务类
                                    // Service orders have no receipt step, so the button is both
                                    // disabled and removed from the layout.
                                    tv_leixing.setText("服务类");
                                    ll_get_address.setVisibility(View.GONE);
                                    ll_get_person_name.setVisibility(View.GONE);
                                    bt_querensouhuo.setEnabled(false);
                                    bt_querensouhuo.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Both the error and completion callbacks dismiss the loading dialog, so
                        // it closes on every terminal path along with the dismissal in onNext.
                        dismissDialog();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each case reads data that getMyGroupDetail stored on a view tag, so taps before the
        // detail loads find no data there.
        switch (v.getId()) {
            case R.id.iv_call:
                String b_tel = (String) iv_call.getTag();
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed
                // without the user.
                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                phoneIntent.setData(Uri.parse("tel:" + b_tel));
                startActivity(phoneIntent);
                break;
            case R.id.rr_detail:
                // Guards against taps before the detail response has set the tag.
                String buying_id = (String) rr_detail.getTag();
                if (buying_id != null) {
                    Intent intent = new Intent(MyGroupDetailActivity.this, GroupDetailActivity.class);
                    intent.putExtra("orderid", buying_id);
                    startActivity(intent);
                }
                break;
            case R.id.rr_pingjia:
                try {
                    // A null tag, set when the row was never armed or after a returned rating,
                    // makes getString throw, and the catch swallows it.
                    JSONObject list = (JSONObject) rr_pingjia.getTag();
                    String oppstate = list.getString("pjstate");
                    if (oppstate != null && "1".equals(oppstate)) {
                    } else {
                        Intent i = new Intent(MyGroupDetailActivity.this, GroupEvaluateAct.class);
                        i.putExtra("orderid", list.getString("id"));
                        i.putExtra("buying_id", list.getString("buying_id"));
                        i.putExtra("user_id", list.getString("user_id"));
                        // Request code 100 is matched in onActivityResult to mark the order as
                        // rated on return.
                        startActivityForResult(i, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_querensouhuo:
                // Reads the usestate string that getMyGroupDetail stored on the button's tag;
                // before that it is null and no dialog is shown.
                String usestate = (String) bt_querensouhuo.getTag();
                // Confirmation is offered only for usestate "3", the same case in which the button
                // was enabled.
                if ("3".equals(usestate)) {
                    new AlertDialog.Builder(this)
                            .setTitle("确认收货")
                            .setMessage("是否确认收货?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    takeGoods();
                                }
                            })
                            .setNegativeButton("取消", null).show();
                }
                break;
        }
    }

    /**
     * Posts the receipt confirmation for this order; it runs only from the dialog's positive
     * button.
     */
    private void takeGoods() {
        Observable.just(ApiConfig.TAKE_GOODS)
                .compose(this.<String>bindToLifecycle())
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
                        // This stays null on a failed post or parse. onNext then throws on
                        // getString, the catch shows a failure message, and the button stays enabled.
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("purchase_id", purchaseId);
                            // Sends the same token, uid and purchase_id trio as the detail
                            // request, but to the TAKE_GOODS endpoint.
                            String json = OkHttpClientManager.post(s, map);
                            jsonObject = new JSONObject(json);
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
                            dismissDialog();
                            // Any status other than "1" leaves the button as it is and shows no
                            // message.
                            String status = jsonObject.getString("sta");
                            if (!"1".equals(status)) {
                            } else {
                                showToast("确认收货成功");
                                // Disabling the button right after success stops a second
                                // confirmation from this screen.
                                bt_querensouhuo.setEnabled(false);
                                bt_querensouhuo.setBackgroundResource(R.drawable.bt_logingrey_bg);
                                // RESULT_OK tells the screen that started this one, if it used
                                // startActivityForResult, that the order changed.
                                setResult(RESULT_OK, new Intent());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("确认收货失败");
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A rating submitted on the rating screen marks the order as rated and stops the row
        // from opening that screen again.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            tv_pingjia.setText("已评价");
            rr_pingjia.setTag(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity directly and consumes the key, so the result set in
            // takeGoods is the one delivered.
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
