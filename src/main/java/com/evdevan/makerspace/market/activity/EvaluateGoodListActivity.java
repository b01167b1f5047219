/*
 * Shows the goods to evaluate for one order as a paged list, requested from
 * ApiConfig.EVALUATE_GOOD_LIST with the "orderid" extra sent as retailid. Pull-to-refresh and
 * load-more both call getLists. getLists moves the shared currentPage counter, posts the request
 * on an IO thread, and then on the main thread replaces or extends the lists field and hands the
 * whole list to the adapter. The layout's refresh and load-more indicators are cleared whatever
 * the outcome.
 */
package com.evdevan.makerspace.market.activity;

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

public class EvaluateGoodListActivity extends BaseActivity {
    private String orderId;
    /**
     * Holds the items of every page loaded so far. It is cleared only by a successful refresh and
     * passed whole to the adapter after each page.
     */
    private List<AssessmentGoodBean> lists = new ArrayList<>();
    /**
     * Page number sent as "page", counting from 1: reset to 1 on refresh and increased on each
     * load-more.
     */
    private int currentPage = 1;
    private SwipeToLoadLayout swipeToLoadLayout;
    private EvaluateGoodAdapter evaluateGoodAdapter;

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
        // Only puts the layout into its refreshing state; initData is empty, so data comes only
        // through the listeners set in initLisener.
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
     * ref==0刷新，ref==1加载更多
     *
     * @param ref
     */
    private void getLists(final int ref) {
        // Emits the URL once. doOnSubscribe moves currentPage before the post runs, so the request
        // uses the new page. Example: after a refresh (page 1), two load-mores send page 2 and
        // then page 3.
        Observable.just(ApiConfig.EVALUATE_GOOD_LIST)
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
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        // A network or JSON failure gives null instead of an error, so onError is
                        // not reached in those cases; onNext receives null and leaves the list as
                        // it is.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("retailid", orderId);
                            map.put("page", String.valueOf(currentPage));
                            String data = OkHttpClientManager.post(url, map);
                            jsonObject = new JSONObject(data);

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

                        // Completion follows onNext, so the indicators are cleared again here;
                        // calling this more than once does nothing further.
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
                            // Indicators are cleared first, so they stop even when the response is
                            // null or fails to parse.
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (ref == 1 && (json == null || !"1".equals(json.optString("sta")))) {
                                currentPage--;
                            }
                            if (null != json) {
                                // Only a "sta" of "1" counts as success; any other value leaves
                                // the list unchanged.
                                if ("1".equals(json.getString("sta"))) {

                                    Gson gson = new Gson();
                                    Type type = new TypeToken<List<AssessmentGoodBean>>() {
                                    }.getType();
                                    // A missing "list" array throws and is only logged, which
                                    // leaves the earlier items in place.
                                    List<AssessmentGoodBean> temps = gson.fromJson(json.getJSONArray("list").toString(), type);
                                    // Refresh replaces the items and load-more appends them. An
                                    // empty page leaves lists as it was, but the adapter is still
                                    // given the list again.
                                    if (ref == 0) {
                                        lists.clear();
                                    }
                                    lists.addAll(temps);
                                    evaluateGoodAdapter.setLists(lists);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }
}
