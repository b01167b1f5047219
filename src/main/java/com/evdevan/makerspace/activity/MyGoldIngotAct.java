/*
 * Shows either the wallet balance or a deposit amount, picked by the "TITLE" extra of the
 * launching Intent. initView reads the extras and looks up the views, and initData uses both, so
 * initView has to run first. In balance mode, initData posts the token and uid to the wallet
 * endpoint on an IO thread and shows the returned coin value with two decimals. In deposit mode,
 * it shows the passed "money" extra and a status-based label, and hides the detail row. Tapping
 * the charge row in balance mode fetches recharge info and opens the recharge screen with it. A
 * result that carries data reloads the balance.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 金锭
 *
 */
public class MyGoldIngotAct extends BaseActivity {
    /**
     * Static reference to the last created instance, set in onCreate and cleared in onDestroy
     * while it still refers to that instance.
     */
    public static MyGoldIngotAct activity;
    private RelativeLayout rr_go_pay;
    private RelativeLayout rr_detail;//明细
    private RelativeLayout rr_charge;//充值
    private TextView tv_charge;
    private TextView tv_num_walletNum;
    /**
     * Picks the screen mode; only the two exact titles checked in initData do anything, and any
     * other value, including a missing extra, leaves the layout's default text and makes no
     * request.
     */
    private String title;//标题
    private TextView tv_text;
    private String money;
    /**
     * Read only in deposit mode; a status other than the two checked in initData keeps the
     * layout's own text in tv_charge.
     */
    private String staus;
    /**
     * Holds the last coin string shown; it is "0" when the server's coin is empty.
     */
    private String coinStr="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The findViewById lookups in initView depend on this layout being set.
        setContentView(R.layout.activity_add_money);
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance that is destroyed late from clearing the
        // reference to a newer one.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        tv_num_walletNum = (TextView) findViewById(R.id.tv_num_walletNum);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_charge = (TextView) findViewById(R.id.tv_charge);
        title = getIntent().getStringExtra("TITLE");
        money = getIntent().getStringExtra("money");
        staus = getIntent().getStringExtra("staus");
        setMiddleTitle(title);
        setBackEnable();
        rr_go_pay = (RelativeLayout) findViewById(R.id.rr_go_pay);
        rr_detail = (RelativeLayout) findViewById(R.id.rr_detail);
        rr_charge = (RelativeLayout) findViewById(R.id.rr_charge);
    }

    @Override
    protected void initData() {
        if ("账户余额".equals(title)) {
            tv_text.setText("账户余额(元)");
            getGoldNumber();
        } else if ("我的押金".equals(title)) {
            tv_text.setText("我的押金(元)");
            // The passed string is shown as given, with no rounding, e.g. "200" becomes "￥200",
            // unlike the two-decimal balance.
            tv_num_walletNum.setText(String.format("￥%s", money));
            if ("未交纳押金".equals(staus)) {
                tv_charge.setText("去交跑腿押金");
            } else if ("已认证".equals(staus)) {
                tv_charge.setText("申请退押金");
            }
            // With the detail row hidden, the list screen cannot be opened in deposit mode.
            rr_detail.setVisibility(View.GONE);
        }
    }
    //金锭
    private void getGoldNumber() {
        // The loading dialog appears at subscription, and observeOn(Schedulers.io()) runs the map
        // step, a blocking post, off the main thread before results hop back to it.
        Observable.just(ApiConfig.USER_WALLET_INFO)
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
                        // Any network or parse failure is caught and turns into null, so onError
                        // is not reached for these; onNext gets null and leaves the display
                        // unchanged.
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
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
                            // Observable.just emits one item and then completes, so the dialog is
                            // dismissed here and again in onCompleted.
                            dismissDialog();
                            if (null != s) {
                                // Only sta "1" updates the amount; a missing "sta" key throws
                                // JSONException, which the outer catch absorbs.
                                if ("1".equals(s.getString("sta"))) {
                                    try {
                                        JSONObject json = new JSONObject(s.toString());
                                        // optString returns "" for a missing key, so both a
                                        // missing and an empty coin show as "0".
                                        if (!TextUtils.isEmpty(json.optString("coin"))) {
                                            //-----账户金额转换
                                            coinStr=json.optString("coin");
                                        } else {
                                            coinStr="0";
                                        }
                                        // For example, coin "12.5" shows "￥12.50". A non-numeric
                                        // coin throws NumberFormatException, which the inner
                                        // JSONException catch does not handle, so the outer catch
                                        // absorbs it and the old text stays.
                                        tv_num_walletNum.setText("￥" + String.format("%.2f", Float.parseFloat(coinStr)));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initLisener() {
        rr_go_pay.setOnClickListener(this);
        rr_detail.setOnClickListener(this);
        rr_charge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rr_charge: {
                // In deposit mode a tap on the charge row does nothing, whatever its label says.
                if ("账户余额".equals(title)) {
                    goRecharge();
                }
                break;
            }
            case R.id.rr_detail: {
                // The detail row opens the list screen with no extras.
                Intent intent = new Intent(MyGoldIngotAct.this, GoldIngotListAct.class);
                startActivity(intent);
                break;
            }
        }
    }


    private void goRecharge() {
        Observable.just(ApiConfig.GP_RECHAGE_INFO)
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
                        // As in getGoldNumber, a failure turns into null, so nothing opens and
                        // only the dialog is dismissed.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("tok", preferenceConfig.getToken());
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
                            if (null != s) {
                                // The recharge screen opens only when sta is "1".
                                if ("1".equals(s.getString("sta"))) {
                                    Intent intent = new Intent(MyGoldIngotAct.this, RechargeActivity.class);
                                    // The recharge screen gets the "dmnr" string from the nested
                                    // "result" object. If either is missing, a JSONException is
                                    // caught below and no screen opens.
                                    intent.putExtra("data", s.getJSONObject("result").getString("dmnr"));
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result Intent triggers a reload; requestCode and resultCode are not
        // checked, and a null Intent leaves the shown balance as it was.
        if (null != data) {
            getGoldNumber();
        }
    }
}
