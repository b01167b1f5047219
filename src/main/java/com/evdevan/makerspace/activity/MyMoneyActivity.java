/*
 * Shows the wallet screen: a red-packet total fetched from the server and rows leading to the
 * red-packet, balance, shop-card and password screens. initView picks which rows are visible from
 * the stored client state, then starts getAllPackMoney, whose result is written to tv_redpack on
 * the main thread. Row taps arrive in onClick. The pay-password row first asks the server through
 * checkPayPassword whether a password exists, then opens the change or the set screen. Each
 * request shows a loading dialog when subscribed and dismisses it when a response or terminal
 * event arrives.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的钱包
 *
 */

public class MyMoneyActivity extends BaseActivity {

    private RelativeLayout rr_redpack;

    private RelativeLayout rr_campus;

    private RelativeLayout rr_set_getmoney_password;

    private TextView tv_campus;

    private RelativeLayout rr_pay_password;

    private RelativeLayout rr_shopcard;

    private RelativeLayout rr_findpay_password;

    private TextView tv_redpack;

    /**
     * Public and static, so any code can reach the instance last assigned in onCreate; cleared in
     * onDestroy.
     */
    public static MyMoneyActivity activity;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymoney);
        activity = this;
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
        setMiddleTitle("我的钱包");
        //红包总额
        tv_redpack = (TextView) findViewById(R.id.tv_redpack);
        // 红包列表
        rr_redpack = (RelativeLayout) findViewById(R.id.rr_redpack);
        // 账户金额
        rr_campus = (RelativeLayout) findViewById(R.id.rr_campus);
        // 提现密码设置
        rr_set_getmoney_password = (RelativeLayout) findViewById(R.id.rr_set_getmoney_password);
        // 商城卡
        rr_shopcard = (RelativeLayout) findViewById(R.id.rr_shopcard);
        // 校园金额
        tv_campus = (TextView) findViewById(R.id.tv_campus);
        //支付密码
        rr_pay_password = (RelativeLayout) findViewById(R.id.rr_pay_password);
        //忘记提现密码
        rr_findpay_password = (RelativeLayout) findViewById(R.id.rr_findpay_password);

        // Hidden on every start, so the shop-card case in onClick cannot be reached by tapping
        // while the row stays hidden.
        rr_shopcard.setVisibility(View.GONE);

        rr_pay_password.setVisibility(View.VISIBLE);

        // Client state "1" shows the forgot-withdrawal-password row and hides the
        // set-withdrawal-password row. Any other value, including null, shows the set row and
        // leaves the forgot row as the layout declares it. The balance row is hidden in both
        // branches.
        String clientState = preferenceConfig.getClientState();

        if("1".equals(clientState)) {
            rr_findpay_password.setVisibility(View.VISIBLE);
            rr_set_getmoney_password.setVisibility(View.GONE);
            rr_campus.setVisibility(View.GONE);
        } else {
            rr_set_getmoney_password.setVisibility(View.VISIBLE);
            rr_campus.setVisibility(View.GONE);
        }
        // Runs after tv_redpack is bound above, since the response is written into it.
        getAllPackMoney();
    }

    /**
     * Posts the stored uid and shows the returned red-packet total with two decimals.
     */
    private void getAllPackMoney() {
        Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Shown on subscription; dismissDialog is called from onNext and again
                        // from onCompleted or onError, so the dialog closes whether or not the
                        // request succeeds.
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        // Network and JSON errors are caught and return null, which onNext
                        // ignores, leaving the previous text in place.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> mparams = new HashMap<>();
                            mparams.put("uid", preferenceConfig.getUid());
                            String s = OkHttpClientManager.post(url, mparams);
                            jsonObject = new JSONObject(s);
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
                            if(jsonObject == null) {
                                return;
                            }
                            if("1".equals(jsonObject.getString("sta"))) {

                                // The amount arrives as a string, is parsed as a float and
                                // formatted to two decimals: "12.5" becomes "￥12.50". A
                                // non-numeric value throws NumberFormatException, caught below, so
                                // the text stays unchanged.
                                tv_redpack.setText("￥" + String.format(
                                        "%.2f", Float.parseFloat(jsonObject.getString("redenvelopes"))));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The activity itself handles every row click in onClick.
        rr_redpack.setOnClickListener(this);
        rr_campus.setOnClickListener(this);
        rr_set_getmoney_password.setOnClickListener(this);
        rr_pay_password.setOnClickListener(this);
        rr_shopcard.setOnClickListener(this);
        rr_findpay_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 校园金额
            case R.id.rr_campus:
                // Passes the screen title through the "TITLE" extra and starts it for a result
                // with request code 13.
                Intent cintent = new Intent(this, MyGoldIngotAct.class);
                cintent.putExtra("TITLE","账户余额");
                startActivityForResult(cintent, 13);
                break;
            //红包列表
            case R.id.rr_redpack:
                Intent intent = new Intent(this, RedPackListActivity.class);
                startActivity(intent);
                break;

            //支付密码设置
            case R.id.rr_pay_password:
                // The target screen depends on a server check, so navigation happens later in the
                // subscriber of checkPayPassword rather than here.
                checkPayPassword();
                break;
            //商城卡
            case R.id.rr_shopcard:
                Intent intentShop = new Intent(this, ShopCardActivity.class);
                startActivity(intentShop);
                break;

            //忘记提现密码
            case R.id.rr_findpay_password:
                Intent intentF = new Intent(this, ForgotGetMoneyPasswordActivity.class);
                startActivity(intentF);
                break;

            default:
                break;
        }
    }

    //检查有无提现密码
    private void checkPayPassword() {
        // Posts the uid to ask whether a password is already set, showing the loading dialog while
        // waiting.
        Observable.just(ApiConfig.IS_PASSWORD_SET)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String mStringSubject) {
                        // Failures become a null result rather than an error, so onNext still runs,
                        // shows a network-error toast and leaves the user on this screen.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            String jsonValue = OkHttpClientManager.post(mStringSubject, params);
                            jsonObject = new JSONObject(jsonValue);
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
                            // Only a response whose "sta" is "1" opens ChangeMoneyPasword. A null
                            // response from a failed request only shows a toast. Any other status
                            // opens SetMoneyPasswordActivity with type "1".
                            if (jsonObject == null) {
                                showToast("网络异常，请稍后重试");
                                return;
                            }
                            if ("1".equals(jsonObject.getString("sta"))) {
                                Intent intent = new Intent(MyMoneyActivity.this, ChangeMoneyPasword.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MyMoneyActivity.this, SetMoneyPasswordActivity.class);
                                intent.putExtra("type", "1");
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
