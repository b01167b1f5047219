/*
 * Shows paged goods search results for a keyword and category taken from the starting intent, and
 * lets the user switch between a list and a two-column grid. getGoodDatas is the single loading
 * path: pull-to-refresh calls it with 0 to reset to page 1 and replace the shared list, and
 * load-more calls it with 1 to append the next page. Both adapters wrap the same list and are
 * updated together, so switching layout needs no reload. Filter-bar sort choices set sort and
 * sorttype, then trigger a refresh. Tapping a product opens its detail screen and posts a
 * browsing-history record in the background.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.welnodor.select.ScreenTypeView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ThirdSearchGoodsListAdapter;
import com.evdevan.makerspace.adapter.ThirdSearchGoodsListAdapter2;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolGoodsListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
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

public class ThirdSearchGoodsResultActivity extends BaseActivity implements YfListInterface.OnItemClickListener {
    private SmartRefreshLayout sfl_refresh;
    private ThirdSearchGoodsListAdapter listAdapter;
    private ThirdSearchGoodsListAdapter2 listAdapter2;
    private YfListRecyclerView swipe_target;
    /**
     * Page number sent to the server, starting at 1; only getGoodDatas changes it, before each
     * request is built, and steps it back when a load-more page fails.
     */
    private int currentPage = 1;
    /**
     * sorttype and sort are sent unchanged with every page request; empty strings mean the filter
     * bar's "all" choice.
     */
    private String sorttype = "";
    private String sort = "";
    private String jstj = "";//关键字
    /**
     * One list backs both adapters, so every change made here is seen by whichever adapter is
     * attached.
     */
    private ArrayList<SchoolHomeItemBean> list = new ArrayList<>();
    private TextView tv_search;
    private ImageView iv_nodata;
    private String yjfl = "";//一级分类
    private String type = "";
    /**
     * Appended to the search label text; it stays empty when the intent has no "hint" extra.
     */
    private String hint = "";
    private ScreenTypeView stv_select;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_search_goods_result);
    }

    @Override
    protected void initIntent() {
        // Each extra is read only if present, so missing extras leave the fields as empty strings
        // rather than null.
        if (getIntent().hasExtra("data")) {
            jstj = getIntent().getStringExtra("data");
        }
        if (getIntent().hasExtra("value")) {
            yjfl = getIntent().getStringExtra("value");
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
        if (getIntent().hasExtra("hint")) {
            hint = getIntent().getStringExtra("hint");
        }
    }

    @Override
    protected void initView() {
        iv_nodata = (ImageView) findViewById(R.id.iv_nodata);
        stv_select = (ScreenTypeView) findViewById(R.id.stv_select);
        sfl_refresh = (SmartRefreshLayout) findViewById(R.id.sfl_refresh);
        sfl_refresh.setEnableAutoLoadMore(true);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters must exist before initLisener runs, since that method registers click
        // listeners on each of them.
        listAdapter = new ThirdSearchGoodsListAdapter(list);
        listAdapter2 = new ThirdSearchGoodsListAdapter2(this, list);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setText("搜索" + hint);
        // The list layout with listAdapter is the starting mode; the filter bar's layout toggle
        // swaps this later.
        swipe_target.setAdapter(listAdapter);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sfl_refresh.setEnableAutoLoadMore(true);
        sfl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getGoodDatas(0);
            }
        });
        sfl_refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getGoodDatas(1);
            }
        });
        // Starts the first load; the refresh listener set above turns it into getGoodDatas(0).
        sfl_refresh.autoRefresh();
    }

    /**
     * ref 0 reloads from page 1 and replaces the list; ref 1 fetches the next page and appends to
     * it.
     */
    private void getGoodDatas(final int ref) {
        // The page is adjusted in doOnSubscribe, which runs before map, so the request built below
        // already carries the new page number.
        rx.Observable.just(ApiConfig.URL_THIRD_GOODS_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (ref == 0) {
                    currentPage = 1;
                } else if (ref == 1) {
                    currentPage += 1;
                }
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("page", String.valueOf(currentPage));
                    params.put("sort", sort);
                    params.put("sorttype", sorttype);
                    params.put("jstj", jstj);
                    // The category value read from the "value" extra is sent under the key "ejfl".
                    params.put("ejfl", yjfl);
                    params.put("type", type);
                    // An empty string is sent when businessUid is null, so the parameter is always
                    // present in the post.
                    if (ThirdShopMainActivity.businessUid == null) {
                        params.put("business_uid", "");
                    } else {
                        params.put("business_uid", ThirdShopMainActivity.businessUid);
                    }
                    return new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        return null;
                    } catch (Exception e1) {
                        return null;
                    }
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // Both refresh and load-more indicators are stopped on every outcome, because only
                // one of them is active for a given call.
                sfl_refresh.finishRefresh();
                sfl_refresh.finishLoadMore();
            }

            @Override
            public void onError(Throwable throwable) {
                if (ref == 1) {
                    currentPage -= 1;
                }
                sfl_refresh.finishRefresh();
                sfl_refresh.finishLoadMore();
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    sfl_refresh.finishRefresh();
                    sfl_refresh.finishLoadMore();
                    // Only a response whose "sta" equals "1" changes the list; any other value
                    // leaves the current items and the empty-state image unchanged.
                    if (null != jsonObject && "1".equals(jsonObject.getString("sta"))) {
                        final SchoolGoodsListVo listVo = new Gson().fromJson(jsonObject.toString(), SchoolGoodsListVo.class);
                        // Clearing only on refresh is what makes load-more append: with 10 items
                        // shown, a load-more returning 10 more leaves 20.
                        if (ref == 0) {
                            list.clear();
                        }
                        list.addAll(listVo.getList());
                        // Both adapters are updated even though only one is attached, so the one
                        // swapped in later already holds the current items.
                        listAdapter.setData(list);
                        listAdapter2.setData(list);
                        // The empty image is decided only on refresh; an empty load-more page
                        // never shows it over items already loaded.
                        if (ref == 0) {
                            if (list.size() == 0) {
                                iv_nodata.setVisibility(View.VISIBLE);
                            } else {
                                iv_nodata.setVisibility(View.GONE);
                            }
                        }
                    } else if (ref == 1) {
                        currentPage -= 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void initData() {

    }


    @Override
    protected void initLisener() {
        listAdapter.setOnItemClickListener(this);
        stv_select.setOnChangeClickLisener(new ScreenTypeView.OnChangeClickLisener() {
            @Override
            public void changeClick(int changeType) {
                // changeType 0 gives a single-column list and 1 gives a two-column grid; any other
                // value leaves the current layout in place.
                if (changeType == 0) {
                    swipe_target.setHasFixedSize(true);
                    swipe_target.setLayoutManager(new LinearLayoutManager(ThirdSearchGoodsResultActivity.this));
                    swipe_target.setAdapter(listAdapter);
                } else if (1 == changeType) {
                    swipe_target.setHasFixedSize(true);
                    swipe_target.setLayoutManager(new GridLayoutManager(ThirdSearchGoodsResultActivity.this, 2));
                    swipe_target.setAdapter(listAdapter2);
                }
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThirdSearchGoodsResultActivity.this, SearchActivity.class);
                intent.putExtra("extra", "good");
                startActivity(intent);
                // This screen closes after opening the search screen, so a new search replaces it
                // rather than stacking on top.
                finish();
            }
        });
        // The grid adapter's listener mirrors onItemClick below, so both layouts open the same
        // detail screen.
        listAdapter2.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object itembean) {
                SchoolHomeItemBean schoolHomeItemBean = (SchoolHomeItemBean) itembean;
                Intent intent = new Intent(ThirdSearchGoodsResultActivity.this, ThirdGoodsDetailAct.class);
                intent.putExtra("orderid", schoolHomeItemBean.getId());
                intent.putExtra("fromhome", "fromhome");
                startActivity(intent);
                addBrowingHostory(schoolHomeItemBean.getId());
            }
        });
        stv_select.setOnScreenTypeClickLisener(new ScreenTypeView.OnScreenTypeClickLisener() {
            @Override
            public void screenTypeClick(String tip, int rule, int state) {
                // The filter tip text chooses the sort key: "价格" sends sorttype "4" and "销量" sends
                // sorttype "2", and state 1 or 2 becomes sort "1" or "2".
                if ("全部".equals(tip)) {

                    sort = "";
                    sorttype = "";
                } else if ("价格".equals(tip)) {
                    // For example, "价格" with state 2 sets sort "2" and sorttype "4"; a state
                    // other than 1 or 2 keeps the previous values.
                    if (state == 1) {
                        sort = "1";
                        sorttype = "4";
                    }
                    if (state == 2) {
                        sort = "2";
                        sorttype = "4";
                    }
                } else if ("销量".equals(tip)) {
                    if (state == 1) {
                        sort = "1";
                        sorttype = "2";
                    }
                    if (state == 2) {
                        sort = "2";
                        sorttype = "2";
                    }
                }
                // Refreshing goes back to page 1 and clears the list, so results under the new
                // sort never mix with pages loaded under the old one.
                sfl_refresh.autoRefresh();
            }
        });
    }

    @Override
    public void onItemClick(View itemView, Object itemBean) {
        SchoolHomeItemBean schoolHomeItemBean = (SchoolHomeItemBean) itemBean;
        Intent intent = new Intent(this, ThirdGoodsDetailAct.class);
        intent.putExtra("orderid", schoolHomeItemBean.getId());
        intent.putExtra("fromhome", "fromhome");
        startActivity(intent);
        // Called after startActivity, so the history post runs in the background while the detail
        // screen opens.
        addBrowingHostory(schoolHomeItemBean.getId());
    }

    /**
     * Posts the user uid, goods id and business uid to the history endpoint on the io scheduler.
     */
    private void addBrowingHostory(String goodId) {
        rx.Observable.just(ApiConfig.URL_THIRD_ADDHISTORY).observeOn(Schedulers.io()).map(new Func1<String, Object>() {
            @Override
            public Object call(String s) {
                String b = null;
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("retailid", goodId);
                    map.put("business_uid", ThirdShopMainActivity.businessUid);
                    b = OkHttpClientManager.post(s, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The raw response, or null after a failure, is passed on; the subscriber below
                // ignores every result and error.
                return b;

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onNext(Object object) {

            }
        });
    }
}
