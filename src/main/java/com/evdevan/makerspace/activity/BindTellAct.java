/*
 * Binds a phone number to the account named by the openid extra. The user first asks for an SMS
 * code for the typed number, then submits the number with the code. A success response stores the
 * returned token and uid, then closes this screen and the login screen. Every server call uses one
 * RxJava pattern: show the load dialog on subscribe, post the form on the io scheduler, build a
 * JSONObject, and handle it on the main thread. A bind status of 4 leads through two dialogs to
 * repeatBindTel. isGetCode is set when a code is sent and cleared when the resend countdown ends.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.utils.RegexUtils;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.AnalBase;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.LoginVo;
import com.evdevan.makerspace.vo.UserVo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BindTellAct extends BaseActivity {

    private EditText ed_tel_bind;
    private EditText ed_code_bind;
    private TextView tv_code_bind;
    private TextView tv_save_bind;
    /**
     * True from a successful code request until the startTimer countdown reports it has finished;
     * the phone field's watcher changes the code button's state only while this is false.
     */
    private boolean isGetCode;
    /**
     * Starts as an empty string so the bind requests always send an openid field, even when the
     * launching intent has no ID extra.
     */
    private String openid="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_tell);
    }

    @Override
    protected void initView() {
        ed_tel_bind = (EditText) findViewById(R.id.ed_tel_bind);
        ed_code_bind = (EditText) findViewById(R.id.ed_code_bind);
        tv_code_bind = (TextView) findViewById(R.id.tv_code_bind);
        tv_save_bind = (TextView) findViewById(R.id.tv_save_bind);
        setMiddleTitle("绑定账号");
    }

    @Override
    protected void initData() {
        // The default is replaced only when the intent actually carries an ID extra.
        if (getIntent().hasExtra("ID")){
            openid=getIntent().getStringExtra("ID");
        }
    }

    @Override
    protected void initLisener() {
        setBackEnable();

        ed_tel_bind.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // During a countdown, the button is left as it is. When no countdown is running, a
                // number that passes RegexUtils.isMobileSimple enables the button in the theme
                // colour, and any other text greys the button out and disables clicks.
                if (!isGetCode) {
                    if (RegexUtils.isMobileSimple(ed_tel_bind.getText().toString())) {
                        tv_code_bind.setClickable(true);
                        tv_code_bind.setTextColor(ContextCompat.getColor(BindTellAct.this, R.color.theme_color));
                    } else {
                        tv_code_bind.setClickable(false);
                        tv_code_bind.setTextColor(ContextCompat.getColor(BindTellAct.this, R.color.grey_ccc));
                    }
                }
            }
        });

        // Both buttons are routed to this activity's onClick, which dispatches on the view id.
        tv_code_bind.setOnClickListener(this);
        tv_save_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_code_bind:
                // Only emptiness is checked before requesting a code; the number's format is not
                // checked here.
                if (TextUtils.isEmpty(ed_tel_bind.getText().toString())){
                    showToast(R.string.empty_tell);
                }else {
                    getBindCode();
                }
                break;
            case R.id.tv_save_bind:
                // The save path needs both a number and a code; if either is empty it shows a
                // toast and sends nothing.
                if (TextUtils.isEmpty(ed_tel_bind.getText().toString())){
                    showToast(R.string.empty_tell);
                }else if (TextUtils.isEmpty(ed_code_bind.getText().toString())){
                    showToast("验证码不能为空");
                }else {
                    bindTel();
                }
                break;
        }
    }

    private void bindTel() {

        // Final so the anonymous map function, which runs later on an io thread, can read it; the
        // values are taken from the fields at click time, not when the request runs.
        final Map<String, String> params = new HashMap<>();
        params.put("openid", openid);
        params.put("mob", ed_tel_bind.getText().toString());
        params.put("code", ed_code_bind.getText().toString());
        // The URL is the only item emitted. doOnSubscribe shows the load dialog on the subscribing
        // main thread before observeOn moves the post to Schedulers.io().
        Observable.just(ApiConfig.URL_BIND)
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
                        // Any network or parse failure is swallowed here and null is passed on, so
                        // such failures reach onNext rather than onError.
                        try {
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
                            if (json == null) {
                                showToast("绑定失败，请检查网络后重试");
                                return;
                            }
                            // Status 1 means success and 4 opens the rebinding choice; any other
                            // status produces no visible result.
                            int sta=AnalBase.getSta(json.toString());
                            if (sta==1){
                                LoginVo loginVo= AnalLogin.getLoginVo(json.toString());
                                String userName="";
                                String headPork="";
                                UserVo userVo=loginVo.getUserVo();
                                if (userVo!=null){
                                    userName=userVo.getNickname();
                                    headPork=loginVo.getUserVo().getPhoto();
                                }else {
                                    userName=getString(R.string.app_name)+"匿名用户";
                                }


                                // Saving the token and uid logs the user in. The login screen is
                                // finished through its static reference, when that is set, before
                                // this one, so the user returns to neither.
                                preferenceConfig.setToken(loginVo.getTok());
                                preferenceConfig.setUid(loginVo.getUid());
                                if (LoginAct.activity!=null){
                                    LoginAct.activity.finish();
                                }
                                finish();
                            }else if (sta==4){
                                showBindFailDialog();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getBindCode() {
        // A code request sends only the number; no token or openid is included.
        final HashMap<String, String> params = new HashMap<>();
        params.put("mob", ed_tel_bind.getText().toString());

        Observable.just(ApiConfig.URL_BIND_CODE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    json = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
                    if (json == null) {
                        showToast("获取验证码失败，请检查网络后重试");
                        return;
                    }
                    // Here sta is read as a string and compared to "1"; any other status leaves
                    // isGetCode false and shows nothing.
                    if ("1".equals(json.getString("sta"))) {
                        isGetCode = true;
                        // Starts a countdown of 60 on the code button through the base class. When
                        // it finishes, the callback clears isGetCode, which stops the text watcher
                        // from toggling the button.
                        startTimer(BindTellAct.this, 60, tv_code_bind, new OnTimeFinish() {
                            @Override
                            public void timeFinish() {
                                isGetCode = false;
                            }
                        });
                        showToast(R.string.sendCode_ok);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Built from a custom layout whose two text views share bindLisener; touching outside does not
     * close it, so the user has to pick one of the two actions.
     */
    private void showBindFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bind_fil, null);
        TextView tv_bind_dialogBind = (TextView) view.findViewById(R.id.tv_bind_dialogBind);
        TextView tv_login_dialogBind = (TextView) view.findViewById(R.id.tv_login_dialogBind);
        tv_bind_dialogBind.setOnClickListener(bindLisener);
        tv_login_dialogBind.setOnClickListener(bindLisener);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handles the two buttons of the failure dialog: one asks for confirmation before rebinding,
     * the other closes this activity.
     */
    private View.OnClickListener bindLisener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_bind_dialogBind:
                    goToBindDialog();
                    break;
                case R.id.tv_login_dialogBind:
                    finish();
                    break;
            }
        }
    };
    /**
     * Confirmation step before rebinding; only the positive button calls repeatBindTel, and the
     * negative one just dismisses the dialog.
     */
    private void goToBindDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("点击“确定”，您的手机号将与之前的账号解绑，并绑定在当前的新账号上");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                repeatBindTel();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog bindDialog=builder.create();

        bindDialog.setCanceledOnTouchOutside(false);
        bindDialog.show();
    }

    private void repeatBindTel() {
        // Unlike bindTel, this request carries no verification code, only the number and the
        // openid.
        final HashMap<String, String> params = new HashMap<>();
        params.put("mob", ed_tel_bind.getText().toString());
        params.put("openid", openid);

        Observable.just(ApiConfig.URL_BIND_LOGIN).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    json = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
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
                    if (json == null) {
                        showToast("绑定失败，请检查网络后重试");
                        return;
                    }
                    // On success it stores the token and uid the same way bindTel does and closes
                    // both screens; any other status shows nothing.
                    if ("1".equals(json.getString("sta"))) {
                        showToast("绑定成功");
                        LoginVo loginVo= AnalLogin.getLoginVo(json.toString());
                        preferenceConfig.setToken(loginVo.getTok());
                        preferenceConfig.setUid(loginVo.getUid());

                        if (LoginAct.activity!=null){
                            LoginAct.activity.finish();
                        }
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
