/*
 * Shows the user's free-purchase orders (requested with type "2") in a paged list with
 * pull-to-refresh and pull-up-to-load-more. Both gestures go through getMarketOrders. It adjusts
 * currentPage, posts uid, type and page on an IO thread, then on the main thread either replaces
 * or extends bGoodList and hands it to MyMarketAdapter. Tapping an order opens
 * BScanFreeOrderDetail with that order's id. initLisener uses the layout and adapter created in
 * initView, so initView must run first.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.MyMarketAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MarketRetailVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyMarketOrderActivity extends BaseActivity {
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private MyMarketAdapter myMarketAdapter;
    private Gson gson = new Gson();
    /**
     * Backing list shared with myMarketAdapter; it is given to the adapter in initView and passed
     * again through setData after each successful response.
     */
    private ArrayList<MarketRetailVo.MarketListBean> bGoodList = new ArrayList<>();
    /**
     * Page number of the most recent request, starting at 1; it changes only inside
     * getMarketOrders, before the request is built, and steps back when a load-more fails.
     */
    private int currentPage = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymarket_order);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单");
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Puts the layout into its refreshing state. This class never calls getMarketOrders
        // directly, so every load, including the first, goes through the refresh or load-more
        // listener.
        swipeToLoadLayout.setRefreshing(true);
        myMarketAdapter = new MyMarketAdapter(this, bGoodList);
        swipe_target.setAdapter(myMarketAdapter);
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        //刷新
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMarketOrders(0);
            }
        });
        //加载更多
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMarketOrders(1);
            }
        });
        //item 点击事件
        myMarketAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data) {
                MarketRetailVo.MarketListBean markergoodsBean = (MarketRetailVo.MarketListBean) data;
                Intent intent = new Intent(MyMarketOrderActivity.this, BScanFreeOrderDetail.class);
                // The detail screen receives the order id under the extra key "qrcode".
                intent.putExtra("qrcode", markergoodsBean.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * ref 0下来刷新 1上拉加载更多
     */
    private void getMarketOrders(final int ref) {
        // The URL is the only item emitted; it passes through the page update, the network call on
        // an IO thread and the list update on the main thread.
        Observable.just(ApiConfig.MY_MARKET_ORDERS)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when subscribe is called, before the map step reads currentPage, so
                        // the request always carries the updated page. Example: after pages 1 and
                        // 2 were loaded, a load-more sets 3 and a refresh sets 1 again.
                        if(ref == 0) {
                            currentPage = 1;
                        } else if(1 == ref) {
                            currentPage ++;
                        }
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        // Any failure in the post or in JSON parsing is caught and yields null, so
                        // this step does not send onError; onNext treats null as nothing to show.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> mparams = new HashMap<>();
                            mparams.put("uid", preferenceConfig.getUid());
                            mparams.put("type", "2");
                            mparams.put("page", String.valueOf(currentPage));
                            String s = OkHttpClientManager.post(url, mparams);
                            jsonObject = new JSONObject(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // One subscriber serves both gestures, so the refresh and load-more indicators
                    // are both cleared on every path.
                    @Override
                    public void onCompleted() {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onNext(JSONObject bebaofei_info) {
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            // A null result means the request or parsing failed; the list is left
                            // unchanged.
                            if (null == bebaofei_info) {
                                if (ref == 1) {
                                    currentPage--;
                                }
                                return;
                            }
                            // Only a "sta" of "1" counts as success. A missing "sta" key throws
                            // JSONException, which the catch below absorbs, leaving the list as it
                            // was.
                            if ("1".equals(bebaofei_info.getString("sta"))) {
                                MarketRetailVo retailListVo = gson.fromJson(bebaofei_info.toString(), MarketRetailVo.class);
                                // A refresh (ref 0) replaces the list, and a load-more (ref 1)
                                // appends, so page 3's orders follow those of pages 1 and 2.
                                if (ref == 0) {
                                    bGoodList.clear();
                                }
                                bGoodList.addAll(retailListVo.getList());
                                myMarketAdapter.setData(bGoodList);
                            } else if (ref == 1) {
                                currentPage--;
                            }
                        } catch (Exception e) {
                            if (ref == 1) {
                                currentPage--;
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }
}
