/*
 * Changes the payment password. onClick validates the phone, old password and new password
 * locally, then changeMoneyPassword posts them with the stored uid and token. It then acts on the
 * server's "sta" field. The request runs on an RxJava chain: the loading dialog appears on
 * subscribe, the HTTP post and JSON parse run on the io scheduler, and the result arrives on the
 * main thread. Any network or parse failure is caught inside map and becomes a null JSONObject, so
 * the failure toast comes from onNext rather than onError.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.blankj.utilcode.utils.RegexUtils;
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

public class ChangeMoneyPasword extends BaseActivity {

    private EditText et_phone_num;
    private EditText et_old_password;
    private EditText et_new_password;
    private Button bt_save;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_money);
    }

    @Override
    protected void initView() {

        setBackEnable();
        setMiddleTitle("修改支付密码");
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_old_password = (EditText) findViewById(R.id.et_old_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        bt_save = (Button) findViewById(R.id.bt_save);



    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

        // Only the save button is registered; this activity's onClick handles it.
        bt_save.setOnClickListener(this);

    }

    private void changeMoneyPassword() {
        // The URL is the single emitted item. doOnSubscribe shows the dialog on the subscribing
        // thread, which is the main thread because onClick starts the chain.
        Observable.just(ApiConfig.CHANGE_MONEY_PASSWORD)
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
                        // Stays null when the post or the JSON parse throws; the exception is only
                        // printed.
                        JSONObject job = null;
                        try {
                            Map<String, String> params = new HashMap<String, String>();

                            params.put("uid", preferenceConfig.getUid());
                            params.put("tok", preferenceConfig.getToken());
                            // tel is the phone number, pwd the old password and newpwd the new
                            // one, matching the fields checked in onClick.
                            params.put("tel", et_phone_num.getText().toString());
                            params.put("pwd", et_old_password.getText().toString());
                            params.put("newpwd", et_new_password.getText().toString());
                            String res = OkHttpClientManager.post(s, params);
                            job = new JSONObject(res);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return job;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                        // dismissDialog is called from onNext, onCompleted and onError, so it runs
                        // at least once however the chain ends.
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
                            // Success needs a non-null response whose "sta" equals the string "1".
                            // If the sta key is missing, getString throws and the exception is
                            // only logged, with no toast.
                            if (json != null&&"1".equals(json.getString("sta"))) {
                                showToast("修改支付密码成功");
                                finish();
                            } else
                            {
                                showToast("修改支付密码失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Checks run in order and stop at the first failure: empty phone, phone format by
        // RegexUtils.isMobileSimple, empty old password, empty new password, then a new password
        // shorter than 6. For example, "12345" is rejected and "123456" passes; there is no upper
        // length limit here.
        switch (view.getId()) {
            case R.id.bt_save:
                if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
                    showToast("电话号码不能为空");
                    return;
                } else if (!RegexUtils.isMobileSimple(et_phone_num.getText().toString())) {
                    showToast("电话号码格式不正确");
                    return;
                }
                if (TextUtils.isEmpty(et_old_password.getText().toString())) {
                    showToast("旧密码不能为空");
                    return;
                } else if (TextUtils.isEmpty(et_new_password.getText().toString())) {
                    showToast("新密码不能为空");
                    return;
                }
                else if(et_new_password.getText().toString().length()<6)
                {
                    showToast("密码不能小于6位！");
                    return;
                }
                changeMoneyPassword();
                break;
        }
    }
}
