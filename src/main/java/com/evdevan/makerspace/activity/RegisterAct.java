/*
 * Drives phone-number sign-up: the user types a phone number, requests an SMS code, fills in the
 * code, an optional invite code and a password, accepts the agreement and submits. Clicks reach
 * onClick, which either opens the agreement page, calls getSmsCode after a phone check, or runs
 * isRegist and then registerUser. Both network calls post a form on an IO thread and handle the
 * JSON reply on the main thread, treating a "sta" field of "1" as success. The isGetCode flag is
 * shared between the SMS reply and the phone watcher, so the send-code view is not re-enabled
 * while its countdown runs. A successful registration stores the returned credentials and moves on
 * to MainActivity.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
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
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeviceValue;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.LoginVo;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegisterAct extends BaseActivity {


    private EditText ed_code_register, ed_tell_register, ed_invite_register, ed_pwd_register;
    private TextView tv_sendCode_register;

    private CheckBox agreeCheckBox, showPass;
    private TextView regBtn, agreeTxt;

    /**
     * True from a successful SMS request until the startTimer finish callback clears it; while it
     * is true the phone watcher leaves the send-code view alone.
     */
    private boolean isGetCode;
    /**
     * Starts true, so the agreement check in isRegist passes until the box is unchecked; only the
     * agreeCheckBox listener changes it.
     */
    private boolean isCheckAgree = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        setMiddleTitle(getString(R.string.register_title));

        ed_tell_register = (EditText) findViewById(R.id.ed_tell_register);
        ed_code_register = (EditText) findViewById(R.id.ed_code_register);
        ed_invite_register = (EditText) findViewById(R.id.ed_invite_register);
        ed_pwd_register = (EditText) findViewById(R.id.ed_pwd_register);
        tv_sendCode_register = (TextView) findViewById(R.id.tv_sendCode_register);

        showPass = (CheckBox) findViewById(R.id.showPass);
        agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);
        agreeTxt = (TextView) findViewById(R.id.agreeTxt);
        regBtn = (TextView) findViewById(R.id.regBtn);


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setBackEnable();
        ed_tell_register.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skipped during the countdown so the timer keeps control of the view. Outside it,
                // a number that passes isMobileSimple makes the view clickable in the theme
                // colour, and anything else makes it unclickable and grey. After the countdown
                // ends nothing changes until the next edit.
                if (!isGetCode) {
                    if (RegexUtils.isMobileSimple(ed_tell_register.getText().toString())) {
                        tv_sendCode_register.setClickable(true);
                        tv_sendCode_register.setTextColor(ContextCompat.getColor(RegisterAct.this, R.color.theme_color));
                    } else {
                        tv_sendCode_register.setClickable(false);
                        tv_sendCode_register.setTextColor(ContextCompat.getColor(RegisterAct.this, R.color.grey_ccc));
                    }
                }
            }
        });
        // setOnClickListener also makes the view clickable before any text is typed, which is why
        // onClick checks the phone again.
        tv_sendCode_register.setOnClickListener(this);
        agreeTxt.setOnClickListener(this);
        regBtn.setOnClickListener(this);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isCheckAgree = true;
                    if (!TextUtils.isEmpty(ed_tell_register.getText().toString()) && !TextUtils.isEmpty(ed_code_register.getText().toString())
                            && !TextUtils.isEmpty(ed_pwd_register.getText().toString()) && isCheckAgree) {

                    }
                } else {
                    isCheckAgree = false;
                }
            }
        });
        showPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // HideReturnsTransformationMethod shows the password as plain text;
                    // PasswordTransformationMethod masks it again.
                    ed_pwd_register.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ed_pwd_register.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.agreeTxt:
                Intent intent = new Intent(this, WebActivity.class);
                // The agreement page opens in WebActivity, with the full address under "url" and
                // type 1.
                String url = "g=user&m=public&a=app_agreement";
                intent.putExtra("url", "http://makerspace.example/index.php?" + url);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.regBtn:
                // isRegist shows a toast for the first failing field, so registerUser runs only
                // when every check has passed.
                if (isRegist()) {
                    registerUser();
                }
                break;
            case R.id.tv_sendCode_register:
                // The view can be clicked even when the watcher has not approved the number, so an
                // invalid phone gets a toast here and no request.
                if (!RegexUtils.isMobileSimple(ed_tell_register.getText().toString())) {
                    showToast(R.string.err_tel);
                    return;
                }
                getSmsCode();
                break;
        }
    }

    /**
     * Posts the registration form and, on success, signs the user in locally. Keys sent: code,
     * mob, pwd, yqm for the invite field (may be empty), and the DeviceValue result under both
     * device and cid.
     */
    private void registerUser() {
        HashMap<String, String> map = new HashMap<>();
        map.put("code", ed_code_register.getText().toString());
        map.put("mob", ed_tell_register.getText().toString());
        map.put("pwd", ed_pwd_register.getText().toString());
        map.put("device", DeviceValue.getDevice(this));
        map.put("cid", DeviceValue.getDevice(this));
        map.put("yqm", ed_invite_register.getText().toString());


        // The URL is emitted once; doOnSubscribe shows the loading dialog on the subscribing
        // thread before the request starts.
        Observable.just("http://makerspace.example/index.php?g=user&m=register&a=app_register_v2")
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject jsonObject = null;
                        try {
                            String json = OkHttpClientManager.post(url, map);
                            jsonObject = new JSONObject(json);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // The dialog is also dismissed in onNext and onError, so every way the
                        // stream ends closes it.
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
                            // Success needs sta equal to "1". A missing sta or err key throws
                            // JSONException, which the catch below only prints, so the user sees
                            // no message.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                if (TextUtils.isEmpty(jsonObject.toString()) || TextUtils.equals(jsonObject.toString(), "null")) {
                                    T.showShort(RegisterAct.this, "网络连接失败");
                                    return;
                                }
                                // AnalLogin turns the reply into a LoginVo; the token, uid, role
                                // and the typed phone number are stored in preferenceConfig before
                                // MainActivity is started.
                                LoginVo loginVo = AnalLogin.getLoginVo(jsonObject.toString());
                                preferenceConfig.setToken(loginVo.getTok());
                                preferenceConfig.setUid(loginVo.getUid());
                                preferenceConfig.setMobile(ed_tell_register.getText().toString());
                                preferenceConfig.setClientState(loginVo.getRol());
                                showToast(R.string.register_ok);
                                Intent intent = new Intent(RegisterAct.this, MainActivity.class);
                                startActivity(intent);
                                // The static login-screen instance is finished too, so pressing
                                // back from MainActivity returns to neither login nor
                                // registration.
                                if (LoginAct.activity != null) {
                                    LoginAct.activity.finish();
                                }
                                finish();
                            } else if (jsonObject == null) {
                                T.showShort(RegisterAct.this, "网络连接失败");
                            } else {
                                // A failure reported by the server shows the reply's err text.
                                showToast(jsonObject.getString("err"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Asks the server to text a code to the typed number, sending type "1", the phone number and
     * the device value. The threading and reply handling follow registerUser.
     */
    private void getSmsCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("mob", ed_tell_register.getText().toString());
        params.put("device", DeviceValue.getDevice(this));

        Observable.just("http://makerspace.example/index.php?g=user&m=register&a=app_sms_ver_code")
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject jsonObject = null;
                        try {
                            String json = OkHttpClientManager.post(url, params);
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
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                if (TextUtils.isEmpty(jsonObject.toString()) || TextUtils.equals(jsonObject.toString(), "null")) {
                                    T.showShort(RegisterAct.this, "网络连接失败");
                                    return;
                                }
                                // Set before the countdown so the phone watcher cannot re-enable
                                // the view. startTimer gets 60 and the send-code view, and its
                                // finish callback clears the flag again.
                                isGetCode = true;
                                startTimer(RegisterAct.this, 60, tv_sendCode_register, new OnTimeFinish() {
                                    @Override
                                    public void timeFinish() {
                                        isGetCode = false;
                                    }
                                });
                                T.showShort(RegisterAct.this, "短信验证码已发送到您的手机号上，请注意查收");
                            } else if (jsonObject == null) {
                                T.showShort(RegisterAct.this, "网络连接失败");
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
     * Checks run in order and stop at the first failure, each with its own toast: phone format,
     * code present and at least 6 characters, password present, password at least 6 characters,
     * agreement accepted. For example, a valid phone with code "1234" fails at the code check, and
     * the password is never examined.
     */
    private boolean isRegist() {
        boolean b = false;
        if (!RegexUtils.isMobileSimple(ed_tell_register.getText().toString())) {
            showToast(R.string.err_tel);
        } else if (TextUtils.isEmpty(ed_code_register.getText().toString()) || ed_code_register.getText().toString().length() < 6) {
            showToast(R.string.register_err_code);
        } else if (TextUtils.isEmpty(ed_pwd_register.getText().toString())) {
            showToast(R.string.register_err_pwd_empty);
        } else if (ed_pwd_register.getText().toString().length() < 6) {
            showToast("密码位数不正确！");
        } else if (!isCheckAgree) {
            showToast("请先同意用户协议！");
        } else {
            b = true;
        }
        return b;
    }
}
