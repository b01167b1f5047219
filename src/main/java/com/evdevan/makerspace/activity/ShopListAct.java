/*
 * Lists micro shops page by page, filtered by an optional name, and shows a placeholder image when
 * none are found. The activity is its own refresh and load-more listener. Both call getShopLists,
 * which sets currentPage, posts size, page and the filter on an IO thread and delivers the parsed
 * JSON on the main thread. On success, Gson maps the response into ShopVo, whose shop list
 * replaces or extends dataList before the single adapter gets the result. A separate location
 * lookup passes coordinates to the adapter.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.location.BDLocation;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ShopListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.makerspace.vo.ShopVo;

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

public class ShopListAct extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private int currentPage = 1;
    private ShopListAdapter adapter;
    private ArrayList<MicroShopBean> dataList = new ArrayList<>();
    /**
     * Name filter sent as wdname; stays empty when the intent has no "data" extra.
     */
    private String searchStr = "";
    /**
     * Placeholder shown only while the gathered list is empty after a successful response.
     */
    private ImageView iv_nodata;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
    }

    @Override
    protected void initIntent() {
        if (getIntent().hasExtra("data")) {
            searchStr = getIntent().getStringExtra("data");
        }
    }

    @Override
    protected void initView() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        setMiddleTitle("微店");
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
    }

    @Override
    protected void initData() {
        // One adapter is created over dataList and reused; later responses update it through
        // setData.
        adapter = new ShopListAdapter(ShopListAct.this, dataList);
        swipe_target.setAdapter(adapter);
        getLocation(new OnLocaltionCallBackLisener() {
            @Override
            public void onLocation(BDLocation location) {
                // Longitude is passed before latitude.
                adapter.setLocation(location.getLongitude(), location.getLatitude());
            }
        });
        // Nothing else here requests data, so this call, through onRefresh, starts the first
        // getShopLists(0).
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initLisener() {
        setBackEnable();
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        getShopLists(0);
    }

    @Override
    public void onLoadMore() {
        getShopLists(1);
    }

    /**
     * ref 0 sets the page back to 1 and replaces the list; ref 1 moves to the next page and
     * appends. Example: a refresh followed by one load-more requests pages 1 and 2.
     */
    private void getShopLists(final int ref) {
        Observable.just(ApiConfig.URL_SHOP_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs at subscribe time, before the IO step reads currentPage.
                        if (ref == 0) {
                            currentPage = 1;
                        }
                        if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            // Page size is fixed at 10 per request.
                            params.put("size", String.valueOf(10));
                            params.put("page", String.valueOf(currentPage));
                            params.put("wdname", searchStr);
                            String data = OkHttpClientManager.post(s, params);
                            object = new JSONObject(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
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
                    public void onNext(JSONObject json) {
                        try {
                            // The indicators stop before the status check, so they also stop when
                            // sta is not "1" or the parsing below throws.
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (json != null && "1".equals(json.getString("sta"))) {
                                Gson gson = new Gson();
                                //获取微店基本信息
                                ShopVo shopVo = gson.fromJson(json.toString(), ShopVo.class);
                                //获取微店列表
                                ArrayList<MicroShopBean> data = shopVo.getWstore();

                                // A refresh drops earlier pages before the new one is added.
                                if (ref == 0) {
                                    dataList.clear();
                                }
                                dataList.addAll(data);
                                // Checked on the merged list, so the placeholder appears only when
                                // a refresh returns no shops. An empty load-more page after
                                // earlier results keeps it hidden.
                                if (dataList.size() == 0) {
                                    iv_nodata.setVisibility(View.VISIBLE);
                                } else {
                                    iv_nodata.setVisibility(View.GONE);
                                }
                                adapter.setData(dataList);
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
