/*
 * Paged list of the user's 自由购 orders inside a SwipeToLoadLayout. A pull to refresh requests page
 * 1 and replaces the list; load-more moves currentPage forward and appends. Each request posts
 * uid, a fixed type, shopid and page through OkHttpClientManager on the io scheduler. The reply is
 * parsed with Gson into MarketRetailVo and applied to the adapter on the main thread. Tapping an
 * order opens DaPengBScanFreeOrderDetail with the order id.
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

/**
 * 我的自由购订单
 */
public class DaPengMyMarketOrderActivity extends BaseActivity {

    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private MyMarketAdapter myMarketAdapter;
    private Gson gson=new Gson();
    /**
     * The single backing list, given to the adapter at construction and passed again through
     * setData after every page.
     */
    private ArrayList<MarketRetailVo.MarketListBean> bGoodList=new ArrayList<>();
    /**
     * 1-based page number sent in the next request. It is set in doOnSubscribe, just before the
     * io work reads it, and stepped back when a load-more request fails.
     */
    private int currentPage=1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymarket_order);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单");

        swipeToLoadLayout= (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target= (YfListRecyclerView) findViewById(R.id.swipe_target);
        LinearLayoutManager linearLayoutManager =new FullyLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        swipe_target.setLayoutManager(linearLayoutManager);
        // initData starts no request, so the list fills only through the refresh and load-more
        // listeners set in initLisener.
        swipeToLoadLayout.setRefreshing(true);

        myMarketAdapter =new MyMarketAdapter(this,bGoodList);
        swipe_target.setAdapter(myMarketAdapter);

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
                // ref 0 means refresh: reset to page 1 and replace the list.
                getMarketOrders(0);
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // ref 1 means load more: next page, appended.
                getMarketOrders(1);
            }
        });

        myMarketAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                MarketRetailVo.MarketListBean marketListBean= (MarketRetailVo.MarketListBean) data;
                Intent intent = new Intent(DaPengMyMarketOrderActivity.this, DaPengBScanFreeOrderDetail.class);
                // The order id is sent under the "qrcode" key, the same key the scan screen uses
                // for a scanned result.
                intent.putExtra("qrcode", marketListBean.getId());
                startActivity(intent);
            }
        });
    }

    private void getMarketOrders(final int ref) {
        Observable.just(ApiConfig.DAPENG_MY_MARKET_ORDERS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // doOnSubscribe runs when the chain is subscribed, before the map on the io
                // thread, so the page is already set when the map reads it. Example: after a
                // refresh the page is 1, two load-mores request 2 and then 3, and the next refresh
                // goes back to 1. A ref other than 0 or 1 leaves the page unchanged.
                if (ref==0){
                    currentPage=1;
                }else if (1==ref){
                    currentPage++;
                }
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                // A network or JSON failure is printed and null is passed on rather than an error,
                // so onNext gets null and the list stays as it was.
                JSONObject jsonObject = null;
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("type", "2");
                    map.put("shopid", preferenceConfig.getShopId());
                    map.put("page", String.valueOf(currentPage));
                    jsonObject = new JSONObject(OkHttpClientManager.post(url, map));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ref==1){
                        currentPage--;
                    }
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // Both indicators are cleared on every terminal path because which one is active
                // depends on ref.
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
                    // Only "sta" equal to "1" counts as success; any other reply leaves the list
                    // untouched.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        MarketRetailVo retailListVo=gson.fromJson(json.toString(),MarketRetailVo.class);
                        // Clearing only on refresh gives replace for page 1 and append for later
                        // pages.
                        if (ref==0){
                            bGoodList.clear();
                        }
                        bGoodList.addAll(retailListVo.getList());
                        myMarketAdapter.setData(bGoodList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
