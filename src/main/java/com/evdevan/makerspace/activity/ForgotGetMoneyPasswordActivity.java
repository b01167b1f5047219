/*
 * Runs the first step of recovering the payment password: the user enters a phone number, requests
 * an SMS code and moves on with that code. Two RxBinding streams restyle the buttons, one tracking
 * whether both fields are filled and one whether the number passes a simple mobile check. A
 * successful code request records the number in currentPhone and starts a countdown. The next
 * button opens SetMoneyPasswordActivity only while the phone field still matches that recorded
 * number.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.RegexUtils;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeviceValue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ForgotGetMoneyPasswordActivity extends BaseActivity {

    /**
     * Holds the live instance for access from elsewhere; onDestroy clears it only if it still
     * points to this instance.
     */
    public static ForgotGetMoneyPasswordActivity activity;
    private TextView tv_next, tv_get_code;
    private EditText et_phone, et_code;
    /**
     * Null until a code is sent successfully; it then holds the number the code went to.
     */
    private String currentPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_forgot_getmoney_password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps an older instance being destroyed from clearing a newer one
        // that has already replaced it.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("找回支付密码");
        tv_next = (TextView) findViewById(R.id.tv_next);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        tv_get_code.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        // Either field's change triggers a recheck, and the emitted text is ignored because both
        // fields are read directly.
        Observable.merge(RxTextView.textChanges(et_phone), RxTextView.textChanges(et_code))
                .map(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence charSequence) {
                        return !TextUtils.isEmpty(et_phone.getText().toString())
                                && !TextUtils.isEmpty(et_code.getText().toString()) ?
                                true : false;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isHave) {
                        if (isHave)
                            tv_next.setBackgroundResource(R.drawable.button_bg_theme);
                        else
                            tv_next.setBackgroundResource(R.drawable.bt_logingrey_bg);
                        // The Boolean tag records whether the next button is active, and onClick
                        // reads it.
                        tv_next.setTag(isHave);
                    }
                });
        // RxTextView emits the current text on subscribe, so the code button's clickability is set
        // right away, even though setOnClickListener made it clickable just before.
        RxTextView.textChangeEvents(et_phone)
                .subscribe(new Subscriber<TextViewTextChangeEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
                        if (RegexUtils.isMobileSimple(textViewTextChangeEvent.text().toString())) {
                            tv_get_code.setClickable(true);
                            // Two fixed opaque ARGB colours mark the enabled and disabled states.
                            tv_get_code.setTextColor(0xff910c12);
                        } else {
                            tv_get_code.setClickable(false);
                            tv_get_code.setTextColor(0xff666666);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_get_code:
                if (!RegexUtils.isMobileSimple(et_phone.getText().toString())) {
                    showToast("请输入正确的手机号码!");
                } else {
                    getCode();
                }
                break;
            case R.id.tv_next:
                // The merged text stream has already emitted once on subscribe, so the tag is a
                // Boolean by the time a click can arrive.
                if ((Boolean) tv_next.getTag()) {
                    // Stops the user from changing the number after the code was sent: for
                    // example, a code sent to one number and the field then edited to another
                    // gives the error toast.
                    if (TextUtils.isEmpty(currentPhone) || !currentPhone.equals(et_phone.getText().toString())) {
                        showToast("请输入正确的电话号码!");
                    } else {
                        Intent intent = new Intent(this, SetMoneyPasswordActivity.class);
                        intent.putExtra("phone", currentPhone);
                        // The phone, the fixed type "2" and the typed code are handed to the next
                        // screen, which does the actual change.
                        intent.putExtra("type", "2");
                        intent.putExtra("code", et_code.getText().toString());
                        startActivity(intent);
                    }

                }
                break;
        }
    }

    /**
     * Sends the code request with the session token and user id, and on success remembers the
     * number and runs a 60-step countdown on the code button.
     */
    private void getCode() {
        Observable.just(ApiConfig.URL_FORGETPWD_CODE)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String strUrl) {
                        JSONObject jsonObject = null;
                        try {
                            // Unlike FindPwdAct, the parameters are built on the IO thread, so the
                            // phone field is read there at request time.
                            Map<String, String> map = new HashMap<>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("type", "1");
                            map.put("mob", et_phone.getText().toString());
                            map.put("device", DeviceValue.getDevice(ForgotGetMoneyPasswordActivity.this));
                            String returnJson = OkHttpClientManager.post(strUrl, map);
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
                        dismissDialog();
                        try {
                            if (jsonObject!=null&&"1".equals(jsonObject.getString("sta"))) {
                                // Taken from the field at response time; this is the value the
                                // next button compares against.
                                currentPhone = et_phone.getText().toString();
                                showToast("发送验证码成功!");
                                // The finish callback resets the button's label when the countdown
                                // ends.
                                countDown(60, tv_get_code, new OnCountFinishLisener() {
                                    @Override
                                    public void onCountFinish(TextView tv_number) {
                                        tv_number.setText("获取验证码");
                                    }
                                });
                            } else {
                                // Every failure, including a null response, shows the same fixed
                                // message and ignores any "err" text from the server.
                                showToast("获取验证码失败!");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
