/*
 * Shows a paged list of shops in a pull-to-refresh list and lets the user open a shop search
 * screen or leave. initView wires the views, and initData attaches the adapter over the shared
 * dataList, passes it the device location and starts a refresh. initLisener routes refresh,
 * load-more and clicks back to this activity. Both gestures lead into getShopLists, which moves
 * currentPage and posts the page request on an IO thread. Back on the main thread it either
 * replaces or extends dataList before handing it to the adapter.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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

public class SearchShopActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private ImageView iv_back;
    private SmartRefreshLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private ShopListAdapter adapter;
    private TextView ed_search;
    /**
     * Page number sent to the server. It starts at 1, a refresh resets it to 1 and each load-more
     * raises it by one.
     */
    private int currentPage = 1;
    /**
     * The adapter was built over this same list. It is cleared only on refresh and otherwise only
     * appended to.
     */
    private ArrayList<MicroShopBean> dataList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list_search);
    }

    @Override
    protected void initView() {
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        swipe_target = findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        ed_search = findViewById(R.id.et_search);
        ed_search.setHint("搜索店铺");
        iv_back = findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        adapter = new ShopListAdapter(this, dataList);
        swipe_target.setAdapter(adapter);
        getLocation(new OnLocaltionCallBackLisener() {
            @Override
            public void onLocation(BDLocation location) {
                adapter.setLocation(location.getLongitude(), location.getLatitude());
            }
        });
        // Starts a refresh as if the user had pulled, which reaches onRefresh and so loads page 1
        // without a gesture.
        swipeToLoadLayout.autoRefresh();
    }


    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        ed_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }


    /**
     * ref selects the mode: 0 reloads from page 1 and replaces the list, and 1 fetches the next
     * page and appends it. Any other value keeps the page number and appends.
     */
    private void getShopLists(final int ref) {
        // doOnSubscribe runs before the request is built, so the map step reads the already
        // adjusted page. After two load-mores on a fresh screen the request asks for page 3, which
        // holds results 21 to 30 at ten per page.
        Observable.just(ApiConfig.URL_SHOP_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (ref == 0) {
                    currentPage = 1;
                }
                if (ref == 1) {
                    currentPage++;
                }
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("size", String.valueOf(10));
                    map.put("page", String.valueOf(currentPage));
                    // Any network or parse failure is caught and leaves object null, so the stream
                    // still emits and onNext has to test for null.
                    object = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // Both finish calls are made whichever gesture started the request, because the
                // subscriber does not know whether the header or the footer is showing.
                swipeToLoadLayout.finishRefresh();
                swipeToLoadLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.finishRefresh();
                swipeToLoadLayout.finishLoadMore();
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    swipeToLoadLayout.finishRefresh();
                    swipeToLoadLayout.finishLoadMore();
                    // Only a response whose sta field is the string "1" counts as success.
                    // Anything else leaves the list as it was.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        Gson gson = new Gson();
                        // The whole response is mapped onto ShopVo, and only its wstore list is
                        // used.
                        ShopVo shopVo = gson.fromJson(json.toString(), ShopVo.class);
                        ArrayList<MicroShopBean> wstore = shopVo.getWstore();
                        // Clearing only here means a refresh shows page 1 alone, while a load-more
                        // keeps earlier pages above the new rows.
                        if (ref == 0) {
                            dataList.clear();
                        }
                        dataList.addAll(wstore);
                        adapter.setData(dataList);
                    } else if (ref == 1) {
                        currentPage--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ref == 1) {
                        currentPage--;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.et_search:
                Intent intent = new Intent(this, SearchHistoryAct.class);
                intent.putExtra("type", "shop");
                intent.putExtra("hint", "搜索店铺");
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        getShopLists(1);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getShopLists(0);
    }
}
