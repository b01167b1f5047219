/*
 * Runs phone-number login by SMS code, and third-party login through QQ or WeChat. Each of the
 * three server calls follows one pattern. Observable.just(url) shows the load dialog on subscribe,
 * then switches to the io scheduler to post form fields with OkHttpClientManager and parse the
 * reply into a JSONObject, returning null on any failure. It then switches back to the main thread
 * to dismiss the dialog and act on the result. A successful login stores the token and uid in
 * preferenceConfig and finishes the hosting activity. The state field and the isGetCode flag are
 * shared between click handling, the third-party callback and the code-request result.
 */
package com.evdevan.makerspace.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.RegexUtils;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.BindTellAct;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.AnalBase;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.LoginVo;
import com.evdevan.makerspace.vo.UserVo;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CodeLoginFragment extends BaseFragment{

    private EditText ed_tel_codeLogin,ed_code_codeLogin;
    private TextView tv_code_codeLogin,tv_save_codeLogin;
    private ImageView iv_QQ_codeLogin,iv_weChat_codeLogin;
    /**
     * Records which login the next result belongs to: 0 for SMS, 1 for QQ, 2 for WeChat. The
     * third-party callback reads it to pick the map key that holds the account id.
     */
    private int state=0;

    /**
     * True from a successful code request until the countdown's timeFinish callback. While it is
     * set, the text watcher leaves the code button's clickability and color alone, so typing
     * cannot re-enable the button mid-countdown.
     */
    private boolean isGetCode;
    /**
     * Filled by umAuthListener before thirdLogin runs; both are passed on to BindTellAct when the
     * server reports no bound account.
     */
    private String openid = "";
    private String nickname = "";
    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Inflated with no parent, so no parent layout params are applied to the root view.
        View view=inflater.inflate(R.layout.fragment_code_login,null);
        return view;
    }

    @Override
    protected void initView(View view) {
        ed_tel_codeLogin=(EditText)view.findViewById(R.id.ed_tel_codeLogin);
        ed_code_codeLogin=(EditText)view.findViewById(R.id.ed_code_codeLogin);
        tv_code_codeLogin=(TextView)view.findViewById(R.id.tv_code_codeLogin);
        tv_save_codeLogin=(TextView)view.findViewById(R.id.tv_save_codeLogin);
        iv_QQ_codeLogin=(ImageView)view.findViewById(R.id.iv_QQ_codeLogin);
        iv_weChat_codeLogin=(ImageView)view.findViewById(R.id.iv_weChat_codeLogin);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

        ed_tel_codeLogin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the code button, in the theme color, only while the typed number passes
                // RegexUtils.isMobileSimple; otherwise the button is greyed and unclickable.
                if(!isGetCode) {
                    if (RegexUtils.isMobileSimple(ed_tel_codeLogin.getText().toString())) {
                        tv_code_codeLogin.setClickable(true);
                        tv_code_codeLogin.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_color));
                    } else {
                        tv_code_codeLogin.setClickable(false);
                        tv_code_codeLogin.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_ccc));
                    }
                }
            }
        });
        // The fragment itself is the click listener for all four views; onClick dispatches on the
        // view id.
        tv_code_codeLogin.setOnClickListener(this);
        tv_save_codeLogin.setOnClickListener(this);
        iv_QQ_codeLogin.setOnClickListener(this);
        iv_weChat_codeLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_QQ_codeLogin://QQ登录
                // state is set before the authorization request so that onComplete knows which key
                // to read.
                state=1;
                UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(),  SHARE_MEDIA.QQ,umAuthListener);
                break;
            case R.id.iv_weChat_codeLogin://微信登录
                state=2;
                UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(),  SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.tv_code_codeLogin://点击获取验证码
                // The number is checked again on click. The else covers only the getCode call, and
                // the following break runs in both cases.
                if(!RegexUtils.isMobileSimple(ed_tel_codeLogin.getText().toString())){
                    showToast("请输入正确的手机号码!");
                }else
                getCode();
                break;
            case R.id.tv_save_codeLogin:
                // Only emptiness is checked for both fields on this path; the number's format is
                // not checked.
                if(TextUtils.isEmpty(ed_tel_codeLogin.getText().toString())){
                    showToast(R.string.empty_tell);
                    break;
                }
                if(TextUtils.isEmpty(ed_code_codeLogin.getText().toString())){
                    showToast("验证码不能为空");
                    break;
                }
                state=0;
                login();
                break;
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i,
                               Map<String, String> map) {
            if(state==1){//qq唯一标识
                // QQ's result carries the id under "uid" and WeChat's under "openid"; with state 0
                // neither branch runs and openid keeps its earlier value. Both platforms give the
                // nickname under "name".
                openid=map.get("uid");
            }else if(state==2){//微信唯一标识
                openid=map.get("openid");
            }
            nickname=map.get("name");
            thirdLogin();
        }
        @Override
        public void onError(SHARE_MEDIA share_media, int i,
                            Throwable throwable) {
            // Both failure paths only dismiss the dialog; no message is shown and thirdLogin is
            // not called.
            dismissDialog();
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            dismissDialog();
        }

    };

    /**
     * 第三方登陆
     */
    private void thirdLogin() {
        Observable.just(ApiConfig.URL_LOGIN_OTHER).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // doOnSubscribe runs on the subscribing thread, here the main thread, so the
                // dialog is shown before the request starts on the io scheduler.
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

            @Override
            public JSONObject call(String s) {
                // Any exception from the post or the JSON parse leaves jo null instead of failing
                // the stream, so onError is not reached in these cases; onNext reports a null jo
                // as a network failure.
                JSONObject jo = null;
                try {
                    Map<String,String> map = new HashMap<>();
                    map.put("openid", openid);
                    String str = OkHttpClientManager.post(s, map);
                    jo = new JSONObject(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jo;
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {

                    @Override
                    public void onCompleted() {
                        // Observable.just emits once and then completes, so dismissDialog runs
                        // again here after onNext has already called it.
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jo) {
                        try {
                            dismissDialog();
                            if (jo == null) {
                                showToast("网络请求失败");
                                return;
                            }
                            // Status 1 means an account is linked to this openid: the credentials
                            // are stored and the activity is closed. Status 101 means no account
                            // is linked: BindTellAct is opened with the openid as "ID" and the
                            // nickname as "data". Any other status shows the server's error text.
                            int sta = AnalBase.getSta(jo.toString());
                            if (sta == 1) {
                                LoginVo loginvo = AnalLogin.getLoginVo(jo
                                        .toString());
                                preferenceConfig.setToken(loginvo.getTok());
                                preferenceConfig.setUid(loginvo.getUid());
                                getActivity().finish();
                            }else if (sta == 101) {//注册
                                Intent i=new Intent(getActivity(),BindTellAct.class);
                                i.putExtra("ID",openid);
                                i.putExtra("data",nickname);
                                // This activity is not finished here, so returning from
                                // BindTellAct lands back on this fragment.
                                startActivity(i);
                            } else {
                                showToast(AnalBase.getErr(jo.toString()));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 短信验证码登录
     */
    private void login() {
        // The phone and code are read here on the main thread and captured by the io-thread
        // function, so the EditTexts are never touched off the main thread.
        HashMap<String,String> params=new HashMap<>();
        params.put("mob",ed_tel_codeLogin.getText().toString());
        params.put("code",ed_code_codeLogin.getText().toString());
        Observable.just(ApiConfig.URL_SMSLOGIN).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

            @Override
            public JSONObject call(String s) {
                JSONObject jo = null;
                try {
                    String str = OkHttpClientManager.post(s, params);
                    jo = new JSONObject(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jo;
            }

        }).observeOn(AndroidSchedulers.mainThread())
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
                    public void onNext(JSONObject jo) {
                        try {
                             dismissDialog();
                            // JSONObject.getString returns a number as its text, so a numeric sta
                            // of 1 also matches "1". A missing sta key throws JSONException, which
                            // is caught below and only logged.
                            if (jo != null && "1".equals(jo.getString("sta"))) {
                                LoginVo loginvo = AnalLogin.getLoginVo(jo
                                        .toString());
                                UserVo userVo = loginvo.getUserVo();
                                String nickname = "";
                                String headPhoto = "";
                                if (userVo != null) {
                                    nickname = loginvo.getUserVo().getNickname();
                                    headPhoto = loginvo.getUserVo()
                                            .getPhoto();
                                } else {
                                    nickname = getString(R.string.app_name)
                                            + "匿名用户";
                                }
                                preferenceConfig.setToken(loginvo.getTok());
                                preferenceConfig.setUid(loginvo.getUid());
                                // The mobile saved is whatever the phone field holds when the
                                // response arrives.
                                preferenceConfig.setMobile(ed_tel_codeLogin.getText().toString());
                                getActivity().finish();
                            } else {
                                // jo is null only when the post or parse failed, which is shown as
                                // a network error; otherwise the server's err text is shown.
                                showToast(jo == null ? "网络请求失败" : jo.getString("err"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取短信验证码
     */
    private void getCode() {
        // Same request pattern as login, posting only the phone number.
        HashMap<String,String> params=new HashMap<>();
        params.put("mob",ed_tel_codeLogin.getText().toString());
        Observable.just(ApiConfig.URL_SMSLOGIN_CODE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

            @Override
            public JSONObject call(String s) {
                JSONObject jo = null;
                try {
                    String str = OkHttpClientManager.post(s, params);
                    jo = new JSONObject(str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jo;
            }

        }).observeOn(AndroidSchedulers.mainThread())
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
                    public void onNext(JSONObject jo) {
                        try {
                             dismissDialog();
                            if (jo != null && "1".equals(jo.getString("sta"))) {
                                showToast(R.string.sendCode_ok);
                                // isGetCode is set before the countdown starts, so the watcher
                                // cannot re-enable the button during it.
                                isGetCode=true;
                                // The countdown is given 60 and the code button; its timeFinish
                                // callback clears isGetCode, so later typing again controls the
                                // button.
                                startTimer(getActivity(), 60, tv_code_codeLogin, new BaseFragment.OnTimeFinish() {
                                    @Override
                                    public void timeFinish() {
                                        isGetCode=false;
                                    }
                                });
                            } else {
                                showToast(jo == null ? "网络请求失败" : jo.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
