/*
 * Shows the goods evaluations for one order as a list that supports pull-to-refresh and load-more.
 * Each POST request is built from the order id in the intent and the currentPage counter, and runs
 * on an IO thread. The JSON reply is parsed on the main thread into AssessmentGoodBean items,
 * which collect in lists and are handed to the adapter. A refresh resets to page one and replaces
 * the list, while load-more asks for the next page and appends to it.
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

public class ThirdEvaluateGoodListActivity extends BaseActivity {

    private String orderId;
    private EvaluateGoodAdapter evaluateGoodAdapter;
    private SwipeToLoadLayout swipeToLoadLayout ;
    /**
     * Reset to 1 by a refresh and incremented before each load-more request; a failed
     * load-more request decrements it again.
     */
    private int currentPage = 1;//当前页
    /**
     * Holds every loaded page, and the adapter receives this same list instance each time.
     */
    private List<AssessmentGoodBean> lists =new ArrayList<>();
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
        ListView lv_evalate = (ListView)findViewById(R.id.swipe_target);
        evaluateGoodAdapter = new EvaluateGoodAdapter(this);
        lv_evalate.setAdapter(evaluateGoodAdapter);
        swipeToLoadLayout = (SwipeToLoadLayout)findViewById( R.id.swipeToLoadLayout );
        // Starts the layout in its refreshing state. Data is loaded only by the refresh and
        // load-more listeners attached in initLisener, which call getLists.
        swipeToLoadLayout.setRefreshing(true);
    }



    /**
     * ref 0 means refresh and ref 1 means load-more; any other value keeps the current page and
     * appends. For example, after a refresh the page is 1, two load-mores request pages 2 and 3,
     * and the next refresh goes back to 1 and clears the list.
     */
    private void getLists(final int ref) {
        Observable.just(ApiConfig.THIRD_EVALUATE_GOOD_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The page changes in doOnSubscribe, before the request reads it, and a
                        // failed load-more request steps it back.
                        if(ref==0){
                            currentPage = 1;
                        }
                        if(ref==1){
                            currentPage++;
                        }

                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Any failure in the request or in parsing leaves this null, and onNext
                        // skips a null reply.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<String,String>();
                            map.put("retailid",orderId);
                            map.put("page",String.valueOf(currentPage));

                            String jsonStr =
                                    OkHttpClientManager.post(s, map);
                            jsonObject = new JSONObject(jsonStr);

                        } catch (Exception e) {
                            e.printStackTrace();
                            if(ref==1){
                                currentPage--;
                            }
                        }

                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // The spinners are stopped on completion, on error and in onNext, so
                        // neither keeps spinning after a failed request.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (json != null) {
                                // Only a reply whose sta is the string 1 is used; any other reply
                                // leaves the list unchanged.
                                if ("1".equals(json.getString("sta"))) {
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<List<AssessmentGoodBean>>() {
                                    }.getType();
                                    List<AssessmentGoodBean> temps = gson.fromJson(json.getJSONArray("list").toString(), type);
                                    // Clearing only on refresh makes load-more append pages in the
                                    // order they arrive.
                                    if(ref==0){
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
}
