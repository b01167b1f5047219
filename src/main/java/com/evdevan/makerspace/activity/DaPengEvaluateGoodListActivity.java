/*
 * Shows a paged list of goods to evaluate for one order, fetched from the server into a
 * pull-to-refresh ListView. Refresh and load-more gestures both call getLists with a mode flag
 * that sets currentPage before the request is sent. The request runs on an IO thread, and the
 * parsed page is merged into lists on the main thread. The order id comes from the "orderid"
 * extra, and the shop id is read from DapengMarketActivity's static shopId each time a request is
 * built.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.EvaluateGoodAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.AssessmentGoodBean;
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DaPengEvaluateGoodListActivity extends BaseActivity {

    /**
     * Sent to the server as "retailid"; it stays null when the launching intent has no "orderid"
     * extra.
     */
    private String orderId;
    /**
     * One-based page number; getLists resets or advances it before each request, and the IO-thread
     * map reads it when building the form.
     */
    private int currentPage = 1;
    /**
     * Accumulates every loaded page; the same list object is handed to the adapter after each
     * merge.
     */
    private List<AssessmentGoodBean> lists = new ArrayList<>();
    private EvaluateGoodAdapter evaluateGoodAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_goodlist);
    }

    @Override
    protected void initIntent() {
        orderId = getIntent().getStringExtra("orderid");
    }

    @Override
    protected void initView() {
        setMiddleTitle("商品评价");
        setBackEnable();
        ListView lv_evalate = (ListView) findViewById(R.id.swipe_target);
        evaluateGoodAdapter = new EvaluateGoodAdapter(this);
        lv_evalate.setAdapter(evaluateGoodAdapter);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // Shows the refresh indicator from the start; initData issues no request of its own.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLists(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getLists(1);
            }
        });
    }

    /**
     * ref 0 means refresh and ref 1 means load more; any other value leaves currentPage unchanged
     * and appends the result.
     */
    private void getLists(final int ref) {
        Observable.just(ApiConfig.DAPENG_EVALUATE_GOOD_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (ref == 0) {
                            currentPage = 1;
                        }
                        if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .compose(DaPengEvaluateGoodListActivity.this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // A failed post or an unparsable reply is caught and yields null, which
                        // onNext treats as nothing to show.
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("retailid", orderId);
                            map.put("page", String.valueOf(currentPage));
                            map.put("shopid", DapengMarketActivity.shopId);
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are stopped in every terminal path, so neither is left
                        // spinning.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (ref == 1) {
                            currentPage--;
                        }
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // Stops both indicators before parsing, so they clear even when the
                            // reply cannot be used.
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            // Only a reply whose "sta" is "1" is used; otherwise the list keeps
                            // its previous contents.
                            if (json != null && "1".equals(json.optString("sta"))) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<AssessmentGoodBean>>() {
                                }.getType();
                                List<AssessmentGoodBean> temps = gson.fromJson(json.getJSONArray("list").toString(), type);
                                // With ref 0 the list is replaced; with ref 1 the page is
                                // appended, so 10 loaded items plus a page of 10 gives 20.
                                if (ref == 0) {
                                    lists.clear();
                                }
                                lists.addAll(temps);
                                evaluateGoodAdapter.setLists(lists);
                            } else if (ref == 1) {
                                currentPage--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
