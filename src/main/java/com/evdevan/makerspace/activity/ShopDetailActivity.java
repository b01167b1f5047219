/*
 * Shows one micro shop: a header built from the shop record and a paged list of group-buy items
 * below it. Pull-to-refresh and load-more both go through getMicroShop. It moves currentPage,
 * posts the shop id and page on an IO thread, and hands the parsed JSON back to the main thread.
 * There the wstore object becomes the header and the title, each buying entry becomes a
 * GroupOrderBean, and lists is either replaced or extended. microshopid must be read from the
 * intent before the first request, because it is sent as wstore_id.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ShopAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.ShopHeadDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShopDetailActivity extends BaseActivity {
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView lv_shop_detail;
    /**
     * Items gathered across pages: cleared on refresh, appended on load-more, and handed to a new
     * adapter after each successful response.
     */
    private ArrayList<GroupOrderBean> lists = new ArrayList<>();
    private ShopAdapter shopAdapter;
    /**
     * Page sent with the next request; set back to 1 by a refresh and raised by one on load-more,
     * before the request is built.
     */
    private int currentPage = 1 ;
    /**
     * Starts as the shopname extra and is overwritten by the server's wstore.abbreviation on each
     * successful response.
     */
    private String abbreviation;
    private String microshopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
    }

    @Override
    protected void initData() {
        abbreviation = getIntent().getStringExtra("shopname");

    }

    @Override
    public void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 0 selects refresh: the page goes back to 1 and the list is replaced.
                getMicroShop(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 1 selects load-more: the next page is requested and appended.
                getMicroShop(1);
            }
        });
    }

    @Override
    public void initView() {
        setBackEnable();
        lv_shop_detail = (YfListRecyclerView) findViewById(R.id.swipe_target);
        lv_shop_detail.setLayoutManager(new LinearLayoutManager(this));

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // Nothing else in this class requests data, so this call, through the refresh listener, is
        // what starts the first getMicroShop(0).
        swipeToLoadLayout.setRefreshing(true);
        String shopname = getIntent().getStringExtra("shopname");
        // Fallback title when no shopname extra is given; a successful response later replaces it
        // with the server abbreviation.
        setMiddleTitle(shopname == null ? "微店" : shopname);

    }

    @Override
    public void initIntent() {
        microshopid = getIntent().getStringExtra("microshopid");

    }

    /**
     * ref 0 means refresh and ref 1 means load more; any other value reuses currentPage unchanged.
     * Example: a refresh followed by two load-mores requests pages 1, 2 and 3.
     */
    private void getMicroShop(final int ref) {

        Observable.just(ApiConfig.MICRO_SHOP_DETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs at subscribe time, before the IO step reads currentPage, so the
                        // page is already moved when the request is built.
                        if (ref == 1)
                            currentPage++;
                        else if (ref == 0) {
                            currentPage = 1;
                        }
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("wstore_id", microshopid);
                            map.put("page", String.valueOf(currentPage));
                            String data = OkHttpClientManager.post(url, map);
                            object = new JSONObject(data);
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
                            // A "sta" of "1" marks success; any other status leaves the list as it
                            // was.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                swipeToLoadLayout.setRefreshing(false);
                                swipeToLoadLayout.setLoadingMore(false);
                                JSONObject wstore = json.getJSONObject("wstore");
                                abbreviation = wstore.getString("abbreviation");
                                setMiddleTitle(abbreviation);
                                Gson gson = new Gson();
                                ShopHeadDetailBean shopHeadDetailBean = gson.fromJson(json.getJSONObject("wstore").toString(), ShopHeadDetailBean.class);
                                JSONArray buying = json.getJSONArray("buying");
                                // Entries are collected into temps first. If any entry lacks a key
                                // and getString throws, none of this page reaches lists.
                                ArrayList<GroupOrderBean> temps = new ArrayList<>();

                                for (int i = 0; i <buying.length() ; i++) {
                                    GroupOrderBean groupOrderBean = new GroupOrderBean();
                                    groupOrderBean.setId(buying.getJSONObject(i).getString("id"));
                                    groupOrderBean.setGroupname(buying.getJSONObject(i).getString("groupname"));
                                    groupOrderBean.setGroupprice(buying.getJSONObject(i).getString("groupprice"));
                                    groupOrderBean.setImage(buying.getJSONObject(i).getString("image"));
                                    groupOrderBean.setPersonnum(buying.getJSONObject(i).getString("personnum"));
                                    groupOrderBean.setRetailprice(buying.getJSONObject(i).getString("retailprice"));
                                    groupOrderBean.setAssessment(buying.getJSONObject(i).getString("assessment"));
                                    temps.add(groupOrderBean);
                                }
                                // On refresh the old pages are dropped, so the result holds only
                                // page 1.
                                if (ref == 0) {
                                    lists.clear();
                                }
                                lists.addAll(temps);
                                // A loaded page is added to the shown list, which keeps its place;
                                // otherwise a new adapter with the header is built over the list.
                                if (ref == 1 && shopAdapter != null) {
                                    shopAdapter.notifyDataSetChanged();
                                } else {
                                    shopAdapter = new ShopAdapter(ShopDetailActivity.this,lists);
                                    shopAdapter.addHeader(shopHeadDetailBean);
                                    lv_shop_detail.setAdapter(shopAdapter);
                                }
                            } else if (ref == 1) {
                                currentPage--;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ref == 1)
                                currentPage--;
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
