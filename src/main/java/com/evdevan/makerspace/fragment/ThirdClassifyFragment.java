/*
 * Shows a shop's goods by category: a left list of categories and a right list of goods that
 * supports pull-to-refresh and paging. After setup, a delayed message calls getLeft, which posts
 * for the categories, sorts them and marks one as chosen. It then starts an auto refresh, so the
 * refresh listener calls getRight for that category's first page. Tapping a category, refreshing
 * or loading more calls getRight again with the chosen name and a page mode. A broadcast receiver
 * resets counts shown in the right list, and the count map held by the right adapter is reapplied
 * to every page of goods that arrives.
 */
package com.evdevan.makerspace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.SearchActivity;
import com.evdevan.makerspace.activity.ThirdGoodsDetailAct;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.adapter.ThirdClassifyFirstAdapter;
import com.evdevan.makerspace.adapter.ThirdClassifySecondAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolClassifyListBean;
import com.evdevan.makerspace.market.vo.SchoolClassifyListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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

/**
 * 功能模块：分类页面
 */
public class ThirdClassifyFragment extends BaseFragment {
    /**
     * Both lists start empty and are only handed to the adapters when they are built; later
     * results reach the adapters through setData. In getLeft the local leftList hides this field.
     */
    private ArrayList<SchoolClassifyListVo.ResultBean> leftList = new ArrayList<>();
    private ArrayList<SchoolClassifyListBean> rightList = new ArrayList<>();


    private YfListRecyclerView leftView;
    private YfListRecyclerView rightView;
    private ThirdClassifyFirstAdapter leftDataAdapter;
    private ThirdClassifySecondAdapter rightDateAdapter;
    private SmartRefreshLayout swipeToLoadLayout;
    private TextView tv_search;
    /**
     * Holds the dmnr of the chosen category and is sent as "yjfl" with every goods request. It
     * stays null until getLeft or a tap chooses a category.
     */
    private String leftName;

    /**
     * Shared by both requests: getLeft sends whatever value it holds at that moment, while
     * getRight resets it, advances it or steps it back.
     */
    private int currentPage = 1;
    private static ThirdClassifyFragment thirdClassifyFragment;

    /**
     * Creates the fragment lazily and caches it in the static field; onDestroy clears the cache
     * only when it still points to the instance being destroyed.
     */
    public static ThirdClassifyFragment getInstance() {
        if (thirdClassifyFragment == null) {
            thirdClassifyFragment = new ThirdClassifyFragment();
        }
        return thirdClassifyFragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout's root parameters come only from how the base
        // class attaches the view.
        return inflater.inflate(R.layout.fragment_thirdclassify, null);
    }

    @Override
    protected void initView(View view) {
        // The top bar's height is replaced with the value from Util.getWindowStateHeight.
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);

        IntentFilter intentFilter = new IntentFilter("dapeng_clear_cart");
        // Registered on the host activity, and unregistered there in onDestroy, so the receiver
        // lives as long as the fragment does.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        swipeToLoadLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
        leftView = (YfListRecyclerView) view.findViewById(R.id.yrv_first_schoolClassify);
        leftView.setHasFixedSize(true);
        leftView.setLayoutManager(new LinearLayoutManager(getActivity()));

        rightView = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        rightView.setHasFixedSize(true);
        // The goods list uses FullyLinearLayoutManager, while the category list uses a plain
        // LinearLayoutManager.
        rightView.setLayoutManager(new FullyLinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));

        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setText("搜索商品");

        View tv_back = view.findViewById(R.id.tv_back);
        tv_back.setVisibility(View.GONE);

        swipeToLoadLayout.setEnableAutoLoadMore(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
        if (thirdClassifyFragment == this) {
            thirdClassifyFragment = null;
        }
    }

    /**
     * For the id in the "ID" extra, removes its entry from the adapter's count map and sets num to
     * 0 on every matching item. Without the map removal, the next getRight would restore the old
     * count.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("ID");
            rightDateAdapter.getMap().remove(id);
            ArrayList<SchoolClassifyListBean> datas = rightDateAdapter.getData();
            for (int i = 0; i < datas.size(); i++) {
                SchoolClassifyListBean schoolClassifyListBean = datas.get(i);
                if (id.equals(schoolClassifyListBean.getId())) {
                    schoolClassifyListBean.setNum(0);
                }
            }
            rightDateAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void initData() {
        // initLisener attaches its listeners to these two adapters, so they have to exist by the
        // time it runs.
        leftDataAdapter = new ThirdClassifyFirstAdapter(leftList);
        rightDateAdapter = new ThirdClassifySecondAdapter(rightList, getActivity());
        leftView.setAdapter(leftDataAdapter);
        rightView.setAdapter(rightDateAdapter);

        // Posts a message that runs getLeft after 100 ms; handleMessage ignores the message code
        // and calls getLeft for any message.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                getLeft();
            }
        };
        handler.sendEmptyMessageDelayed(100, 100);

    }


    @Override
    protected void initLisener() {
        // Choosing a category marks only that one as chosen, stores its dmnr in leftName and
        // reloads the goods from page 1.
        leftDataAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                if (!checkNet()) {
                    return;
                }
                SchoolClassifyListVo.ResultBean resultBean = (SchoolClassifyListVo.ResultBean) o;
                // A tap on the category that is already chosen does nothing, so no request is
                // repeated.
                if (resultBean.isChose()) {
                    return;
                }
                ArrayList<SchoolClassifyListVo.ResultBean> data = leftDataAdapter.getData();
                for (SchoolClassifyListVo.ResultBean bean : data) {
                    if (bean.getId().equals(resultBean.getId())) {
                        bean.setChose(true);
                        leftName = resultBean.getDmnr();
                    } else {
                        bean.setChose(false);
                    }
                }
                leftDataAdapter.setData(data);
                getRight(0, leftName);
            }

        });


        // Opens the goods detail screen and passes the item's id under the "orderid" key.
        rightDateAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                if (!checkNet()) {
                    return;
                }
                SchoolClassifyListBean listBean = (SchoolClassifyListBean) o;

                Intent intent = new Intent(getActivity(), ThirdGoodsDetailAct.class);
                intent.putExtra("orderid", listBean.getId());
                startActivity(intent);
            }

        });

        tv_search.setOnClickListener(this);


        // A refresh always loads page 1 of the chosen category; loading more asks for the next
        // page. Both use the current leftName.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getRight(0, leftName);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getRight(1, leftName);
            }
        });
    }

    /**
     * Sorts in place by the numeric value of getDm, so "9" comes before "10", which plain string
     * order would reverse. A value that does not parse throws a NumberFormatException, which the
     * catch in onNext swallows, so the category list is then left as it was.
     */
    private void listSort(ArrayList<SchoolClassifyListVo.ResultBean> loginListVos) {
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
     * 第一次获取分类
     */
    private void getLeft() {
        // observeOn(Schedulers.io()) comes before map, so the blocking post runs off the main
        // thread; the result is handed back on the main thread. Wrapping any failure in a
        // RuntimeException sends it to onError, which shows a toast.
        Observable.just(ApiConfig.URL_THIRD_CLASSIFY).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {

                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("page", String.valueOf(currentPage));
                    map.put("sort", "1");
                    map.put("sorttype", "1");
                    map.put("business_uid", ThirdShopMainActivity.businessUid);
                    object = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }

                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast("加载失败");
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    // Only a response whose "sta" is "1" is used; any other status is ignored
                    // without a message.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        SchoolClassifyListVo goodsListVo = new Gson().fromJson(json.toString(), SchoolClassifyListVo.class);
                        ArrayList<SchoolClassifyListVo.ResultBean> leftList = goodsListVo.getResult();
                        listSort(leftList);
                        // Only the first category with a non-empty list is marked chosen, and
                        // leftName is set to it, which is the one the goods request uses. If
                        // none has a list, leftName stays null.
                        boolean chosen = false;
                        for (SchoolClassifyListVo.ResultBean resultBean : leftList) {
                            if (!chosen && resultBean.getList() != null && resultBean.getList().size() > 0) {
                                chosen = true;
                                resultBean.setChose(true);
                                leftName = resultBean.getDmnr();
                            } else {
                                resultBean.setChose(false);
                            }
                        }
                        leftDataAdapter.setData(leftList);
                        // autoRefresh fires the refresh listener, which calls getRight(0,
                        // leftName); this is how the first goods page gets loaded.
                        swipeToLoadLayout.autoRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private ArrayList<SchoolClassifyListBean> list = new ArrayList<>();

    /**
     * ref 0 reloads from page 1 and replaces the list; ref 1 fetches the next page and appends it.
     * Any other value leaves currentPage unchanged and appends.
     */
    private void getRight(final int ref, final String yjfl) {
        // doOnSubscribe runs when subscribe is called, before map reads currentPage on the io
        // thread, so the request always carries the updated page.
        Observable.just(ApiConfig.URL_THIRD_GOODS_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (ref == 0) {
                    currentPage = 1;
                } else if (ref == 1) {
                    // The page is advanced here and stepped back if the request then fails or
                    // returns a status other than "1", so the next try asks for that page again.
                    ++currentPage;
                }
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("page", String.valueOf(currentPage));
                    params.put("sort", "1");
                    params.put("sorttype", "1");
                    params.put("jstj", "");
                    params.put("yjfl", yjfl);
                    params.put("business_uid", ThirdShopMainActivity.businessUid);
                    object = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }

                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // Stops both the refresh and load-more indicators whichever gesture started the
                // request; onNext and onError do the same, so the indicators stop even when
                // onCompleted does not run.
                swipeToLoadLayout.finishRefresh();
                swipeToLoadLayout.finishLoadMore(false);
            }

            @Override
            public void onError(Throwable e) {
                // Undoes the increment from doOnSubscribe, so a failed load-more from page 2
                // leaves currentPage at 1 and the next try asks for page 2 again.
                if (ref == 1) {
                    --currentPage;
                }
                swipeToLoadLayout.finishRefresh();
                swipeToLoadLayout.finishLoadMore(false);
                showToast("加载失败");
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    swipeToLoadLayout.finishRefresh();
                    swipeToLoadLayout.finishLoadMore(false);
                    if (json != null && "1".equals(json.getString("sta"))) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<SchoolClassifyListBean>>() {
                        }.getType();
                        List<SchoolClassifyListBean> businessLists = gson.fromJson(json.getJSONArray("list").toString(), type);

                        // Example: page 1 returns 10 items and a load-more adds 10 more, giving
                        // 20; a refresh clears the list first, so it holds only the new page.
                        if (ref == 0) {
                            list.clear();
                        }
                        list.addAll(businessLists);

                        // Reapplies stored counts to the whole accumulated list, because newly
                        // parsed items arrive without them. For example, a map entry "12"→"3" sets
                        // num to 3 on each item whose id is "12".
                        Map<String, String> map = rightDateAdapter.getMap();
                        for (int i = 0; i < list.size(); i++) {
                            SchoolClassifyListBean schoolClassifyListBean = list.get(i);
                            if (map.containsKey(schoolClassifyListBean.getId())) {
                                schoolClassifyListBean.setNum(Integer.parseInt(map.get(schoolClassifyListBean.getId())));
                            }
                        }
                        // The accumulated list is handed to the adapter, both on a refresh and
                        // after a load-more.
                        rightDateAdapter.setData(list);
                    } else if (ref == 1) {
                        --currentPage;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes the host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.tv_search:
                // Opens the search screen for goods with empty initial data and the same hint text
                // that the search box shows.
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("data", "");
                intent.putExtra("extra", "good");
                intent.putExtra("hint", "搜索商品");
                getActivity().startActivity(intent);
                break;
        }
    }

    /**
     * Unlike getInstance, this always builds a new fragment and replaces the cached one, so later
     * getInstance calls return the new instance.
     */
    public static ThirdClassifyFragment getInstance1() {
        thirdClassifyFragment = new ThirdClassifyFragment();
        return thirdClassifyFragment;
    }
}
