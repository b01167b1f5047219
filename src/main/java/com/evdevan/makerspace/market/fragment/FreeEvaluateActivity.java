/*
 * Lets the user rate and review one item of a free-purchase order and posts the review to the
 * server. initIntent receives the order and the index of the item being rated; the submit button
 * calls evaluateOrder, which validates the input, builds the request map and runs the POST through
 * an RxJava chain. On a successful reply it closes both this screen and any open
 * FreeOrderDetailActivity held in that class's static field.
 */
package com.evdevan.makerspace.market.fragment;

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

public class FreeEvaluateActivity extends BaseActivity {
    private Button bt_submit;
    private RatingBar rb_bussness_num;
    private EditText et_evaluate;
    /**
     * Index into the order's detail list that selects which item's retailid is sent; it defaults
     * to 0 when the extra is missing.
     */
    private int position;
    private OrderMarketBean orderMarketBean;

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
        // Input is checked before any request is built: a zero rating and empty text each only
        // show a toast and return without a network call.
        if (rb_bussness_num.getRating() == 0) {
            showToast("评分不能为0分");
        } else if (TextUtils.isEmpty(et_evaluate.getText().toString())) {
            showToast("评价内容不能为空");
        } else {
            // Declared final so the anonymous map function below can read it on the IO thread.
            final HashMap<String, String> map = new HashMap<>();
            map.put("uid", preferenceConfig.getUid());
            map.put("checkoutid", orderMarketBean.getId());
            map.put("retailid", (orderMarketBean.getDetail().get(position)).getRetailid());
            // The float rating is sent in its String.valueOf form, so three and a half stars
            // becomes "3.5" and three stars becomes "3.0".
            map.put("pjscore", String.valueOf(rb_bussness_num.getRating()));
            map.put("pjcontent", et_evaluate.getText().toString());
            Observable.just(ApiConfig.FREE_ORDER_EVALUATE)
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            // Runs when subscribe is called, on the calling main thread, so the
                            // loading dialog appears before the request starts.
                            showLoadDialog();
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<String, JSONObject>() {
                        @Override
                        public JSONObject call(String s) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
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
                            // Only reached for exceptions outside the map step; the dialog is
                            // dismissed here so it does not stay on screen.
                            dismissDialog();
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            try {
                                dismissDialog();
                                // A null reply or any "sta" other than "1" shows nothing and
                                // leaves the screen open, so the user can submit again.
                                if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                    showToast("评价成功!");
                                    // The detail screen is closed as well, so after a successful
                                    // review the user returns past it rather than back to it.
                                    if (FreeOrderDetailActivity.activity != null) {
                                        FreeOrderDetailActivity.activity.finish();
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
}
