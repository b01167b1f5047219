/*
 * Runs the forgot-password screen, where the user enters a phone number, asks for an SMS code and
 * sets a new password. A text watcher on the phone field enables the code button only for a number
 * that passes a simple mobile check, and only while no code countdown is running. Both network
 * calls follow the same RxJava path: a loading dialog is shown on the calling thread, the POST
 * runs on the IO scheduler, and the JSON result is handled back on the main thread. A successful
 * code request sets isGetCode until the countdown callback clears it, and a successful reset shows
 * a toast and closes the activity.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.RegexUtils;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeviceValue;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

//找回密码
public class FindPwdAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private EditText ed_tel_findPwd, ed_code_findPwd, ed_pwd_findPwd;
    private TextView tv_save_findPwd, tv_code_findPwd;
    private CheckBox cb_showpwd_findPwd;

    /**
     * Only a successful code response sets this, and only the timer callback clears it; while it
     * is true the phone watcher leaves the code button's clickability and colour alone.
     */
    private boolean isGetCode;//是否发送验证码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
    }

    @Override
    protected void initView() {
        ed_tel_findPwd = (EditText) findViewById(R.id.ed_tel_findPwd);
        ed_code_findPwd = (EditText) findViewById(R.id.ed_code_findPwd);
        tv_code_findPwd = (TextView) findViewById(R.id.tv_code_findPwd);
        cb_showpwd_findPwd = (CheckBox) findViewById(R.id.cb_showpwd_findPwd);
        ed_pwd_findPwd = (EditText) findViewById(R.id.ed_pwd_findPwd);
        tv_save_findPwd = (TextView) findViewById(R.id.tv_save_findPwd);
        setMiddleTitle(getString(R.string.login_forget));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        setBackEnable();
        // The activity is the listener, so toggling the box calls onCheckedChanged below.
        cb_showpwd_findPwd.setOnCheckedChangeListener(this);

        //监听手机号是否合法 决定“获取验证码”是否可点
        ed_tel_findPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //手机号输入控制获取验证码是否可点击
                if (!isGetCode) {
                    // Reads the field rather than s; both hold the same text here.
                    if (RegexUtils.isMobileSimple(ed_tel_findPwd.getText().toString())) {
                        //手机号合法 更换文字颜色和可否点击 手机号输入合法 则可以点击获取验证码
                        tv_code_findPwd.setClickable(true);
                        tv_code_findPwd.setTextColor(ContextCompat.getColor(FindPwdAct.this, R.color.theme_color));
                    } else {
                        //手机号不合法 更换文字颜色和可否点击 手机号输入不合法 则不可点击获取验证码
                        tv_code_findPwd.setClickable(false);
                        tv_code_findPwd.setTextColor(ContextCompat.getColor(FindPwdAct.this, R.color.grey_ccc));
                    }
                }
            }
        });
        tv_save_findPwd.setOnClickListener(this);
        // setOnClickListener also makes the view clickable, so the code button starts out
        // clickable until the first text change; onClick therefore rechecks the number before
        // sending.
        tv_code_findPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The save button resets the password only when isCommit finds every field filled in.
        switch (view.getId()) {
            case R.id.tv_code_findPwd:
                //判断手机号合法性
                if (!RegexUtils.isMobileSimple(ed_tel_findPwd.getText().toString())) {
                    showToast(R.string.err_tel);
                } else {
                    getSmsCode();
                }
                break;
            case R.id.tv_save_findPwd:
                if (isCommit()) {
                    changePassword();//找回密码
                }
                break;
        }
    }

    /**
     * Posts the phone number, new password and SMS code to the reset endpoint and closes the
     * screen when the server reports success.
     */
    private void changePassword() {
        // The values are read on the main thread before the stream starts, so the IO thread only
        // sees this fixed snapshot.
        final HashMap<String, String> params = new HashMap<>();
        params.put("mob", ed_tel_findPwd.getText().toString());
        params.put("pwd", ed_pwd_findPwd.getText().toString());
        params.put("code", ed_code_findPwd.getText().toString());

        // doOnSubscribe runs on the subscribing (main) thread, so the dialog is shown from the UI
        // thread before the request moves to the IO scheduler.
        Observable.just(ApiConfig.URL_FORGET_PWD).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String strUrl) {
                        // A failed request or unparsable body is caught here and turned into a
                        // null item, so onError is not reached for those cases.
                        JSONObject jsonObject = null;
                        try {
                            String returnJson = OkHttpClientManager.post(strUrl, params);
                            jsonObject = new JSONObject(returnJson);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // Observable.just emits one item and then completes, so dismissDialog can run
                    // both in onNext and here.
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
                            // Success means the "sta" field is the string "1"; any other value,
                            // such as the number 1 sent as an int and then compared, falls through
                            // to the error toast.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                showToast(R.string.find_ok);
                                finish();
                            } else {
                                showToast(jsonObject.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Requests an SMS code for the entered number; on success it starts a countdown on the code
     * button and locks the watcher through isGetCode.
     */
    private void getSmsCode() {
        final HashMap<String, String> codeParams = new HashMap<>();
        codeParams.put("type", "1");
        codeParams.put("mob", ed_tel_findPwd.getText().toString());
        codeParams.put("device", DeviceValue.getDevice(this));
        // Same pipeline as changePassword, but aimed at the code endpoint with the type, number
        // and device parameters.
        Observable.just(ApiConfig.URL_FORGETPWD_CODE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String strUrl) {
                        JSONObject jsonObject = null;
                        try {
                            String returnJson = OkHttpClientManager.post(strUrl, codeParams);
                            jsonObject = new JSONObject(returnJson);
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
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                showToast(R.string.sendCode_ok);
                                // Set before the timer starts, so edits to the phone field during
                                // the countdown cannot restyle or re-enable the button.
                                isGetCode = true;
                                startTimer(FindPwdAct.this, 60, tv_code_findPwd, new OnTimeFinish() {
                                    @Override
                                    public void timeFinish() {
                                        // After this only the next phone-field change updates the
                                        // button, because the watcher is what applies the
                                        // clickable state.
                                        isGetCode = false;
                                    }
                                });
                            } else {
                                // A null response means the request or JSON parse failed, so a
                                // fixed message is shown instead of reading "err".
                                showToast(jsonObject != null ? jsonObject.getString("err") : "获取验证码失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Checks phone, code and password in that order and toasts only the first empty one, for
     * example an empty code with an empty password shows just the code message; it does no format
     * or length check.
     */
    private boolean isCommit() {
        if (TextUtils.isEmpty(ed_tel_findPwd.getText().toString())) {
            showToast(R.string.empty_tell);
        } else if (TextUtils.isEmpty(ed_code_findPwd.getText().toString())) {
            showToast(R.string.register_err_code);
        } else if (TextUtils.isEmpty(ed_pwd_findPwd.getText().toString())) {
            showToast(R.string.register_err_pwd_empty);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //明文显示pwd
        if (isChecked) {
            // Checked shows the password as plain text; unchecked masks it again.
            ed_pwd_findPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ed_pwd_findPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
