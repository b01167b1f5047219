/*
 * Shows a paged list of group items matching a search term, with pull-to-refresh, load-more, sort
 * choices and a list/grid toggle. Both gestures call getGroupDatas, which sets currentPage and
 * posts the term, sort fields, business_uid and type on an IO thread. Back on the main thread it
 * either replaces or extends dataList. Two adapters share that one dataList, so the toggle only
 * swaps the layout manager and adapter without reloading. A sort choice rewrites sort and sorttype
 * and then triggers a refresh, which reloads from page 1 in the new order.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.welnodor.select.ScreenTypeView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.GroupScreenListAdapter;
import com.evdevan.makerspace.adapter.GroupScreenListAdapter2;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.GroupListVo;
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
 * Description :搜索结果商品页面
 */
public class SearchGroupGoodResultActivity extends BaseActivity {
    private Gson gson = new Gson();
    private String business_uid;
    private String jstj = "";
    private String type = "";
    private String hint;
    private ImageView iv_nodata;
    /**
     * 1-based page number sent as "page". getGroupDatas resets it to 1 for a refresh and advances
     * it by one for each load-more.
     */
    private int currentPage = 1;
    private YfListRecyclerView swipe_target;
    private ScreenTypeView stv_select;
    private SmartRefreshLayout sfl_refresh;
    private GroupScreenListAdapter groupListAdapter;
    private GroupScreenListAdapter2 groupListAdapter2;
    /**
     * Single backing list given to both adapters and pushed to them again after each load. A
     * refresh clears it; a load-more appends to it.
     */
    private ArrayList<GroupListVo.ListBean> dataList = new ArrayList<>();
    /**
     * Sort fields sent with every request. Both start empty and return to empty when "全部" is
     * chosen.
     */
    private String sorttype = "";
    private String sort = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_goods_result);
    }

    @Override
    protected void initIntent() {
        business_uid = getIntent().getStringExtra("business_uid");
        jstj = getIntent().getStringExtra("data");
        type = getIntent().getStringExtra("type");
        hint = getIntent().getStringExtra("hint");
        // Missing or empty strings become "", so these request parameters carry empty values
        // rather than null. hint may stay null, as it is only used when non-empty.
        if (TextUtils.isEmpty(business_uid))
            business_uid = "";
        if (TextUtils.isEmpty(jstj))
            jstj = "";
        if (TextUtils.isEmpty(type))
            type = "";
    }

    @Override
    protected void initView() {
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        stv_select = (ScreenTypeView) findViewById(R.id.stv_select);
        sfl_refresh = (SmartRefreshLayout) findViewById(R.id.sfl_refresh);


        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        groupListAdapter = new GroupScreenListAdapter(this, dataList);
        swipe_target.setAdapter(groupListAdapter);
        groupListAdapter2 = new GroupScreenListAdapter2(this, dataList);
        TextView tv_search = (TextView) findViewById(R.id.tv_search);
        if (!TextUtils.isEmpty(hint)) {
            tv_search.setText("搜索" + hint);
        }
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to SearchActivity in "group" mode and closes this screen; a search there
                // then starts a new instance of this one with the new term as "data".
                Intent intent = new Intent(SearchGroupGoodResultActivity.this, SearchActivity.class);
                intent.putExtra("extra", "group");
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sfl_refresh.setEnableAutoLoadMore(true);
        sfl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getGroupDatas(0);
            }
        });
        sfl_refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getGroupDatas(1);
            }
        });
        // Starts the first load: the refresh listener runs getGroupDatas(0), fetching page 1.
        sfl_refresh.autoRefresh();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        stv_select.setOnChangeClickLisener(new ScreenTypeView.OnChangeClickLisener() {
            @Override
            public void changeClick(int changeType) {
                // 0 shows a single-column list with groupListAdapter and 1 shows a two-column grid
                // with groupListAdapter2; other values change nothing. Both adapters already hold
                // dataList, so no request is made.
                if (changeType == 0) {
                    swipe_target.setHasFixedSize(true);
                    swipe_target.setLayoutManager(new LinearLayoutManager(SearchGroupGoodResultActivity.this));
                    swipe_target.setAdapter(groupListAdapter);

                } else if (1 == changeType) {
                    swipe_target.setHasFixedSize(true);
                    swipe_target.setLayoutManager(new GridLayoutManager(SearchGroupGoodResultActivity.this, 2));
                    swipe_target.setAdapter(groupListAdapter2);
                }
            }
        });
        stv_select.setOnScreenTypeClickLisener(new ScreenTypeView.OnScreenTypeClickLisener() {
            @Override
            public void screenTypeClick(String text, int position, int sort) {
                // Maps the chosen tab and the sort argument to the request fields. "价格" sets
                // sorttype "4" and "销量" sets sorttype "2", with this.sort becoming "1" or "2" from
                // the argument. Example: "销量" with argument 2 sends sort "2" and sorttype "2". An
                // argument other than 1 or 2 keeps the previous pair, yet the list is still
                // reloaded below.
                if ("全部".equals(text)) {
                    SearchGroupGoodResultActivity.this.sort = "";
                    sorttype = "";
                } else if ("价格".equals(text)) {
                    if (sort == 1) {
                        SearchGroupGoodResultActivity.this.sort = "1";
                        sorttype = "4";
                    }
                    if (sort == 2) {
                        SearchGroupGoodResultActivity.this.sort = "2";
                        sorttype = "4";
                    }
                } else if ("销量".equals(text)) {
                    if (sort == 1) {
                        SearchGroupGoodResultActivity.this.sort = "1";
                        sorttype = "2";
                    }
                    if (sort == 2) {
                        SearchGroupGoodResultActivity.this.sort = "2";
                        sorttype = "2";
                    }
                }
                // Reloads from page 1, so rows in the new order replace the old ones instead of
                // being appended to them.
                sfl_refresh.autoRefresh();
            }
        });
    }

    private void getGroupDatas(final int ref) {
        Observable.just(ApiConfig.URL_C_GROUP_ALL_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (ref == 0){
                            currentPage = 1;
                        }
                        if (ref == 1){
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("page", String.valueOf(currentPage));
                            params.put("jstj", jstj);
                            params.put("sort", sort);
                            params.put("sorttype", sorttype);
                            params.put("usertype", "");
                            params.put("business_uid", business_uid);
                            params.put("type", type);
                            json = new JSONObject(OkHttpClientManager.post(url, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are stopped on every outcome, since this one method
                        // serves refresh and load-more alike.
                        sfl_refresh.finishRefresh();
                        sfl_refresh.finishLoadMore();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (ref == 1) {
                            currentPage--;
                        }
                        sfl_refresh.finishRefresh();
                        sfl_refresh.finishLoadMore();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        boolean loaded = false;
                        try {
                            sfl_refresh.finishRefresh();
                            sfl_refresh.finishLoadMore();
                            // Both the raw "sta" string and the parsed getSta() must equal 1. A
                            // null result, another status or a missing "sta" key leaves the list
                            // unchanged; getString's exception is caught below.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                GroupListVo groupListVo = gson.fromJson(json.toString(), GroupListVo.class);
                                if (groupListVo.getSta() == 1) {
                                    ArrayList<GroupListVo.ListBean> list = groupListVo.getList();
                                    // A refresh replaces the rows and a load-more appends them.
                                    if (ref == 0) {
                                        dataList.clear();
                                    }
                                    dataList.addAll(list);
                                    loaded = true;
                                    groupListAdapter.setData(dataList);
                                    groupListAdapter2.setData(dataList);
                                    // The empty image is only toggled on a refresh. A page 1 with
                                    // no rows shows it and any rows hide it; an empty later page
                                    // leaves it as it was.
                                    if (ref == 0) {
                                        if (list.size() == 0) {
                                            iv_nodata.setVisibility(View.VISIBLE);
                                        } else {
                                            iv_nodata.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!loaded && ref == 1) {
                            currentPage--;
                        }
                    }
                });
    }
}
