/*
 * Shows a paged list of group entries with pull-to-refresh, load-more and a sort filter bar,
 * choosing a C or B list endpoint from the stored client state. Every reload and every filter
 * change goes through getCData or getBData. Each of these runs one RxJava chain: it sets
 * currentPage when subscribed, posts the form parameters on an IO thread, then parses the reply on
 * the main thread into dataList, which the adapter renders. The sort fields, the page counter and
 * dataList are shared across all requests and are read when each request is built.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.welnodor.selecttype.SelectTypeAdapter;
import com.welnodor.selecttype.SelectTypeBean;
import com.welnodor.selecttype.SelectTypeView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.GroupListAdapter;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GroupListAct extends BaseActivity implements SelectTypeView.OnTypeClickCallBack, PopupWindow.OnDismissListener, SelectTypeView.OnTitleItemClickLisener, OnRefreshListener, OnLoadMoreListener, YfListInterface.OnItemClickListener {
    /**
     * The adapter is built on this same list in initView. Replies either clear it or append to it,
     * and then hand it back to the adapter through setData.
     */
    private ArrayList<GroupListVo.ListBean> dataList = new ArrayList<GroupListVo.ListBean>();
    private GroupListAdapter groupListAdapter;
    private SmartRefreshLayout swipeToLoadLayout;
    /**
     * This is a 1-based page number that is changed inside a request's doOnSubscribe step and
     * stepped back when a load-more reply fails. It is reset to 1 for ref 0 and advanced for
     * ref 1, just before the request reads it.
     */
    private int currentPage = 1;
    private Subscription subscription;
    /**
     * sort and sorttype are set from the filter bar and data comes from the intent. They are sent
     * as the sort, sorttype and jstj parameters, and an empty string leaves that criterion unset.
     */
    private String sort = "", sorttype = "", data = "";
    /**
     * This is sent as usertype, but only by the C request.
     */
    private String groupValue = "";
    private SelectTypeView selectTypeView;
    private LinearLayout ll_value;
    private ImageView iv_no_data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
    }

    @Override
    protected void onDestroy() {
        if (subscription != null)
            subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void initIntent() {
        // Each extra replaces its "" default only when present, so the request maps never receive
        // a null value from the intent.
        if (getIntent().getStringExtra("data") != null)
            data = getIntent().getStringExtra("data");
        if (getIntent().getStringExtra("value") != null)
            groupValue = getIntent().getStringExtra("value");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("新服务");
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        // When the launching intent passes client "B", the filter bar is still built but hidden.
        String client = getIntent().getStringExtra("client");
        swipeToLoadLayout = (SmartRefreshLayout) findViewById(R.id.swipeToLoadLayout);
        YfListRecyclerView swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout ll_select_type = (LinearLayout) findViewById(R.id.ll_select_type);
        // The activity serves as both the type-click and title-click callback. The title row is
        // inserted at index 0 so it sits before the existing children of ll_select_type.
        selectTypeView = new SelectTypeView(this, this);
        View selectTypeTitle = selectTypeView.getSelectTypeTitle(this, this);
        ll_select_type.addView(selectTypeTitle, 0);
        ll_value = (LinearLayout) findViewById(R.id.ll_value);
        if ("B".equals(client)) {
            ll_select_type.setVisibility(View.GONE);
        }
        groupListAdapter = new GroupListAdapter(this, dataList);
        swipe_target.setAdapter(groupListAdapter);
        // The first page load starts here: the layout begins a refresh that reaches onRefresh, and
        // onRefresh calls getCData(0) or getBData(0).
        swipeToLoadLayout.autoRefresh();
    }

    @Override
    protected void initData() {
    }


    @Override
    public void onDismiss() {
        // This hides the dim overlay that onTypeClick shows when the filter popup opens.
        ll_value.setVisibility(View.GONE);
    }

    @Override
    public void onTitleItemClick(SelectTypeBean selectTypeBean) {
        // The chosen name is matched by substring. For example, "价格由高到低" contains "由高到低", so sort
        // becomes "1", and the chain below gives sorttype "4".
        if (selectTypeBean.getCategoryName().contains("由高到低")) {
            sort = "1";
        } else if (selectTypeBean.getCategoryName().contains("由低到高")) {
            sort = "0";
        } else if (selectTypeBean.getCategoryName().contains("默认") || selectTypeBean.getCategoryName().contains("综合")) {
            sort = "";
        }
        // This chain is separate from the sort chain. For example, "综合" clears sort, as "默认" does,
        // while sorttype becomes "1".
        if (selectTypeBean.getCategoryName().contains("价格")) {
            sorttype = "4";
        } else if (selectTypeBean.getCategoryName().contains("销量")) {
            sorttype = "2";
        } else if (selectTypeBean.getCategoryName().contains("评论")) {
            sorttype = "3";
        } else if (selectTypeBean.getCategoryName().contains("综合")) {
            sorttype = "1";
        } else if (selectTypeBean.getCategoryName().contains("默认")) {
            sorttype = "";
        }
        // Every filter change reloads from page 1 (ref 0), which replaces the list. It uses the
        // same client-state test as refresh and load-more.
        if ("1".equals(preferenceConfig.getClientState()))
            getCData(0);
        else
            getBData(0);
    }


    @Override
    public void onTypeClick(SelectTypeAdapter selectTypeAdapter, String type, String name) {
        // Each filter tab type gets three fixed options, tagged with the type. Any other type
        // leaves the adapter's list as it is, but the overlay is still shown.
        if ("1".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<SelectTypeBean>();
            temps.add(new SelectTypeBean("综合", "1"));
            temps.add(new SelectTypeBean("价格由高到低", "1"));
            temps.add(new SelectTypeBean("价格由低到高", "1"));
            selectTypeAdapter.setLists(temps, name);
        } else if ("2".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<SelectTypeBean>();
            temps.add(new SelectTypeBean("默认", "2"));
            temps.add(new SelectTypeBean("销量由高到低", "2"));
            temps.add(new SelectTypeBean("销量由低到高", "2"));
            selectTypeAdapter.setLists(temps, name);
        } else if ("3".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<SelectTypeBean>();
            temps.add(new SelectTypeBean("默认", "3"));
            temps.add(new SelectTypeBean("评论由高到低", "3"));
            temps.add(new SelectTypeBean("评论由低到高", "3"));
            selectTypeAdapter.setLists(temps, name);
        }
        ll_value.setBackgroundColor(getResources().getColor(R.color.darkgrey));
        // The overlay background is set to alpha 100 out of 255, so the grey is partly see-through
        // over the list.
        ll_value.getBackground().setAlpha(100);
        ll_value.setVisibility(View.VISIBLE);
        selectTypeAdapter.setName(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_value:
                // Tapping the dim overlay closes the filter popup.
                selectTypeView.disDismissPopwindow();
                break;
        }
    }

    /**
     * This loads one page from the C endpoint. With ref 0 it reloads from page 1 and replaces
     * dataList; with ref 1 it fetches the next page and appends to it.
     */
    private void getCData(final int ref) {
        if (subscription != null)
            subscription.unsubscribe();
        subscription = Observable.just(ApiConfig.C_GROUP_ALL_LIST)
                .doOnSubscribe(new Action0() {
                    // doOnSubscribe runs on the subscribing thread before just emits, so the page
                    // is already updated when map reads it. For example, if currentPage is 2, then
                    // ref 1 makes it 3 and page=3 is posted.
                    @Override
                    public void call() {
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
                            params.put("sort", sort);
                            params.put("sorttype", sorttype);
                            params.put("jstj", data);
                            params.put("type", "");
                            params.put("usertype", groupValue);
                            // The reply body is parsed as a JSON object. The sort fields are read
                            // at this moment, so a filter change made mid-request is not seen by
                            // that request.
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
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // Both indicators are stopped before any checks, so a null reply or a
                            // non-"1" sta still ends the spinner.
                            swipeToLoadLayout.finishRefresh();
                            swipeToLoadLayout.finishLoadMore();
                            if (ref == 1 && (json == null || !"1".equals(json.optString("sta"))))
                                currentPage--;
                            if (json != null) {
                                if ("1".equals(json.getString("sta"))) {
                                    Gson gson = new Gson();
                                    GroupListVo groupListVo = gson.fromJson(json.toString(), GroupListVo.class);
                                    ArrayList<GroupListVo.ListBean> list = groupListVo.getList();
                                    // With ref 0 the list is cleared before adding. For example,
                                    // after three loaded pages, a refresh leaves only the new
                                    // page-1 rows, while a load-more adds the new rows after the
                                    // existing ones.
                                    if (ref == 0)
                                        dataList.clear();
                                    dataList.addAll(list);
                                    // The empty image is shown only when the whole list is empty
                                    // after merging, not merely when the page came back empty.
                                    if (dataList.size() == 0)
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    else
                                        iv_no_data.setVisibility(View.GONE);
                                    groupListAdapter.setData(dataList);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * This follows the same page and merge rules as getCData, but posts to the B endpoint. It adds
     * uid and tok from the stored preferences and omits type and usertype.
     */
    private void getBData(final int ref) {
        if (subscription != null)
            subscription.unsubscribe();
        subscription = Observable.just(ApiConfig.B_GROUP_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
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
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("tok", preferenceConfig.getToken());
                            map.put("page", String.valueOf(currentPage));
                            map.put("sort", sort);
                            map.put("sorttype", sorttype);
                            map.put("jstj", data);
                            object = new JSONObject(OkHttpClientManager.post(s, map));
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
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            swipeToLoadLayout.finishRefresh();
                            swipeToLoadLayout.finishLoadMore();
                            if (ref == 1 && (json == null || !"1".equals(json.optString("sta"))))
                                currentPage--;
                            if (json != null) {
                                if ("1".equals(json.getString("sta"))) {
                                    Gson gson = new Gson();
                                    GroupListVo groupListVo = gson.fromJson(json.toString(), GroupListVo.class);
                                    ArrayList<GroupListVo.ListBean> list = groupListVo.getList();
                                    if (ref == 0)
                                        dataList.clear();
                                    dataList.addAll(list);
                                    if (dataList.size() == 0)
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    else
                                        iv_no_data.setVisibility(View.GONE);
                                    groupListAdapter.setData(dataList);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initLisener() {
        setBackEnable();
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        groupListAdapter.setOnItemClickListener(this);
        // Tapping the overlay is routed to onClick, which closes the popup.
        ll_value.setOnClickListener(this);
    }

    @Override
    public void onItemClick(View view, Object o) {
        GroupListVo.ListBean listBean = (GroupListVo.ListBean) o;
        Intent intent = new Intent(this, GroupDetailActivity.class);
        // The detail screen serves every client state; it reads the id as orderid.
        intent.putExtra("orderid", listBean.getId());
        intent.putExtra("ID", listBean.getId());
        startActivity(intent);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // ref 1 advances the page and appends to the list
        if (TextUtils.equals(preferenceConfig.getClientState(), "1")) {
            getCData(1);
        } else {
            getBData(1);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // This counter is set to 1 again in doOnSubscribe, because onRefresh passes ref 0.
        currentPage = 1;
        if (TextUtils.equals(preferenceConfig.getClientState(), "1")) {
            getCData(0);
        } else {
            getBData(0);
        }
    }
}
