/*
 * Looks up a single product by the code passed in the intent and shows its image, name and price.
 * initIntent stores the code and initView starts the request with it, so the code must be read
 * before initView runs. The lookup posts the code on an IO thread. A reply with sta "1" fills the
 * views; anything else shows a notice dialog whose confirm button closes the screen.
 */
package com.evdevan.makerspace.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.CircleTransform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GoodInfoActivity extends BaseActivity {

    private ImageView iv_icon;
    private TextView tv_goodname;
    private TextView tv_price;
    /**
     * Product code from the "code" extra; it is null if the extra is absent and is sent unchanged.
     */
    private String code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_info);
    }

    @Override
    protected void initIntent() {
     code=getIntent().getStringExtra("code");
    }

    @Override
    protected void initView() {
        setBackEnable();
        iv_icon= (ImageView) findViewById(R.id.iv_icon);
        tv_goodname= (TextView) findViewById(R.id.tv_goodname);
        tv_price= (TextView) findViewById(R.id.tv_price);

        // Uses the code from initIntent; the request starts as soon as the views exist.
        getGoodInfos(code);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }

    private void getGoodInfos(final String code) {
        Observable.just(ApiConfig.GET_GOODINFO).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    // The code is sent under the key txm, the only parameter.
                    map.put("txm",code);
                    object = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showToast("网络异常，请稍后重试");
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    if (json != null && "1".equals(json.getString("sta"))) {
                        Glide.with(App.getAppContext()).load("http://" + json.getJSONObject("list").getString("sptp"))
                                .error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg)
                                .transform(new CircleTransform(App.getAppContext())).into(iv_icon);
                        tv_goodname.setText(json.getJSONObject("list").getString("spmc"));
                        tv_price.setText("￥"+json.getJSONObject("list").getString("price"));
                    }else {
                        new AlertDialog.Builder(GoodInfoActivity.this).setTitle("温馨提示").setMessage("暂无此商品！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the dialog finishes the activity; dismissing it
                                // another way leaves the empty screen open.
                                finish();
                            }
                        }).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
