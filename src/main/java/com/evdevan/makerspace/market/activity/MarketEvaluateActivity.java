/*
 * Collects a star rating and a text review for one item of a market order and posts them to the
 * order-evaluation endpoint. The order bean and the index of the item come from the launching
 * intent. The submit button routes through onClick to evaluateOrder, which checks the input, runs
 * the HTTP post on an IO thread and handles the JSON reply on the main thread. On success it
 * closes the order-detail screen through its static activity reference, broadcasts
 * "market_submit_evaluate" so listeners can react, and finishes itself.
 */
package com.evdevan.makerspace.market.activity;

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
 * 评价
 */
public class MarketEvaluateActivity extends BaseActivity {

    /**
     * Order being reviewed, read from the "data" extra; evaluateOrder uses it without a null
     * check, so the caller must supply it.
     */
    private OrderMarketBean orderMarketBean;
    /**
     * Index into the order's detail list that picks which item is reviewed; it is 0 when the extra
     * is missing.
     */
    private int position;
    private Button bt_submit;
    private RatingBar rb_bussness_num;
    private EditText et_evaluate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_evaluate);
    }

    @Override
    protected void initIntent() {
        position = getIntent().getIntExtra("position", 0);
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
        // The activity itself is the click listener; onClick dispatches on the view id.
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
        // A zero rating is rejected before empty text is checked, so each tap shows at most one
        // toast, and nothing is sent until both checks pass.
        if (rb_bussness_num.getRating() == 0) {
            showToast("评分不能为0分");
        } else if (TextUtils.isEmpty(et_evaluate.getText().toString())) {
            showToast("评价内容不能为空");
        } else {
            final HashMap<String, String> map = new HashMap<>();
            map.put("uid", preferenceConfig.getUid());
            map.put("settlementid", orderMarketBean.getId());
            // position must lie within the detail list, or get throws before any request starts.
            map.put("retailid", orderMarketBean.getDetail().get(position).getRetailid());
            // The float rating is sent as its Java string form, so 4 stars becomes "4.0".
            map.put("pjscore", String.valueOf(rb_bussness_num.getRating()));
            map.put("pjcontent", et_evaluate.getText().toString());
            // The URL is emitted once. doOnSubscribe shows the loading dialog on the subscribing
            // thread before the post moves to Schedulers.io().
            Observable.just(ApiConfig.MARKET_ORDER_EVALUATE)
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
                            try {
                                // Network and parse failures are caught here and give a null
                                // JSONObject, which onNext treats like a failed reply.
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
                            // The dialog is dismissed on every terminal path: completion, error
                            // and each reply.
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

                                // Only "sta" equal to "1" counts as success; any other value leaves
                                // the screen open with no message, and a null reply shows a failure
                                // toast.
                                if (json != null && "1".equals(json.getString("sta"))) {
                                    showToast("评价成功!");
                                    // Static reference to the order-detail screen; the null check
                                    // covers the case where that screen is not alive.
                                    if (MarketOrderDetailActivity.activity != null) {
                                        MarketOrderDetailActivity.activity.finish();
                                    }
                                    // Listeners registered for this action string are told a
                                    // review was submitted before this screen closes.
                                    Intent intent = new Intent("market_submit_evaluate");
                                    sendBroadcast(intent);
                                    finish();
                                } else if (json == null) {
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
