/*
 * Shows a two-pane product catalogue for one shop: categories on the left and goods of the chosen
 * category on the right. initData first fills both panes from the cached category file, then
 * getLeftData posts for fresh categories, sorts them by numeric dm, picks one and writes them back
 * to the same cache. Tapping a category, pulling to refresh and loading more all go through
 * getRightData. That method shares currentPage with getLeftData and fills the list field behind
 * the right pane. shopid must be read from the arguments before either request is built.
 */
package com.evdevan.makerspace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.DaPengGoodsDetailAct;
import com.evdevan.makerspace.activity.DaPengMarketSearchActivity;
import com.evdevan.makerspace.adapter.DaPengSchoolClassifyFirstAdapter;
import com.evdevan.makerspace.adapter.DaPengSchoolClassifySecondAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;
import com.evdevan.makerspace.market.vo.SchoolClassifyListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class DaPengClassifyFragment extends BaseFragment {

    private YfListRecyclerView yrv_first_schoolClassify;
    private YfListRecyclerView yrv_second_schoolClassify;
    private DaPengSchoolClassifyFirstAdapter firstAdapter;
    private DaPengSchoolClassifySecondAdapter secondAdapter;

    /**
     * Categories behind the left pane; initData replaces this with whatever the cache file holds.
     */
    private ArrayList<SchoolClassifyListVo.ResultBean> firstList = new ArrayList<>();
    /**
     * Sub-list of the chosen category; the right adapter is built on it, while later goods pages
     * are kept in list.
     */
    private ArrayList<SchoolClassifyListBean> secondList = new ArrayList<>();
    /**
     * Page counter shared by both requests; getRightData resets it to 1 on refresh or category
     * change and advances it on load-more.
     */
    private int currentPage = 1;
    /**
     * Goods shown in the right pane: seeded from secondList, cleared when page 1 arrives and
     * appended to on load-more.
     */
    private ArrayList<SchoolClassifyListBean> list = new ArrayList<>();
    /**
     * dmnr of the chosen category, sent as the category filter with every goods request; it stays
     * null until a category is tapped or getLeftData picks one.
     */
    private String fristName;
    private String shopid;
    private TextView ed_search;
    private SwipeToLoadLayout swipeToLoadLayout;

    /**
     * The shop id is stored under "agrs1", the key initData reads back into shopid.
     */
    public static DaPengClassifyFragment getInstance(String param) {
        DaPengClassifyFragment classifyFragment = new DaPengClassifyFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param);
        classifyFragment.setArguments(args);
        return classifyFragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.school_fragment_classify, null);
    }

    @Override
    protected void initView(View view) {
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        ed_search = (TextView) view.findViewById(R.id.et_search);
        ed_search.setHint("搜索商品");
        yrv_first_schoolClassify = (YfListRecyclerView) view.findViewById(R.id.yrv_first_schoolClassify);
        yrv_first_schoolClassify.setHasFixedSize(true);
        yrv_first_schoolClassify.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The right list carries the swipe_target id, so it is the child that SwipeToLoadLayout
        // pulls for refresh and load-more.
        yrv_second_schoolClassify = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        yrv_second_schoolClassify.setHasFixedSize(true);
        yrv_second_schoolClassify.setLayoutManager(new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initData() {
        // Reading the cache lets the categories appear before the network reply; getLeftData
        // writes this file with the same element type.
        firstList = (ArrayList<SchoolClassifyListVo.ResultBean>) ReadAndWriteUtil.readFromFile(getActivity(), "dpclassify.data");
        if (firstList != null && firstList.size() > 0) {
            // The last category with a non-empty sub-list wins. Its sub-list feeds the right pane,
            // and only that category is marked chosen.
            SchoolClassifyListVo.ResultBean chosen = null;
            for (SchoolClassifyListVo.ResultBean resultBean : firstList) {
                if (resultBean.getList() != null && resultBean.getList().size() > 0) {
                    if (chosen != null) {
                        chosen.setChose(false);
                    }
                    secondList = resultBean.getList();
                    resultBean.setChose(true);
                    chosen = resultBean;
                } else {
                    resultBean.setChose(false);
                }
            }
        }
        // Seeding list with the cached sub-list means a later load-more appends to these items
        // instead of an empty list.
        list.clear();
        list.addAll(secondList);
        firstAdapter = new DaPengSchoolClassifyFirstAdapter(firstList);
        secondAdapter = new DaPengSchoolClassifySecondAdapter(secondList, getActivity());
        yrv_first_schoolClassify.setAdapter(firstAdapter);
        yrv_second_schoolClassify.setAdapter(secondAdapter);

        // Must run before getLeftData, because the request sends shopid.
        shopid = getArguments().getString("agrs1");
        getLeftData();

    }

    @Override
    protected void initLisener() {
        firstAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                // With no network the tap does nothing.
                if (checkNet()) {
                    SchoolClassifyListVo.ResultBean resultBean = (SchoolClassifyListVo.ResultBean) o;
                    // Tapping the category that is already chosen sends no request.
                    if (!resultBean.isChose()) {
                        ArrayList<SchoolClassifyListVo.ResultBean> data = firstAdapter.getData();
                        for (SchoolClassifyListVo.ResultBean bean : data) {
                            // Only the tapped id is marked chosen, and fristName takes its dmnr,
                            // so this reload and later refresh or load-more all filter on it.
                            if (bean.getId().equals(resultBean.getId())) {
                                bean.setChose(true);
                                fristName = resultBean.getDmnr();
                            } else {
                                bean.setChose(false);
                            }
                        }
                        firstAdapter.setData(data);
                        // ref 0 restarts at page 1 and, on success, replaces the right pane's
                        // contents.
                        getRightData(0, fristName);
                    }
                }

            }
        });
        secondAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                if (checkNet()) {
                    SchoolClassifyListBean listBean = (SchoolClassifyListBean) o;
                    Intent intent = new Intent(getActivity(), DaPengGoodsDetailAct.class);
                    intent.putExtra("orderid", listBean.getId()); //跳转到商品详情
                    startActivity(intent);
                }
            }
        });
        ed_search.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 of the current category.
                getRightData(0, fristName);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the page after currentPage and appends it.
                getRightData(1, fristName);
            }
        });


    }

    /**
     * 集合排序
     */
    private void listSort(ArrayList<SchoolClassifyListVo.ResultBean> loginListVos) {
        // Orders categories by dm as integers, so "9" comes before "10", unlike string order. A
        // non-numeric dm throws NumberFormatException, which the try in getLeftData's onNext
        // catches, so that reply leaves both panes as they were.
        Collections.sort(loginListVos, new Comparator<SchoolClassifyListVo.ResultBean>() {
            @Override
            public int compare(SchoolClassifyListVo.ResultBean lhs, SchoolClassifyListVo.ResultBean rhs) {
                Integer idl = Integer.parseInt(lhs.getDm());
                Integer idr = Integer.parseInt(rhs.getDm());
                return idl.compareTo(idr);
            }
        });
    }


    /**
     * 获取商品分类数据
     */
    private void getLeftData() {
        // The post runs on the io scheduler and the reply is handled on the main thread. Any
        // failure in map yields null, which onNext skips.
        Observable.just(ApiConfig.URL_DAPENG_CLASSIFY)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            // The page sent is currentPage as it stands: 1 unless getRightData has
                            // already moved it.
                            map.put("shopid", shopid);
                            map.put("page", String.valueOf(currentPage));
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;

                    }
                }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // Only a reply whose sta is "1" updates the panes and the cache.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                Gson gson = new Gson();
                                SchoolClassifyListVo goodsListVo = gson.fromJson(json.toString(), SchoolClassifyListVo.class);
                                ArrayList<SchoolClassifyListVo.ResultBean> list = goodsListVo.getResult();
                                listSort(list);
                                SchoolClassifyListVo.ResultBean chosen = null;
                                // Uses the same selection rule as initData, and also sets
                                // fristName so the goods requests filter on the category that ends
                                // up chosen.
                                for (SchoolClassifyListVo.ResultBean resultBean : list) {
                                    if (resultBean.getList() != null && resultBean.getList().size() > 0) {
                                        if (chosen != null) {
                                            chosen.setChose(false);
                                        }
                                        secondList = resultBean.getList();
                                        resultBean.setChose(true);
                                        chosen = resultBean;
                                        fristName = resultBean.getDmnr();
                                    } else {
                                        resultBean.setChose(false);
                                    }
                                    // After the last pass, the left pane holds the sorted list and
                                    // the right pane holds the sub-list of the last category that
                                    // had one.
                                    firstAdapter.setData(list);
                                    secondAdapter.setData(secondList);
                                }
                                // The field is reached through DaPengClassifyFragment.this because
                                // the local list shadows it; the goods list restarts from the
                                // chosen category's sub-list.
                                DaPengClassifyFragment.this.list.clear();
                                DaPengClassifyFragment.this.list.addAll(secondList);
                                // Here list is the local category list, so the cache stores
                                // categories, which is what initData casts it back to.
                                ReadAndWriteUtil.writeToFile(getActivity(), list, "dpclassify.data");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * 获取商品数据
     */
    private void getRightData(final int ref, final String yjfl) {
        // ref 0 fetches page 1 and replaces list, and ref 1 fetches the next page and appends it.
        // Any other value keeps the page and appends. The loading dialog is shown before the
        // request starts.
        Observable.just(ApiConfig.URL_DAPENG_GOODS_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
                if (ref == 0) {
                    currentPage = 1;
                } else if (ref == 1) {
                    // Load-more moves forward a page before the request is sent. A failed request
                    // steps it back, so the next load-more asks for the same page again.
                    currentPage += 1;
                }
            }
        }).observeOn(Schedulers.io()).
                map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Exceptions are caught and null is returned, so a failed post reaches
                        // onNext rather than onError, and the page is stepped back there.
                        JSONObject object = null;
                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("page", String.valueOf(currentPage));
                            params.put("sort", "");
                            params.put("sorttype", "");
                            params.put("jstj", "");
                            // The chosen category's dmnr is sent as ejfl; the sort, sorttype and
                            // jstj fields go out as empty strings.
                            params.put("ejfl", yjfl);
                            params.put("shopid", shopid);
                            object = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                        // Both indicators are cleared because this method serves refresh and
                        // load-more alike.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        if (ref == 1) {
                            currentPage -= 1;
                        }
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (json != null && "1".equals(json.getString("sta"))) {
                                Gson gson = new Gson();
                                java.lang.reflect.Type type = new TypeToken<List<SchoolClassifyListBean>>() {
                                }.getType();
                                List<SchoolClassifyListBean> businessLists = gson.fromJson(json.getJSONArray("list").toString(), type);
                                // For example, with 10 items shown, page 2 bringing 10 more gives
                                // 20 on load-more, while a refresh leaves only the new page's
                                // items.
                                if (ref == 0) {
                                    list.clear();
                                }
                                list.addAll(businessLists);
                                secondAdapter.setData(list);
                            } else if (ref == 1) {
                                currentPage -= 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ref == 1) {
                                currentPage -= 1;
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.et_search:
                // The search screen opens with an empty "data" extra.
                Intent intent = new Intent(getActivity(), DaPengMarketSearchActivity.class);
                intent.putExtra("data", "");
                getActivity().startActivity(intent);
                break;
        }
    }

}
