/*
 * Lets the user bind a shopping card to the current account by card number and password. A click
 * on the bind button checks that both fields are filled, asks for confirmation in a dialog, then
 * posts uid, card number and password on an IO thread. On a reply with sta "1" it returns
 * RESULT_OK to the caller and closes. Otherwise it shows the server's "err" message.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
 * 绑定购物卡页面
 */

public class BindShopCartActivity extends BaseActivity {

    private EditText et_cardpass;
    private EditText et_cardcode;
    private TextView tv_bind;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_shopcart);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("绑定购物卡");
        et_cardpass = (EditText) findViewById(R.id.et_cardpass);
        et_cardcode = (EditText) findViewById(R.id.et_cardcode);
        tv_bind = (TextView) findViewById(R.id.tv_bind);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind:
                // The number is checked first, so when both are empty only the card-number toast
                // appears; text of spaces is not empty and passes.
                if(TextUtils.isEmpty(et_cardcode.getText().toString())){
                    showToast("卡号不能为空！");
                }else if(TextUtils.isEmpty(et_cardpass.getText().toString())){
                    showToast("卡密码不能为空！");
                }else{
                    // The request is only sent from the positive button; the negative button just
                    // closes the dialog.
                    new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("绑定该购物卡到我的当前账号")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bindShopCard();
                                }
                            }).setNegativeButton("取消", null).show();
                }
                break;
        }
    }

    /**
     * The fields are read once here on the main thread, so edits made while the request runs do
     * not change it.
     */
    private void bindShopCard() {
            final Map<String, String> map = new HashMap<>();
            map.put("uid", preferenceConfig.getUid());
            map.put("cardnum", et_cardcode.getText().toString());
            map.put("cardpwd", et_cardpass.getText().toString());
             // Shows the loading dialog on subscribe and ties the stream to this activity's
             // lifecycle through the base class before moving the post to the IO scheduler;
             // results come back on the main thread.
             Observable.just(ApiConfig.BIND_SHOP_CARD)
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
                    public JSONObject call(String url) {
                        JSONObject jsonObject = null;
                        // A network or parse failure yields null, for which onNext shows a
                        // failure toast.
                        try {
                            String result = OkHttpClientManager.post(url, map);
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            if (jsonObject != null) {
                                // sta "1" means success; setResult comes before finish so the
                                // opening activity receives RESULT_OK.
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    showToast("绑定成功！");
                                    finish();
                                }else{
                                    // Shows the server's text; a reply without "err" throws here
                                    // and is caught, so nothing is shown.
                                    showToast(jsonObject.getString("err"));
                                }
                            } else {
                                showToast("绑定失败，请稍后重试！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
