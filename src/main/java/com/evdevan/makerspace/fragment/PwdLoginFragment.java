/*
 * Login screen fragment offering phone-and-password sign-in plus QQ and WeChat sign-in, with links
 * to password recovery and registration. A password login validates the two fields, then posts
 * them with a device value. On status "1" it stores the returned token, user id and phone in
 * preferenceConfig and finishes the host activity. A third-party login first asks UMShareAPI for
 * the platform profile, and umAuthListener records the openid and nickname before calling
 * thirdLogin. thirdLogin either stores token and uid the same way or, on status 101, opens
 * BindTellAct, and the state field carries the chosen platform from onClick to the listener.
 */
package com.evdevan.makerspace.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.RegexUtils;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.BindTellAct;
import com.evdevan.makerspace.activity.FindPwdAct;
import com.evdevan.makerspace.activity.RegisterAct;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.AnalBase;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeviceValue;
import com.evdevan.makerspace.vo.LoginVo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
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

/**
 * Acts as the checked-change listener for the show-password box and, through onClick, as the click
 * listener for the five tappable views registered in initLisener.
 */
public class PwdLoginFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private EditText ed_tell_newLogin; // 用户名
    private EditText ed_pwd_newLogin; // 密码
    private TextView tv_forget_newLogin; // 忘记密码
    private TextView tv_regist_newLogin; // 注册

    private ImageView iv_QQ_newLogin;
    private ImageView iv_weChat_newLogin;

    private CheckBox cb_showpwd;
    private TextView tv_save_pwdLogin; // 登陆

    /**
     * WeChat API handle created and registered in initView; here it is only used to check whether
     * the WeChat client is installed before a WeChat login.
     */
    private IWXAPI api;
    /**
     * Platform user id from the last completed QQ or WeChat authorization; sent to the third-party
     * login endpoint and, when binding is needed, passed to BindTellAct as "ID" with nickname as
     * "data".
     */
    private String openid;
    private String nickname;


    /**
     * Set to 0 after a password login passes validation; umAuthListener reads it to choose the
     * profile key that holds the id, so it must be set before getPlatformInfo is called.
     */
    private int state = 0; // 记录是哪个第三方登录 1，qq 2，微信

    public PwdLoginFragment() {
        // Required empty public constructor
        openid = "";
        // Both start as empty strings so they are non-null before any authorization completes.
        nickname = "";
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_new_login, null);
    }

    @Override
    protected void initView(View view) {
        // onClick's installed check uses this instance, so initView has to run before any click is
        // handled.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID"); // 微信登陆
        api.registerApp("YOUR_WECHAT_APP_ID");
        ed_tell_newLogin = (EditText) view.findViewById(R.id.ed_tell_newLogin);
        ed_pwd_newLogin = (EditText) view.findViewById(R.id.ed_pwd_newLogin);
        tv_forget_newLogin = (TextView) view.findViewById(R.id.tv_forget_newLogin);
        tv_regist_newLogin = (TextView) view.findViewById(R.id.tv_regist_newLogin);
        iv_QQ_newLogin = (ImageView) view.findViewById(R.id.iv_QQ_newLogin);
        iv_weChat_newLogin = (ImageView) view.findViewById(R.id.iv_weChat_newLogin);
        cb_showpwd = (CheckBox) view.findViewById(R.id.cb_showpwd);
        tv_save_pwdLogin = (TextView) view.findViewById(R.id.tv_save_pwdLogin);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        cb_showpwd.setOnCheckedChangeListener(this);
        tv_forget_newLogin.setOnClickListener(this);
        tv_regist_newLogin.setOnClickListener(this);
        iv_QQ_newLogin.setOnClickListener(this);
        iv_weChat_newLogin.setOnClickListener(this);
        tv_save_pwdLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two social branches set state before starting authorization because umAuthListener
        // reads it when the profile arrives.
        switch (v.getId()) {
            case R.id.iv_QQ_newLogin: // qq登录
                state = 1;
                UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, umAuthListener);
                break;
            case R.id.iv_weChat_newLogin: // 微信登录
                // Without the WeChat client the tap only shows a toast, and state keeps its
                // previous value.
                if (!api.isWXAppInstalled()) {
                    showToast("您还未安装微信客户端，无法使用微信登陆!");
                    return;
                }
                state = 2;
                UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.tv_forget_newLogin: // 忘记密码
                Intent findIntent = new Intent(getActivity(), FindPwdAct.class);
                startActivity(findIntent);
                break;
            case R.id.tv_regist_newLogin: // 免费注册
                Intent intent = new Intent(getActivity(), RegisterAct.class);
                startActivity(intent);
                break;
            case R.id.tv_save_pwdLogin: // 密码登陆
                // state is reset only once validation passes, so a rejected form leaves it
                // unchanged.
                if(isPwdLogin()){
                    state = 0;
                    pwdLogin();
                }
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is shown: empty phone, empty password, then
     * phone format through RegexUtils.isMobileSimple; for example a blank phone with a blank
     * password reports only the empty phone.
     */
    private boolean isPwdLogin(){
        boolean flag = false;
        if(TextUtils.isEmpty(ed_tell_newLogin.getText().toString())){
            showToast(R.string.empty_tell);
        }else if(TextUtils.isEmpty(ed_pwd_newLogin.getText().toString())){
            showToast(R.string.empty_pass);
        }else if(!RegexUtils.isMobileSimple(ed_tell_newLogin.getText().toString())){
            showToast(R.string.err_tell);
        }else{
            flag =true;
        }
        return flag;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // A checked box shows the password as plain text; unchecking puts
            // PasswordTransformationMethod back to mask it.
            ed_pwd_newLogin.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            ed_pwd_newLogin.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        // Swapping the transformation method can move the cursor, so it is put back at the end of
        // the current text.
        ed_pwd_newLogin.setSelection(ed_pwd_newLogin.getText().length());
    }

    /***
     * 第三方登录请求
     */
    private void thirdLogin() {
        // The URL is emitted once; doOnSubscribe shows the loading dialog on the subscribing
        // thread before observeOn moves the post and parse onto an io thread.
        Observable.just(ApiConfig.URL_LOGIN_OTHER)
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
                        JSONObject jsonObject = null;
                        try {
                            // Only the openid is posted; nickname is not sent here and is kept for
                            // BindTellAct.
                            Map<String, String> params = new HashMap<>();
                            params.put("openid", openid);
                            String req = OkHttpClientManager.post(s,params);
                            // If the post or parse throws, null is emitted, and onNext shows a
                            // network failure toast.
                            jsonObject = new JSONObject(req);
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
                        // dismissDialog also runs at the start of onNext, so on a normal run it is
                        // called twice.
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
                                showToast("网络请求失败");
                                return;
                            }
                            // The status is read from the raw JSON text: 1 saves the session and
                            // closes the activity, 101 opens phone binding, and any other value
                            // shows the server message from AnalBase.getErr.
                            int sta = AnalBase.getSta(json.toString());
                            if (sta == 1){
                                LoginVo loginVo = AnalLogin.getLoginVo(json.toString());
                                preferenceConfig.setToken(loginVo.getTok());
                                preferenceConfig.setUid(loginVo.getUid());
                                getActivity().finish();
                            }else if(sta == 101){
                                // 未绑定手机号，跳转绑定
                                Intent intent = new Intent(getActivity(), BindTellAct.class);
                                intent.putExtra("ID",openid);
                                intent.putExtra("data",nickname);
                                startActivity(intent);
                            }else{
                                showToast(AnalBase.getErr(json.toString()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /***
     * 密码登录请求
     */
    private void pwdLogin() {
        // Parameters are read from the fields here, on the calling thread, before the work moves
        // to io, so the map step only touches this final map.
        final Map<String, String> params = new HashMap<>();
        params.put("mob",ed_tell_newLogin.getText().toString());
        params.put("device", DeviceValue.getDevice(getActivity()));
        params.put("pwd",ed_pwd_newLogin.getText().toString());

        // Same pipeline shape as thirdLogin: dialog on subscribe, post and parse on io, result
        // handled on the main thread.
        Observable.just("https://api.example/index.php?g=user&m=login&a=app_login")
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
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(OkHttpClientManager.post(s,params));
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
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            // getString throws if "sta" is missing; the catch below then only
                            // prints the stack trace and no toast is shown.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                LoginVo loginVo = AnalLogin.getLoginVo(json.toString());
                                preferenceConfig.setToken(loginVo.getTok());
                                preferenceConfig.setUid(loginVo.getUid());
                                // Unlike thirdLogin, the typed phone number is stored too, read
                                // again from the field when the result arrives.
                                preferenceConfig.setMobile(ed_tell_newLogin.getText().toString());

                                getActivity().finish();
                            } else {
                                // A null json falls through to here and shows a network failure
                                // toast.
                                showToast(json == null ? "网络请求失败" : json.getString("err"));
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Callback for the getPlatformInfo calls made in onClick; only onComplete continues the flow,
     * while error and cancel just dismiss any loading dialog.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // QQ profiles carry the id under "uid" and WeChat under "openid"; with state 0 neither
            // branch runs and openid keeps its previous value.
            if(state ==1){
                openid = map.get("uid");
            }else if(state == 2){
                openid = map.get("openid");
            }

            nickname = map.get("name"); // 昵称

            // thirdLogin reads openid and nickname from the fields, so both are assigned before it
            // is called.
            thirdLogin();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            dismissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            dismissDialog();
        }
    };
}
