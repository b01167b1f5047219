/*
 * Shows group entries from the C list endpoint, filtered only by a business_uid taken from the
 * launching intent, with refresh and load-more. Refresh and load-more both call getCData, which
 * sets currentPage at subscribe time, posts the request on an IO thread, and merges the parsed
 * reply into dataList on the main thread. Tapping an entry opens its detail screen. Tapping the
 * search field opens a search-history screen.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.GroupListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.GroupListVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GroupListSearchActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, YfListInterface.OnItemClickListener {
    private YfListRecyclerView swipe_target;
    private GroupListAdapter groupListAdapter;
    private SwipeToLoadLayout swipeToLoadLayout;
    private ArrayList<GroupListVo.ListBean> dataList = new ArrayList<GroupListVo.ListBean>();
    private int currentPage = 1;
    private TextView et_search;
    /**
     * This is never null after initIntent, because a missing or empty extra becomes "".
     */
    private String business_uid;
    /**
     * One Gson instance is reused for every reply.
     */
    private Gson gson = new Gson();
    private ImageView iv_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_search);
    }

    @Override
    protected void initIntent() {
        business_uid = getIntent().getStringExtra("business_uid");
        if (TextUtils.isEmpty(business_uid))
            business_uid = "";
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(GroupListSearchActivity.this));
        et_search = (TextView) findViewById(R.id.et_search);
        // The search field is only tapped, never typed into; a tap opens the search screen from
        // onClick.
        et_search.setHint("搜索优惠活动信息");
        groupListAdapter = new GroupListAdapter(this, dataList);
        swipe_target.setAdapter(groupListAdapter);
        // Starting the refresh state here makes the layout call onRefresh, which loads page 1.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        groupListAdapter.setOnItemClickListener(this);
        et_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * With ref 0 this resets to page 1 and replaces dataList; with ref 1 it advances a page and
     * appends.
     */
    private void getCData(final int ref) {
        Observable.just(ApiConfig.URL_C_GROUP_ALL_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // This runs before the request is built, so the posted page already
                        // reflects the change. For example, currentPage 1 with ref 1 posts page=2.
                        if (ref == 0)
                            currentPage = 1;
                        if (ref == 1)
                            currentPage++;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("page", String.valueOf(currentPage));
                            // The sort and filter parameters are always sent empty, so only page
                            // and business_uid vary between requests.
                            params.put("jstj", "");
                            params.put("sort", "");
                            params.put("sorttype", "");
                            params.put("usertype", "");
                            params.put("business_uid", business_uid);
                            params.put("type", "");
                            object = new JSONObject(OkHttpClientManager.post(s, params));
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
                        // The indicators are cleared on completion and on error, as well as in
                        // onNext. This covers a stream that ends without a usable reply.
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
                                // The reply must pass both the raw sta string check and the parsed
                                // getSta() == 1 check before any rows are merged.
                                if ("1".equals(json.getString("sta"))) {
                                    GroupListVo groupListVo = gson.fromJson(json.toString(), GroupListVo.class);
                                    if (groupListVo.getSta() == 1) {
                                        swipeToLoadLayout.setRefreshing(false);
                                        ArrayList<GroupListVo.ListBean> list = groupListVo.getList();
                                        // A refresh replaces the rows; a load-more appends after
                                        // them.
                                        if (ref == 0)
                                            dataList.clear();
                                        dataList.addAll(list);
                                        groupListAdapter.setData(dataList);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed load-more gives its page back, so it is asked for again.
                        if (ref == 1)
                            currentPage--;
                    }
                });
    }

    @Override
    public void onRefresh() {
        getCData(0);
    }

    @Override
    public void onLoadMore() {
        getCData(1);
    }

    @Override
    public void onItemClick(View view, Object o) {
        GroupListVo.ListBean listBean = (GroupListVo.ListBean) o;
        Intent intent = new Intent();
        intent.setClass(this, GroupDetailActivity.class);
        intent.putExtra("orderid", listBean.getId());
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_search:
                // The search screen is told this is a "group" search and given its own hint.
                Intent intent = new Intent(this, SearchHistoryAct.class);
                intent.putExtra("type", "group");
                intent.putExtra("hint", "搜索团购信息");
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
