/*
 * Shows the app-recommendation screen: the app name with its installed version, a version line
 * that becomes a download link when the server reports a different version, an invite line filled
 * with the user's mobile number, and a share button. Two background requests feed the screen.
 * getAppVersion starts in initView, and getMobile runs one second later through the handler. Each
 * posts uid and tok on an IO thread and passes the parsed JSON back to the main thread, where only
 * the views are touched. The version result is stored as the tv_version tag, and onClick reads it
 * later to start the download.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.AppUtils;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import versionchecklib.v2.AllenVersionChecker;
import versionchecklib.v2.builder.DownloadBuilder;
import versionchecklib.v2.builder.UIData;

/**
 * 我的推荐页面
 */

public class RecommendActivity extends BaseActivity {

    private ImageView iv_share;
    private TextView tv_version, tv_code;
    /**
     * Obtained in onCreate and used only by the invite-code click, which places text on the system
     * clipboard.
     */
    private ClipboardManager cm;
    /**
     * The mobile number from the last successful getMobile reply, used as the invite code.
     */
    private String mobile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_recommend);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("推荐APP");
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_code = (TextView) findViewById(R.id.tv_code);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setImageResource(R.mipmap.icon_share_group);
        iv_share.setVisibility(View.VISIBLE);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);

        // Joins the app name string with the installed version name, so a package version of 1.2
        // shows as the name followed by V1.2.
        tv_name.setText(getString(R.string.app_name) + " V" + AppUtils.getAppVersionName(RecommendActivity.this));
        //请求版本更新
        getAppVersion();
        // Posts message 100 one second from now; handleMessage ignores the what value and calls
        // getMobile, so the mobile request always starts after the version request has been
        // launched.
        handler.sendEmptyMessageDelayed(100, 1000);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // All three views share this activity as listener, and onClick dispatches on the view id.
        tv_version.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_version:
                // The tag is set only when the server version differs from the installed one, so
                // an up-to-date check or a failed check leaves this click doing nothing.
                if (tv_version.getTag() != null) {
                    JSONObject json = (JSONObject) tv_version.getTag();
                    try {
                        // Both keys must exist in the stored result object; if one is missing, a
                        // JSONException is printed and no download starts.
                        String content = json.getString("content");
                        String url = json.getString("url");

                        DownloadBuilder builder = AllenVersionChecker
                                .getInstance()
                                .downloadOnly(crateUIData(url, content));
                        // Shows a progress dialog while downloading and asks for a fresh download
                        // each time instead of reusing an earlier file.
                        builder.setShowDownloadingDialog(true);
                        builder.setForceRedownload(true);
                        builder.excuteMission(this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_share:
                // Offers three share targets; uMShareListener turns a not-installed error into a
                // toast for two of them.
                new ShareAction(this)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                        .setCallback(uMShareListener)
                        .withMedia(shareUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.evdevan.makerspace", getString(R.string.app_name), getString(R.string.app_name) + "，科技让购物更便捷！", ""))
                        .open();


                break;
            case R.id.tv_code:
                // The copied text is the fixed invite sentence followed by the mobile only;
                // before the reply arrives, nothing is copied.
                if (mobile != null) {
                    cm.setText("府易APP邀请您来注册了！输入我的邀请码有惊喜的哟！！" + mobile);
                    showToast("复制成功，赶快发给你的好朋友吧!");
                }
                break;
        }
    }

    /**
     * 自定义UI
     */
    private UIData crateUIData(String url, String content) {
        // Builds the downloader's dialog data: a fixed title, the server URL as the download
        // target, and the server content as the body text.
        UIData uiData = UIData.create();
        uiData.setTitle("有新版本更新！");
        uiData.setDownloadUrl(url);
        uiData.setContent(content);

        return uiData;
    }

    /**
     * 获取用户手机号
     */
    private void getMobile() {
        // Emits the endpoint constant once; observeOn(io) placed before map moves the blocking
        // post off the main thread, and the second observeOn brings the result back for view
        // updates.
        rx.Observable.just(ApiConfig.GET_USER_MOBILE)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("tok", preferenceConfig.getToken());
                            // Any network or parse failure is printed and leaves json null, so the
                            // subscriber receives null instead of an onError call.
                            json = new JSONObject(OkHttpClientManager.post(s, map));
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

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            if (json != null) {
                                // Only a sta of "1" counts as success; any other reply leaves
                                // tv_code unchanged.
                                if ("1".equals(json.getString("sta"))) {
                                    mobile = json.getString("mobile");
                                    tv_code.setText(mobile + "（点击复制）");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取app版本信息
     */
    private void getAppVersion() {
        // A zero-delay timer serves only as a trigger; the Long it carries is ignored in map.
        rx.Observable.timer(0, TimeUnit.SECONDS)
                .compose(this.<Long>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<Long, JSONObject>() {
                    @Override
                    public JSONObject call(Long aLong) {
                        JSONObject json = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            // Sends the same tok and uid pair as getMobile, but to the version
                            // endpoint.
                            json = new JSONObject(OkHttpClientManager.post(ApiConfig.APP_UPDATE_VERSION, params));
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

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        if (json != null) {
                            try {
                                JSONObject jsonObject = json.getJSONObject("result");
                                String version = jsonObject.getString("version");
                                // Plain string comparison with the installed version name, so any
                                // difference, older or newer, counts as an update. For example,
                                // installed 1.2 and server 1.3 gives the text V1.3 with the
                                // download prompt and stores the result object as the tag.
                                if (AppUtils.getAppVersionName(RecommendActivity.this).equals(version)) {
                                    tv_version.setText("已是最新版本");
                                } else {
                                    tv_version.setTag(jsonObject);
                                    tv_version.setTextColor(getResources().getColor(R.color.theme_color));
                                    tv_version.setText("V" + version + " 点击下载");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Reacts to any message by calling getMobile; only the delayed message from initView is sent
     * to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getMobile();
        }
    };

    UMShareListener uMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Matches on the error message text; a WEIXIN_CIRCLE error matches neither branch and
            // shows no toast, and neither does any other error.
            if (throwable.getMessage().contains("没有安装应用")) {
                if (SHARE_MEDIA.WEIXIN.equals(share_media)) {
                    showToast("您还未安装微信客户端");
                }
                if (SHARE_MEDIA.QQ.equals(share_media)) {
                    showToast("您还未安装QQ客户端");
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };
}
