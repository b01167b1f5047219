/*
 * Paged order history list with pull-to-refresh and load-more. initView wires a SmartRefreshLayout
 * around a recycler whose adapter shares the datas list, then triggers an automatic refresh. The
 * listeners set in initLisener call getOrderlists with 1 for refresh and 2 for load more.
 * getOrderlists sets currentPage before the request and posts uid and page off the main thread. On
 * the main thread it converts each returned order into a HomeOrderInfoBean and either replaces or
 * extends datas, and a failed load more rolls currentPage back.
 */
package com.evdevan.makerspace.activity.shop.fragment;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.shop.adapter.NomanOrdersListAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.WrapContentLinearLayoutManager;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NoManOrderFragment extends BaseFragment {

    private SmartRefreshLayout swipeToLoadLayout;
    private NomanOrdersListAdapter nomanOrdersListAdapter;
    /**
     * Page number of the latest request, starting at 1; it is changed before each request and read
     * on the io thread by the map step.
     */
    private int currentPage = 1;
    /**
     * Same list instance handed to the adapter at construction; refresh clears it and load more
     * appends to it.
     */
    private ArrayList<HomeOrderInfoBean> datas = new ArrayList<>();

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_noman_order, null);
    }

    @Override
    protected void initView(View view) {
        setMiddleTitle("订单");
        swipeToLoadLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
        // Lets the layout fire load more by itself when the list is scrolled to its end.
        swipeToLoadLayout.setEnableAutoLoadMore(true);


        YfListRecyclerView swipeTarget = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getActivity());
        swipeTarget.setLayoutManager(manager);
        nomanOrdersListAdapter = new NomanOrdersListAdapter(getActivity(), datas);
        swipeTarget.setAdapter(nomanOrdersListAdapter);

        // Starts a refresh from code, which reaches getOrderlists(1) through the refresh listener.
        swipeToLoadLayout.autoRefresh();
    }

    /**
     * ref 1 means reload from page 1, ref 2 means fetch the next page; any other value keeps
     * currentPage and appends results without a rollback.
     */
    private void getOrderlists(final int ref) {
        Observable.just(ApiConfig.NOMAN_OREDER_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs at subscription, before the io step, so the request carries the new
                        // page; with page 3 loaded, load more sets 4.
                        if (ref == 1) {
                            currentPage = 1;
                        } else if (ref == 2) {
                            currentPage = currentPage + 1;
                        }
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Exceptions become a null result rather than onError, so a network or
                        // parse failure arrives in onNext as null.
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("page", String.valueOf(currentPage));
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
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
                        // Both finish calls run whichever gesture started the load, so the header
                        // or footer stops its animation.
                        swipeToLoadLayout.finishRefresh();
                        swipeToLoadLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undo the increment from doOnSubscribe so the same page is requested on
                        // the next load more.
                        if (ref == 2) {
                            currentPage = currentPage - 1;
                        }
                        swipeToLoadLayout.finishRefresh();
                        swipeToLoadLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            swipeToLoadLayout.finishRefresh();
                            swipeToLoadLayout.finishLoadMore();
                            // Any reply other than sta 1, including null, counts as failure; for
                            // load more that moves page 4 back to 3.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                JSONArray jsonOrderList = jsonObject.getJSONArray("list");
                                ArrayList<HomeOrderInfoBean> homeOrderInfoBeans = new ArrayList<>();
                                for (int i = 0; i < jsonOrderList.length(); i++) {
                                    HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
                                    homeOrderInfoBean.setOrderid(jsonOrderList.getJSONObject(i).getString("id"));
                                    homeOrderInfoBean.setTime(jsonOrderList.getJSONObject(i).getString("time"));
                                    homeOrderInfoBean.setCondition(jsonOrderList.getJSONObject(i).getString("condition"));
                                    homeOrderInfoBean.setMoldtype(jsonOrderList.getJSONObject(i).getString("mold"));

                                    // The ifmemeber key is read as spelled in the reply. A value
                                    // of 1 selects viptotal as the shown amount; any other value
                                    // selects total.
                                    String ifmemeber = jsonOrderList.getJSONObject(i).getString("ifmemeber");
                                    if ("1".equals(ifmemeber)) {
                                        homeOrderInfoBean.setMoney(jsonOrderList.getJSONObject(i).getString("viptotal"));
                                    } else {
                                        homeOrderInfoBean.setMoney(jsonOrderList.getJSONObject(i).getString("total"));
                                    }
                                    // The count is the number of detail entries in the order.
                                    homeOrderInfoBean.setCount(String.valueOf(jsonOrderList.getJSONObject(i).getJSONArray("detail").length()));
                                    homeOrderInfoBean.setIfmember(String.valueOf(ifmemeber));

                                    JSONArray jsonDetail = jsonOrderList.getJSONObject(i).getJSONArray("detail");
                                    String images = "";
                                    // Joins each detail item's sptp value with commas. Two items a
                                    // and b build "a,b,", and the trailing comma is then cut to
                                    // give "a,b"; an order with no details keeps an empty string.
                                    for (int j = 0; j < jsonDetail.length(); j++) {
                                        images = images + jsonDetail.getJSONObject(j).getString("sptp") + ",";
                                    }
                                    if (images.endsWith(",")) {
                                        images = images.substring(0, images.length() - 1);
                                    }
                                    homeOrderInfoBean.setImages(images);
                                    homeOrderInfoBeans.add(homeOrderInfoBean);
                                }

                                // Refresh replaces the shown orders; load more appends to them.
                                if (ref == 1) {
                                    datas.clear();
                                }
                                datas.addAll(homeOrderInfoBeans);
                                // datas is the list the adapter was built with, so setData
                                // receives that same instance.
                                nomanOrdersListAdapter.setData(datas);
                            } else if (ref == 2) {
                                currentPage = currentPage - 1;
                            }
                        } catch (Exception e) {
                            // A missing key in any order stops parsing of the whole page, so
                            // nothing from that reply is added.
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
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getOrderlists(1);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getOrderlists(2);
            }
        });
    }
}
