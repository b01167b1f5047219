/*
 * Changes the login password after local validation. onClick calls isCommit, which shows a
 * string-resource toast for the first failing rule. Only when it returns true does changePass post
 * the phone, new password, old password, token and uid. changePass copies the field values into
 * params on the main thread before the RxJava chain starts. It then posts on the io scheduler and
 * handles the parsed JSON on the main thread, with the subscription tied to the activity through
 * bindToLifecycle.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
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

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText mEt_phone_num;
    private EditText mEt_old_password;
    private EditText mEt_new_password;
    private Button mBt_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
    }

    @Override
    protected void initView() {
        mEt_phone_num = (EditText) findViewById(R.id.et_phone_num);
        mEt_old_password = (EditText) findViewById(R.id.et_old_password);
        mEt_new_password = (EditText) findViewById(R.id.et_new_password);
        mBt_save = (Button) findViewById(R.id.bt_save);
        setMiddleTitle("修改密码");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setBackEnable();
        mBt_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base handler runs before the save-button case.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.bt_save:
                if (isCommit()) {
                    changePass();
                }
                break;
        }
    }

    private void changePass() {

        // Final so the map function can capture it; the values are fixed at click time and are not
        // read from the views on the io thread.
        final HashMap<String, String> params = new HashMap<>();
        // Here pwd carries the new password and pwdo the old one. The payment-password request
        // uses pwd for the old password instead.
        params.put("mob", mEt_phone_num.getText().toString());
        params.put("pwd", mEt_new_password.getText().toString());
        params.put("pwdo", mEt_old_password.getText().toString());
        params.put("tok", preferenceConfig.getToken());
        params.put("uid", preferenceConfig.getUid());
        Observable.just(ApiConfig.URL_USER_UPDATE_PWD)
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
                        // Null on any post or parse exception, which is only printed.
                        JSONObject job = null;
                        try {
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
                            // Success needs a non-null response with "sta" equal to "1"; otherwise
                            // the server's "err" text is shown. A null response makes getString
                            // throw into the catch block, so that case shows no toast.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                showToast(R.string.find_ok);
                                finish();
                            } else {
                                showToast(json.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns true only when every rule passes, and toasts the first failure in this order: empty
     * phone, either password empty, phone format, new password length outside 6 to 12. For
     * example, a 13-character new password fails, while 6 or 12 characters pass; the old password
     * has no length rule.
     */
    private boolean isCommit() {
        boolean flag = false;
        if (TextUtils.isEmpty(mEt_phone_num.getText().toString())) {
            showToast(R.string.empty_tell);
        } else if ((TextUtils.isEmpty(mEt_old_password.getText().toString()) || TextUtils.isEmpty(mEt_new_password.getText().toString()))) {
            showToast(R.string.empty_pass);
        } else if (!RegexUtils.isMobileSimple(mEt_phone_num.getText().toString())) {
            showToast(R.string.err_tel);
        } else if (mEt_new_password.getText().toString().length() > 12 || mEt_new_password.getText().toString().length() < 6) {
            showToast(R.string.err_pwd);
        } else {
            flag = true;
        }
        return flag;
    }

}
