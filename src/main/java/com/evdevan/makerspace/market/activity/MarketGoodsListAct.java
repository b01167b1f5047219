/*
 * Shows a paged, sortable list of goods, filtered by the "data" and "value" intent extras, and
 * lets the user open a good, add one to the cart or change the sort order. Pull-to-refresh and
 * load-more both call getListData, which moves currentPage and posts the page, sort settings and
 * filters to the list endpoint. The Gson-parsed reply either replaces or extends the shared list
 * behind the adapter. The SelectTypeView title bar opens a popup of sort choices; picking one
 * rewrites sort and sorttype and reloads from page 1, and a dimmed overlay (ll_value) covers the
 * list while the popup is open. Each network call has the same shape: emit a URL, post on an IO
 * thread, handle the result on the main thread.
 */
package com.evdevan.makerspace.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.welnodor.selecttype.SelectTypeAdapter;
import com.welnodor.selecttype.SelectTypeBean;
import com.welnodor.selecttype.SelectTypeView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.adapter.SchoolGoodsListAdapter;
import com.evdevan.makerspace.market.vo.SchoolGoodsListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 商品列表界面
 */
public class MarketGoodsListAct extends BaseActivity implements SelectTypeView.OnTypeClickCallBack,
        PopupWindow.OnDismissListener, SelectTypeView.OnTitleItemClickLisener, YfListInterface.OnItemClickListener, SchoolGoodsListAdapter.OnAddCartLisener {
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private SelectTypeView selectTypeView;
    /**
     * Sort direction and sort key sent to the server; both start at "1" and only onTitleItemClick
     * changes them.
     */
    private String sort = "1";//排序方式
    private String sorttype = "1";//排序类型
    /**
     * Page number of the latest request; getListData resets or advances it before the post reads
     * it.
     */
    private int currentPage = 1;
    /**
     * Backing list shared with listAdapter; a refresh clears it and a load-more appends, so it
     * holds every page fetched since the last refresh.
     */
    private ArrayList<SchoolHomeItemBean> list = new ArrayList<>();
    private SchoolGoodsListAdapter listAdapter;
    /**
     * Overlay shown behind the sort popup; tapping it closes the popup.
     */
    private LinearLayout ll_value;
    /**
     * Filters sent as "yjfl" and "jstj"; they stay empty strings when the intent lacks the "value"
     * or "data" extra.
     */
    private String yjfl = "";
    private String jstj = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_goods_list);
    }

    @Override
    protected void initView() {
        setBackEnable();
        LinearLayout ll_select_type = (LinearLayout) findViewById(R.id.ll_select_type);
        // The activity serves as context and as the callback for type clicks and title-item
        // clicks. The title view is inserted at index 0 so it sits first in its container.
        selectTypeView = new SelectTypeView(this, this);
        View selectTypeTitle = selectTypeView.getSelectTypeTitle(this, this);
        ll_select_type.addView(selectTypeTitle, 0);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        setMiddleTitle("商品");
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        ll_value = (LinearLayout) findViewById(R.id.ll_value);
    }

    @Override
    protected void initData() {
        if (getIntent().hasExtra("data"))
            jstj = getIntent().getStringExtra("data");

        if (getIntent().hasExtra("value"))
            yjfl = getIntent().getStringExtra("value");

        listAdapter = new SchoolGoodsListAdapter(list);
        listAdapter.setOnAddCartLisener(this);
        swipe_target.setAdapter(listAdapter);
        // This only marks the layout as refreshing and starts no fetch itself; list data arrives
        // only through getListData.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListData(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getListData(1);
            }
        });
        // listAdapter is created in initData, so this registration needs that step to have run
        // first.
        listAdapter.setOnItemClickListener(this);
        ll_value.setOnClickListener(this);
    }

    /**
     * ref 0 means reload from page 1 and ref 1 means fetch the next page; any other value leaves
     * currentPage unchanged and appends the results.
     */
    private void getListData(final int ref) {
        Observable.just(ApiConfig.URL_SCHOOL_GOODS_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // This runs on the subscribing thread before the IO map reads currentPage,
                        // so the request carries the updated value. For example, starting at 1,
                        // two load-mores send pages 2 and 3, the next sends 4, and a refresh sends
                        // 1 again.
                        if (ref == 0) {
                            currentPage = 1;
                        } else if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("page", String.valueOf(currentPage));
                            params.put("sort", sort);
                            params.put("sorttype", sorttype);
                            params.put("jstj", jstj);
                            params.put("yjfl", yjfl);
                            // Any failure in the post or in JSON parsing leaves json null, which
                            // onNext skips.
                            json = new JSONObject(OkHttpClientManager.post(s, params));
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
                            // Both spinners are stopped on every path because one subscriber
                            // serves both refresh and load-more.
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            // Only "sta" "1" updates the list; with ref 0 the list is cleared
                            // first, so a refresh replaces the contents instead of appending.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                SchoolGoodsListVo listVo = new Gson().fromJson(json.toString(), SchoolGoodsListVo.class);
                                if (ref == 0)
                                    list.clear();
                                list.addAll(listVo.getList());
                                listAdapter.setData(list);
                            } else if (ref == 1) {
                                // Nothing was appended, so the next load-more asks for this page again.
                                currentPage--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_value:
                // Closing the popup triggers onDismiss, which hides this overlay again.
                selectTypeView.disDismissPopwindow();
                break;
        }
    }

    @Override
    public void onTypeClick(SelectTypeAdapter selectTypeAdapter, String type, String name) {
        if (("1").equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<SelectTypeBean>();
            temps.add(new SelectTypeBean("综合", "1"));
            temps.add(new SelectTypeBean("价格降序", "1"));
            temps.add(new SelectTypeBean("价格升序", "1"));
            selectTypeAdapter.setLists(temps, name);
        } else if (("2").equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<SelectTypeBean>();
            temps.add(new SelectTypeBean("默认", "2"));
            temps.add(new SelectTypeBean("销量降序", "2"));
            temps.add(new SelectTypeBean("销量升序", "2"));
            selectTypeAdapter.setLists(temps, name);
        } else if (("3").equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<SelectTypeBean>();
            temps.add(new SelectTypeBean("默认", "3"));
            temps.add(new SelectTypeBean("评论降序", "3"));
            temps.add(new SelectTypeBean("评论升序", "3"));
            selectTypeAdapter.setLists(temps, name);
        }
        // Dims the list behind the popup; an alpha of 100 out of 255 leaves the dark grey overlay
        // partly transparent.
        ll_value.setBackgroundColor(ContextCompat.getColor(this, R.color.darkgrey));
        ll_value.getBackground().setAlpha(100);
        ll_value.setVisibility(View.VISIBLE);
        selectTypeAdapter.setName(name);
    }

    @Override
    public void onDismiss() {
        ll_value.setVisibility(View.GONE);
    }

    @Override
    public void onTitleItemClick(SelectTypeBean selectTypeBean) {
        // Both sort settings come from the label text. For direction, "降序", "默认" and "综合" give
        // "1" and "升序" gives "0".
        // For the key, "价格升序" yields sort "0" and sorttype "4", and "销量降序" yields "1" and "2".
        if (selectTypeBean.getCategoryName().contains("降序")) {
            //降序
            sort = "1";
        } else if (selectTypeBean.getCategoryName().contains("升序")) {
            sort = "0";
        } else if (selectTypeBean.getCategoryName().contains("默认") || selectTypeBean.getCategoryName().contains("综合")) {
            sort = "1";
        }
        if (selectTypeBean.getCategoryName().contains("价格")) {
            sorttype = "4";
        } else if (selectTypeBean.getCategoryName().contains("销量")) {
            sorttype = "2";
        } else if (selectTypeBean.getCategoryName().contains("评论")) {
            sorttype = "3";
        } else if (selectTypeBean.getCategoryName().contains("综合")) {
            sorttype = "1";
        } else if (selectTypeBean.getCategoryName().contains("默认")) {
            sorttype = "1";
        }
        // Resets paging and reloads; getListData(0) also sets currentPage to 1 and clears the list
        // when the reply succeeds.
        currentPage = 1;
        getListData(0);
    }

    @Override
    public void onItemClick(View view, Object o) {
        // The clicked object comes from the adapter's list of SchoolHomeItemBean, so the cast
        // matches its entries.
        SchoolHomeItemBean itemBean = (SchoolHomeItemBean) o;
        Intent intent = new Intent(MarketGoodsListAct.this, GoodsDetailAct.class);
        // The good's id goes to the detail screen under the key "orderid".
        intent.putExtra("orderid", itemBean.getId());
        startActivity(intent);
        // History is recorded after the detail screen starts; the post runs in the background, and
        // its result and errors are ignored.
        addBrowingHostory(itemBean.getId());
    }

    private void addBrowingHostory(final String goodId) {
        Observable.just(ApiConfig.ORDER_BROWING_HISTORY)
                .observeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String s) {
                        String result = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("retailid", goodId);
                            result = OkHttpClientManager.post(s, map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    @Override
    public void onAddCartClick(SchoolHomeItemBean schoolHomeItemBean) {
        addCart(schoolHomeItemBean);
    }

    private void addCart(final SchoolHomeItemBean schoolHomeItemBean) {
        Observable.just(ApiConfig.URL_SCHOOL_ADDTOCAR)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            // num is fixed at "1", so each tap adds one unit.
                            params.put("num", "1");
                            params.put("retailid", schoolHomeItemBean.getId());
                            json = new JSONObject(OkHttpClientManager.post(ApiConfig.URL_SCHOOL_ADDTOCAR, params));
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
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // On success the cart held by SchoolMainActivity's static instance
                                // is reloaded so that it includes the new item.
                                if (SchoolMainActivity.activity != null) {
                                    SchoolMainActivity.activity.getCartList();
                                }
                                showToast("添加购物车成功!");
                            } else {
                                // A reply with any other "sta" shows the server's "err" text to
                                // the user; no reply shows a failure text.
                                showToast(json != null ? json.getString("err") : "添加购物车失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
