/*
 * Sets or checks the payment password, by the "type" extra: "1" sets the first password, "2" sets
 * a new one with the SMS code typed in ForgotGetMoneyPasswordActivity (extras "phone" and "code",
 * which the server checks), and "3" asks for the current password before a withdrawal and, when
 * the server accepts it, returns RESULT_OK with an Intent to the caller. Types 1 and 2 ask for the
 * new password twice.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 设置支付密码
 */
public class SetMoneyPasswordActivity extends BaseActivity {

    /**
     * The only field read when checking a password (type "3").
     */
    private EditText et_password;
    /**
     * Confirmation for types other than "3"; it must equal the first field.
     */
    private EditText et_password_again;
    private Button bt_save;
    /**
     * A missing extra is handled like "1": both fields are shown, both checks run, and the
     * set-password address is used.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_money_password);
    }

    @Override
    protected void initIntent() {
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void initView() {
        setBackEnable();
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_again = (EditText) findViewById(R.id.et_password_again);
        bt_save = (Button) findViewById(R.id.bt_save);
        // Checking a current password needs a single entry, so the confirmation row is hidden.
        if ("3".equals(type)) {
            setMiddleTitle("输入支付密码");
            et_password_again.setVisibility(View.GONE);
        } else {
            setMiddleTitle("设置支付密码");
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        bt_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_save:
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    showToast("密码不能为空");
                } else if ("3".equals(type)) {
                    submit(password);
                } else if (password.length() < 6) {
                    showToast("密码不能小于6位！");
                } else if (!password.equals(et_password_again.getText().toString())) {
                    showToast("两次输入的密码不一致");
                } else {
                    submit(password);
                }
                break;
        }
    }

    private void submit(final String password) {
        // Type "3" checks the password, "2" resets it with the SMS code, and anything else sets
        // the first password.
        final String url = "3".equals(type) ? ApiConfig.CHECKDEPOSIT_PASSWORD
                : "2".equals(type) ? ApiConfig.CHANGE_DEPOSIT_PASSWORD : ApiConfig.SETDEPOSIT_PASSWORD;
        // The dialog is shown when the chain is subscribed. The post runs on the io scheduler, and
        // the answer is handled on the main thread.
        Observable.just(url)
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
                        JSONObject json = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("tok", preferenceConfig.getToken());
                            params.put("pwd", password);
                            // Only a reset sends the phone number and code, taken from extras
                            // passed by the previous screen.
                            if ("2".equals(type)) {
                                params.put("mob", getIntent().getStringExtra("phone"));
                                params.put("code", getIntent().getStringExtra("code"));
                            }
                            // Any failure in the request or in parsing leaves json null.
                            json = new JSONObject(OkHttpClientManager.post(s, params));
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
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            // A null result means no usable answer came back; it is reported as a
                            // network error.
                            if (json == null) {
                                showToast("网络连接失败，请稍后重试");
                                return;
                            }
                            // The server accepts the request only when "sta" is "1".
                            boolean ok = json != null && "1".equals(json.getString("sta"));
                            if ("3".equals(type)) {
                                if (ok) {
                                    // On success the caller receives RESULT_OK with an empty
                                    // Intent; it learns only that the password was accepted.
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                } else {
                                    showToast("支付密码错误");
                                }
                            } else if (ok) {
                                showToast("设置支付密码成功");
                                finish();
                            } else {
                                showToast("设置支付密码失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
