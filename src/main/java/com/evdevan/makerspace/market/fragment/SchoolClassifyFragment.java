/*
 * Shows a two-pane goods browser: a list of categories on the left and a pageable list of goods
 * for the chosen category on the right. On start it shows categories cached in classify.data, then
 * getLeftData fetches, sorts and caches them, choosing the first category that has items and
 * filling the right pane from that category's own items. Tapping another category, pulling to
 * refresh or loading more calls getRightData, which posts the page and the chosen category's dmnr
 * and then replaces or appends to the list field. currentPage and fristName are shared by both
 * requests and all listeners, and each request runs its network work on an io thread and applies
 * results on the main thread.
 */
package com.evdevan.makerspace.market.fragment;

import android.content.Intent;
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
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.activity.MarketSearchActivity;
import com.evdevan.makerspace.market.adapter.SchoolClassifyFirstAdapter;
import com.evdevan.makerspace.market.adapter.SchoolClassifySecondAdapter;
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;
import com.evdevan.makerspace.market.vo.SchoolClassifyListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.util.Util;

import java.lang.reflect.Type;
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

public class SchoolClassifyFragment extends BaseFragment {

    /**
     * Single instance handed out by getInstance, created on the first call and reused afterwards.
     */
    private static SchoolClassifyFragment classifyFragment;
    private TextView ed_search;
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView yrv_first_schoolClassify, yrv_second_schoolClassify;
    private SchoolClassifyFirstAdapter firstAdapter;
    private SchoolClassifySecondAdapter secondAdapter;
    /**
     * Categories behind the left pane, as read from the cache and later replaced by the sorted
     * server result.
     */
    private ArrayList<SchoolClassifyListVo.ResultBean> firstList = new ArrayList<>();
    /**
     * Items carried inside the chosen category's own payload; they fill the right pane before any
     * goods request returns.
     */
    private ArrayList<SchoolClassifyListBean> secondList = new ArrayList<>();
    /**
     * Page of the goods list last requested: 1 after a refresh, raised by one for each load-more
     * and lowered again when that load fails.
     */
    private int currentPage = 1;
    /**
     * Goods behind the right pane after a goods request; a refresh clears it and a load-more
     * appends to it.
     */
    private ArrayList<SchoolClassifyListBean> list = new ArrayList<>();
    /**
     * dmnr of the chosen category, sent as yjfl with every goods request; null until some category
     * is chosen.
     */
    private String fristName;

    /**
     * Creates the instance lazily on the first call, so every later caller gets the same object
     * with its lists and page intact.
     */
    public static SchoolClassifyFragment getInstance() {
        if (classifyFragment == null) {
            classifyFragment = new SchoolClassifyFragment();
        }
        return classifyFragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.school_fragment_classify, null);
        return contentView;
    }

    @Override
    protected void initView(View view) {
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        // The top bar's height is replaced with the value from Util.getWindowStateHeight before
        // the lists are set up.
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);

        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        ed_search = (TextView) view.findViewById(R.id.et_search);
        ed_search.setHint("搜索商品");
        yrv_first_schoolClassify = (YfListRecyclerView) view.findViewById(R.id.yrv_first_schoolClassify);
        yrv_first_schoolClassify.setHasFixedSize(true);
        yrv_first_schoolClassify.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The goods list uses the swipe_target id, so SwipeToLoadLayout's pull-to-refresh and
        // load-more act on this list.
        yrv_second_schoolClassify = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        yrv_second_schoolClassify.setHasFixedSize(true);
        // Vertical and not reversed, so goods run top to bottom.
        yrv_second_schoolClassify.setLayoutManager(new FullyLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,false));

    }

    @Override
    protected void initData() {
        // Reads the cache written by getLeftData; on a first launch it can be null, and the loop
        // below is skipped while the adapter is still built with that value.
        firstList = (ArrayList<SchoolClassifyListVo.ResultBean>) ReadAndWriteUtil.readFromFile(getActivity(),
                "classify.data");
        // Only the first cached category with at least one item is chosen: with A empty, B holding
        // 3 items and C holding 2, B is chosen, its 3 items fill the right pane, and A and C are
        // cleared.
        if (firstList != null && firstList.size() > 0) {
            boolean chosen = false;
            for (SchoolClassifyListVo.ResultBean resultBean : firstList) {
                if (!chosen && resultBean.getList() != null && resultBean.getList().size() > 0) {
                    secondList = resultBean.getList();
                    resultBean.setChose(true);
                    fristName = resultBean.getDmnr();
                    chosen = true;
                } else {
                    resultBean.setChose(false);
                }
            }
        }

        // The adapters are created here, so initLisener, which attaches click listeners to them,
        // must run after initData.
        firstAdapter = new SchoolClassifyFirstAdapter(firstList);
        secondAdapter = new SchoolClassifySecondAdapter(secondList, getActivity());

        yrv_first_schoolClassify.setAdapter(firstAdapter);
        yrv_second_schoolClassify.setAdapter(secondAdapter);
        // Cached categories appear at once; getLeftData then replaces them with the server result
        // and rewrites the cache.
        getLeftData();
    }


    @Override
    protected void initLisener() {
        firstAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                if (!checkNet()) {
                    return;
                }
                SchoolClassifyListVo.ResultBean resultBean = (SchoolClassifyListVo.ResultBean) data;
                // Tapping the category that is already chosen does nothing, so its goods are not
                // reloaded.
                if (!resultBean.isChose()) {
                    ArrayList<SchoolClassifyListVo.ResultBean> data1 = firstAdapter.getData();
                    for (SchoolClassifyListVo.ResultBean resultBean1 : data1) {
                        // Entries are matched by id: each entry with the tapped id is marked
                        // chosen and every other entry is cleared.
                        if (resultBean1.getId().equals(resultBean.getId())) {
                            resultBean1.setChose(true);
                            fristName = resultBean.getDmnr();
                        } else {
                            resultBean1.setChose(false);
                        }
                    }
                    firstAdapter.setData(data1);
                    // ref 0 resets to page 1 and replaces the right pane with the new category's
                    // goods.
                    getRightData(0, fristName);
                }

            }
        });
        secondAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                if (!checkNet()) {
                    return;
                }
                SchoolClassifyListBean listBean = (SchoolClassifyListBean) data;
                Intent intent = new Intent(getActivity(), GoodsDetailAct.class);
                // Passes the tapped goods' id under the extra key orderid.
                intent.putExtra("orderid", listBean.getId());
                startActivity(intent);
            }
        });
        // Sends taps on the search field to onClick below.
        ed_search.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reloads page 1 of the chosen category.
                getRightData(0, fristName);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Reaching the bottom asks for the next page of the same category.
                getRightData(1, fristName);
            }
        });

    }


    /**
     * Sorts the categories in place, ascending by the number held in each dm.
     */
    private void listSort(ArrayList<SchoolClassifyListVo.ResultBean> loginListVos) {
        //升序
        Collections.sort(loginListVos, new Comparator<SchoolClassifyListVo.ResultBean>() {
            @Override
            public int compare(SchoolClassifyListVo.ResultBean lhs, SchoolClassifyListVo.ResultBean rhs) {
                // Codes compare as numbers, not strings, so dm "9" sorts before "10"; a dm that is
                // not a number makes parseInt throw NumberFormatException out of the sort to the
                // caller's catch, leaving both panes unchanged.
                Integer idl = Integer.parseInt(lhs.getDm());
                Integer idr = Integer.parseInt(rhs.getDm());
                return idl.compareTo(idr);
            }
        });
    }


    /**
     * Fetches the category list, picks the first category with items, fills both panes and caches
     * the categories; failures leave the current panes as they are.
     */
    private void getLeftData() {
        Observable.just(ApiConfig.URL_SCHOOL_CLASSIFY)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            Map<String,String> map = new HashMap<>();
                            // currentPage is shared with getRightData, so this request uses
                            // whatever page the goods list last reached.
                            map.put("page",String.valueOf(currentPage));
                            // Any network or JSON failure here leaves json null, and onNext then
                            // skips it.
                            json = new JSONObject(OkHttpClientManager.post(url,map));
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
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // Only a response whose sta is "1" is applied; anything else is
                            // ignored.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                SchoolClassifyListVo goodsListVo = new Gson().fromJson(json.toString(),
                                        SchoolClassifyListVo.class);
                                ArrayList<SchoolClassifyListVo.ResultBean> list = goodsListVo.getResult();
                                listSort(list);
                                // The first category with a non-empty list wins: its items become
                                // secondList, it is marked chosen and its dmnr becomes fristName.
                                // Every other entry is cleared, so only one shows as selected.
                                boolean chosen = false;
                                for (SchoolClassifyListVo.ResultBean resultBean : list) {
                                    if (!chosen && resultBean.getList() != null && resultBean.getList().size() > 0) {
                                        secondList = resultBean.getList();
                                        resultBean.setChose(true);
                                        fristName = resultBean.getDmnr();
                                        chosen = true;
                                    } else {
                                        resultBean.setChose(false);
                                    }
                                    firstAdapter.setData(list);
                                    secondAdapter.setData(secondList);
                                }
                                // The shown first page is what a load-more appends to.
                                SchoolClassifyFragment.this.list.clear();
                                SchoolClassifyFragment.this.list.addAll(secondList);
                                // Here list is the local sorted category list, not the field, so
                                // the cache holds categories in the form initData reads back.
                                ReadAndWriteUtil.writeToFile(getActivity(), list, "classify.data");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * ref 0 reloads page 1 and replaces the goods list; ref 1 fetches the next page and appends to
     * it; yjfl is the category dmnr sent to the server.
     */
    private void getRightData(final int ref, final String yjfl) {
        Observable.just(ApiConfig.URL_SCHOOL_GOODS_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // This step runs on the subscribing thread before the io work, so the page
                        // is already adjusted when the request body is built.
                        showLoadDialog();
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
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            Map<String,String> params = new HashMap<>();
                            params.put("page",String.valueOf(currentPage));
                            // sort, sorttype and jstj are always sent empty.
                            params.put("sort","");
                            params.put("sorttype","");
                            params.put("jstj","");
                            params.put("yjfl", yjfl);
                            // On any network or JSON failure json stays null, which onNext treats
                            // as a failed load.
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
                        // Clears the loading dialog and both swipe indicators once the request
                        // finishes.
                        dismissDialog();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        // A failed load-more takes back its page step, so the next load-more asks
                        // for the same page again.
                        if (ref == 1) {
                            currentPage--;
                        }
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // Indicators are cleared before parsing, so they stop even when the
                            // body cannot be used.
                            dismissDialog();
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            // With page 3, a load-more raises it to 4; if json is null or sta is
                            // not "1", the branch below drops it back to 3, while a failed refresh
                            // leaves the page at 1.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<SchoolClassifyListBean>>() {
                                }.getType();
                                List<SchoolClassifyListBean> businessLists = gson.fromJson(json.getJSONArray
                                        ("list").toString(), type);
                                // A refresh starts the list over; a load-more keeps the earlier
                                // pages and adds the new one after them.
                                if (ref == 0) {
                                    list.clear();
                                }
                                list.addAll(businessLists);
                                secondAdapter.setData(list);
                            } else if (ref == 1) {
                                currentPage--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure also takes back a load-more's page step.
                            if (ref == 1) {
                                currentPage--;
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Back finishes the hosting activity; the search field opens MarketSearchActivity with an
        // empty data extra.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.et_search:
                Intent intent = new Intent(getActivity(), MarketSearchActivity.class);
                intent.putExtra("data", "");
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

}
