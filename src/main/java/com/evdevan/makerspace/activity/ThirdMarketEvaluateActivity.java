/*
 * Lets the user rate one purchased item of an order and write a text review. initIntent reads the
 * order and the item index, and the submit button runs evaluateOrder. evaluateOrder checks the
 * rating and the text, builds the parameters on the main thread, and posts them on an io thread.
 * On a "1" status it closes ThirdMarketOrderDetailActivity when its static reference is set,
 * broadcasts market_submit_evaluate and finishes itself.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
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
 * 商品评论
 */

public class ThirdMarketEvaluateActivity extends BaseActivity {

    private OrderMarketBean orderMarketBean;
    private Button bt_submit;
    private RatingBar rb_bussness_num;
    private EditText et_evaluate;
    /**
     * Index into the order's detail list that picks the reviewed item; it is 0 when the extra is
     * absent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_evaluate);
    }

    @Override
    protected void initIntent() {
        position = getIntent().getIntExtra("position", 0);
        // Order passed as a Parcelable under "data"; evaluateOrder reads its id and the detail at
        // position.
        orderMarketBean = getIntent().getParcelableExtra("data");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("评价");
        bt_submit = (Button) findViewById(R.id.bt_submit);
        rb_bussness_num = (RatingBar) findViewById(R.id.rb_bussness_num);
        et_evaluate = (EditText) findViewById(R.id.et_evaluate);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        bt_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                evaluateOrder();
                break;
        }
    }

    private void evaluateOrder() {
        // Checks run in order: a zero rating is rejected first, then empty text, and only after
        // both pass is anything posted.
        if (rb_bussness_num.getRating() == 0) {
            showToast("评分不能为0分");
        } else if (TextUtils.isEmpty(et_evaluate.getText().toString())) {
            showToast("评价内容不能为空");
        } else {
            // The parameters are read from the rating bar and text field on the main thread before
            // subscribing, and the final map is then captured by the io-thread step.
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("uid", preferenceConfig.getUid());
            map.put("settlementid", orderMarketBean.getId());
            map.put("retailid", orderMarketBean.getDetail().get(position).getRetailid());
            // The float rating is sent in String.valueOf form, so four stars becomes "4.0".
            map.put("pjscore", String.valueOf(rb_bussness_num.getRating()));
            map.put("pjcontent", et_evaluate.getText().toString());
            // doOnSubscribe shows the loading dialog before the post, and each subscriber callback
            // dismisses it.
            Observable.just(ApiConfig.THIRD_MARKET_ORDER_EVALUATE).doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    showLoadDialog();
                }
            }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
                @Override
                public JSONObject call(String s) {
                    JSONObject object = null;
                    try {
                        // A failed post or an unparsable reply is caught and leaves object null
                        // for onNext.
                        object = new JSONObject(OkHttpClientManager.post(s, map));
                    } catch (Exception e) {
                        e.printStackTrace();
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
                }

                @Override
                public void onNext(JSONObject json) {
                    try {
                        dismissDialog();
                        if (json != null) {
                            if ("1".equals(json.getString("sta"))) {
                                showToast("评价成功!");
                                // The order detail screen is closed through its static reference
                                // when that is set. The broadcast then lets registered receivers
                                // react to the new review before this screen finishes.
                                if (ThirdMarketOrderDetailActivity.activity != null) {
                                    ThirdMarketOrderDetailActivity.activity.finish();
                                }
                                Intent intent = new Intent("market_submit_evaluate");
                                sendBroadcast(intent);
                                finish();
                            }
                        } else {
                            // Shown when the post or parsing failed and object came back null.
                            showToast("评价失败!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
