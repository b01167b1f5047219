/*
 * Collects a star rating and a text review for one item of a market order and posts them to the
 * server. The order bean and the item index arrive as intent extras. On a submit click,
 * evaluateOrder checks both inputs and builds the form fields on the main thread. It posts them
 * and parses the reply into a JSONObject on an io thread, then handles the result back on the main
 * thread. On a reply whose sta is "1" it finishes the open order detail screen through that
 * class's static handle, sends the "market_submit_evaluate" broadcast and closes itself.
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DaPengMarketEvaluateActivity extends BaseActivity {


    private EditText et_evaluate;
    private OrderMarketBean orderMarketBean;
    /**
     * Index into the order bean's detail list that selects the item under review; it is 0 when the
     * extra is absent.
     */
    private int position;
    private Button bt_submit;
    private RatingBar rb_bussness_num;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_evaluate);
    }

    @Override
    protected void initIntent() {
        position = getIntent().getIntExtra("position", 0);
        // evaluateOrder reads this bean with no null check, so the starting intent has to carry
        // it.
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
        // Either failed check only shows a toast and sends no request; the rating is a float
        // compared against 0.
        if (rb_bussness_num.getRating() == 0) {
            showToast("评分不能为0分");
        } else if (TextUtils.isEmpty(et_evaluate.getText().toString())) {
            showToast("评价内容不能为空");
        } else {
            final HashMap<String, String> map = new HashMap<>();
            map.put("uid", preferenceConfig.getUid());
            // The market screen's static shopId is read at click time, and whatever value it holds
            // then is sent.
            map.put("shopid", DapengMarketActivity.shopId);
            map.put("settlementid", orderMarketBean.getId());
            // position picks the reviewed item's retailid from the bean's detail list, so it must
            // be a valid index into that list.
            map.put("retailid", orderMarketBean.getDetail().get(position).getRetailid());
            // The float rating is sent in Java's string form, e.g. 4 stars becomes "4.0".
            map.put("pjscore", String.valueOf(rb_bussness_num.getRating()));
            map.put("pjcontent", et_evaluate.getText().toString());
            // doOnSubscribe shows the loading dialog on the subscribing (main) thread; the first
            // observeOn moves the post and parse onto an io thread; the second brings the result
            // back for UI work.
            rx.Observable.just(ApiConfig.DAPENG_MARKET_ORDER_EVALUATE).
                    doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showLoadDialog();
                        }
                    }).
                    observeOn(Schedulers.io()).
                    map(new Func1<String, JSONObject>() {
                        public JSONObject call(String url) {
                            JSONObject json = null;
                            // A network or parse failure is caught here and yields null, so it
                            // reaches onNext as null instead of onError.
                            try {
                                String result = OkHttpClientManager.post(url, map);
                                json = new JSONObject(result);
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
                        public void onNext(JSONObject json2) {
                            try {
                                // Dismissed as soon as the reply arrives; onCompleted and onError
                                // dismiss again to cover every terminal path.
                                dismissDialog();
                                // Only sta equal to "1" counts as success; a non-null reply with
                                // any other sta shows no message.
                                if (json2 != null && "1".equals(json2.getString("sta"))) {
                                    showToast("评价成功!");
                                    // The static handle is null when no detail screen is alive, so
                                    // the finish is skipped in that case.
                                    if (DaPengMarketOrderDetailActivity.activity != null) {
                                        DaPengMarketOrderDetailActivity.activity.finish();
                                    }
                                    // Announces the submitted review to any receiver registered
                                    // for this action.
                                    Intent intent = new Intent("market_submit_evaluate");
                                    sendBroadcast(intent);
                                    finish();
                                } else if (json2 == null) {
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
