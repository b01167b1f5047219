/*
 * Shows a paged list of gold-ingot records with pull-to-refresh and load-more. Both gestures call
 * getData, which sets the page number and posts the query with the user's token and uid on an IO
 * thread. On a reply with sta "1" it replaces or extends the shared dataList, then hands the list
 * back to the adapter. currentPage is the only paging state, so it must be set before the request
 * parameters are built.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;

import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.GoldIngotListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.GoldIngotListVo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
* 金锭消费明细
*/
public class GoldIngotListAct extends BaseActivity {

    private YfListRecyclerView mYrv_expenseList;
    private SmartRefreshLayout swipeToLoadLayout;
    private GoldIngotListAdapter mAdapter;
    /**
     * The adapter is built on this same list, and every load changes it in place before setData.
     */
    private ArrayList<GoldIngotListVo.RecordBean> dataList = new ArrayList<GoldIngotListVo.RecordBean>();
    /**
     * Page number of the last request: 1 after a refresh, and one higher after each successful load-more.
     */
    private int currentPage = 1;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_list);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("消费明细");
        mYrv_expenseList = (YfListRecyclerView) findViewById(R.id.swipe_target);
        mYrv_expenseList.setHasFixedSize(true);
        mYrv_expenseList.setLayoutManager(new LinearLayoutManager(this));
        swipeToLoadLayout = (SmartRefreshLayout) findViewById(R.id.swipeToLoadLayout);
    }

    @Override
    protected void initData() {
        mAdapter = new GoldIngotListAdapter(dataList);
        mYrv_expenseList.setAdapter(mAdapter);
        // autoRefresh triggers the refresh listener set in initLisener, which loads page 1 through
        // getData(1).
        swipeToLoadLayout.autoRefresh();
    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // getData treats 2 as load-more and any other value as a refresh.
                getData(2);
            }
        });
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getData(1);
            }
        });
    }

    /**
     * ref: 1 refresh 2 load
     */
    private void getData(final int ref) {
        Observable.just(ApiConfig.USER_GOLDINGOT_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {

                        // The page changes in doOnSubscribe, before map builds the parameters, so
                        // map reads the new value. A refresh followed by two load-mores requests
                        // pages 1, 2 and 3.
                        if (ref == 2) {
                            currentPage++;
                        } else {
                            currentPage = 1;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            params.put("page", String.valueOf(currentPage));// 页码
                            params.put("type", "充值");// 消费类型
                            params.put("endtime", "");// 截止日期
                            params.put("starttime", "");// 开始日期

                            object = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    // Both finish calls run whichever gesture started the load, so any running
                    // spinner stops.
                    @Override
                    public void onCompleted() {
                        swipeToLoadLayout.finishLoadMore();
                        swipeToLoadLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.finishLoadMore();
                        swipeToLoadLayout.finishRefresh();
                        if (ref == 2) {
                            currentPage--;
                        }
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            swipeToLoadLayout.finishLoadMore();
                            swipeToLoadLayout.finishRefresh();
                            // A null reply, or one whose sta is not "1", leaves dataList untouched,
                            // and a load-more steps currentPage back so the page is requested again.
                            if (json != null && "1".equals(json.getString("sta"))) {

                                GoldIngotListVo goldIngotListVo = gson.fromJson(json.toString(), GoldIngotListVo.class);
                                // Load-more appends the new page after the existing rows; refresh
                                // clears the list first, so page 1 replaces everything.
                                if (ref == 2) {
                                    dataList.addAll(goldIngotListVo.getRecord());
                                } else {
                                    dataList.clear();
                                    dataList.addAll(goldIngotListVo.getRecord());
                                }

                                mAdapter.setData(dataList);

                            } else if (ref == 2) {
                                currentPage--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ref == 2) {
                                currentPage--;
                            }
                        }
                    }
                });
    }
}
