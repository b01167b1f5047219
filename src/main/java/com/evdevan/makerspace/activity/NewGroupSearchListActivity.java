/*
 * Lists group-buying items matching the search terms passed in the launching intent, with
 * pull-to-refresh, pull-up paging and tap-to-open. The activity is its own refresh, load-more and
 * item-click listener. The first two call getNewGroupDatas, which sets currentPage and posts page,
 * jstj and fwlx on an IO thread. It then merges the parsed list into dataList on the main thread.
 * dataList is the same list GroupListAdapter holds, and initLisener needs the layout and adapter
 * from initView, so initView must run first.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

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

/**
 * 拼团搜索
 */

public class NewGroupSearchListActivity extends BaseActivity implements
        OnRefreshListener, OnLoadMoreListener, YfListInterface.OnItemClickListener {

    private ArrayList<GroupListVo.ListBean> dataList = new ArrayList<>();
    private GroupListAdapter groupListAdapter;
    /**
     * Values of the "fwlx" and "jstj" extras, read in initIntent and sent as request parameters of
     * the same names; null when the extra is absent.
     */
    private String fwlx;
    private String jstj;

    /**
     * Made visible when a successful response leaves dataList empty, and hidden otherwise.
     */
    private ImageView iv_no_data;
    private SwipeToLoadLayout swipeToLoadLayout;

    /**
     * Page of the latest request, starting at 1.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgroup_search_list);
    }

    @Override
    protected void initIntent() {
        jstj = getIntent().getStringExtra("jstj");
        fwlx = getIntent().getStringExtra("fwlx");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle(getString(R.string.groupList_title));
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        YfListRecyclerView swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);

        //拼团列表
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        groupListAdapter = new GroupListAdapter(this, dataList);
        swipe_target.setAdapter(groupListAdapter);
        // Starts in the refreshing state; getNewGroupDatas is called only from onRefresh and
        // onLoadMore.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled, by finishing the activity; other views fall through to
        // the default.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * ref 0下来刷新 1上拉加载更多
     */
    private void getNewGroupDatas(final int ref) {
        Observable.just(ApiConfig.C_GROUP_ALL_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {

                        // Runs on subscription, before the IO step reads the page: a refresh
                        // resets it to 1 and a load-more adds one, so after page 2 the next
                        // load-more asks for page 3.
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
                    public JSONObject call(String url) {
                        // Exceptions from the post or from parsing become a null result rather
                        // than an error.
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("page", String.valueOf(currentPage));
                            params.put("jstj", jstj);
                            params.put("fwlx", fwlx);
                            String jsonValue = OkHttpClientManager.post(url, params);
                            jsonObject = new JSONObject(jsonValue);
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

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            // Indicators are cleared before the null and status checks, so a
                            // failed or rejected request still stops them; onError and onCompleted
                            // do nothing.
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (jsonObject == null) {
                                if (ref == 1) {
                                    currentPage--;
                                }
                                return;
                            }
                            // Any "sta" other than "1" leaves the list and the empty-state image
                            // as they were.
                            if (!"1".equals(jsonObject.getString("sta"))) {
                                if (ref == 1) {
                                    currentPage--;
                                }
                                return;
                            }
                            Gson gson = new Gson();
                            GroupListVo groupListVo = gson.fromJson(jsonObject.toString(),
                                    GroupListVo.class);
                            ArrayList<GroupListVo.ListBean> list = groupListVo.getList();
                            // A refresh replaces the items and a load-more appends them. Example:
                            // a refresh that returns no items clears the list, size becomes 0 and
                            // the empty-state image is shown.
                            if (ref == 0) {
                                dataList.clear();
                            }
                            dataList.addAll(list);
                            if(dataList.size() == 0) {
                                iv_no_data.setVisibility(View.VISIBLE);
                            } else {
                                iv_no_data.setVisibility(View.GONE);
                            }
                            groupListAdapter.setData(dataList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Uses swipeToLoadLayout and groupListAdapter, which initView assigns.
     */
    @Override
    protected void initLisener() {
        setBackEnable();
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        groupListAdapter.setOnItemClickListener(this);
    }

    /**
     * The page is set to 1 here and again when getNewGroupDatas(0) subscribes, so the request
     * sends page 1 either way.
     */
    @Override
    public void onRefresh() {
        // 下拉刷新
        currentPage = 1;
        getNewGroupDatas(0);
    }

    @Override
    public void onLoadMore() {
        // 上拉加载更多，页码在 getNewGroupDatas 中递增
        getNewGroupDatas(1);
    }

    /**
     * Opens GroupDetailActivity, which serves every client state, with the item id under "orderid";
     * the id is sent under "ID" as well.
     */
    @Override
    public void onItemClick(View v, Object data) {
        GroupListVo.ListBean listBean = (GroupListVo.ListBean) data;
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra("orderid", listBean.getId());
        intent.putExtra("ID", listBean.getId());
        startActivity(intent);
    }
}
