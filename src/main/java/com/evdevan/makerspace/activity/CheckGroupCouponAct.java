/*
 * Redeems a group-buy coupon in two server round trips. Tapping the commit button with a non-empty
 * code first posts it to the coupon-info endpoint, and a successful reply opens a confirmation
 * dialog built from that JSON. Confirming in the dialog posts the code to the redeem endpoint,
 * re-read from the input box. Success clears the box and shows a notice. Both requests share one
 * pattern: a loading dialog on subscribe, the blocking post on an io thread, and result handling
 * back on the main thread, with couponDialog the only state carried between the two steps.
 */
package com.evdevan.makerspace.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.widget.CheckCouponInfoDialog;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

//验证团购券
public class CheckGroupCouponAct extends BaseActivity {
    private EditText ed_input_checkCoupons;
    private TextView tv_commit_checkCoupons;

    /**
     * Holds the confirmation dialog only while it is showing; both buttons null it after
     * dismissing, so a later tap never dismisses a stale dialog, and each successful lookup
     * replaces it.
     */
    private Dialog couponDialog;

    /**
     * Handed to the confirmation dialog rather than set on views here, so the ids it switches on
     * belong to that dialog's buttons; confirm closes the dialog first and only then starts
     * redemption.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel_couponDialog:
                    if (couponDialog != null) {
                        couponDialog.dismiss();
                        couponDialog = null;
                    }
                    break;
                case R.id.tv_sure_couponDialog:
                    if (couponDialog != null) {
                        couponDialog.dismiss();
                        couponDialog = null;
                    }
                    checkGroupCoupon();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_coupons);
    }

    @Override
    protected void initView() {
        ed_input_checkCoupons = (EditText) findViewById(R.id.ed_input_checkCoupons);
        tv_commit_checkCoupons = (TextView) findViewById(R.id.tv_commit_checkCoupons);
        setMiddleTitle("验证团购券号");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setBackEnable();
        // The activity itself is the click listener, so taps on the commit button arrive in
        // onClick below.
        tv_commit_checkCoupons.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle its own view ids before this switch looks for the commit
        // button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commit_checkCoupons:
                // Only an empty string is rejected here; a code of spaces such as " " passes and
                // is sent to the server as typed.
                if (TextUtils.isEmpty(ed_input_checkCoupons.getText().toString())) {
                    showToast("券号不能为空");
                } else {
                    getGroupUser();
                }
                break;
        }
    }

    private void getGroupUser() {
        // Built on the main thread before subscribing, so the io-thread map never reads the
        // EditText; final because the anonymous Func1 captures it.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", preferenceConfig.getUid());
        params.put("tok", preferenceConfig.getToken());
        params.put("code", ed_input_checkCoupons.getText().toString());
        // The URL itself is the single emitted item, and doOnSubscribe shows the loading dialog on
        // the subscribing thread before any network work starts.
        Observable.just(ApiConfig.URL_CHECEK_COUPON_INFO).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Runs on the io thread after observeOn; any network or JSON failure is
                        // swallowed and null is passed on, so onError never sees those failures
                        // and onNext must handle null.
                        JSONObject json = null;
                        try {
                            String ret = OkHttpClientManager.post(s, params);
                            json = new JSONObject(ret);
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
                        // When an error arrives no item is emitted, so this is the only place the
                        // loading dialog is closed on that path.
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            // Only a reply whose sta is the string "1" opens the dialog, e.g.
                            // {"sta":"1",...}; "0", a missing sta (getString throws, caught below)
                            // or a null json just close the loading dialog and show nothing.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // The whole reply is passed on as a JSON string, and the dialog's
                                // buttons report back through onClickListener.
                                couponDialog = CheckCouponInfoDialog.creatDialog(CheckGroupCouponAct.this, json.toString(), onClickListener);
                                couponDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows a non-cancelable message with a single button that only dismisses it; used after a
     * successful redemption.
     */
    private void creatDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Same request pipeline as getGroupUser but against the redeem endpoint; it is reached only
     * after a successful lookup and a tap on the dialog's confirm button.
     */
    private void checkGroupCoupon() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", preferenceConfig.getUid());
        params.put("tok", preferenceConfig.getToken());
        // The code is read from the box again here, so it is whatever the box holds at the moment
        // confirm is tapped.
        params.put("code", ed_input_checkCoupons.getText().toString());
        Observable.just(ApiConfig.URL_CHECK_COUPON).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            String ret = OkHttpClientManager.post(s, params);
                            json = new JSONObject(ret);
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
                            // Failures are silent here too: any sta other than "1", or a null
                            // reply, only closes the loading dialog.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // Clearing the box after success makes the commit button reject
                                // the next tap until a new code is typed.
                                ed_input_checkCoupons.setText("");
                                creatDialog("消费成功");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
