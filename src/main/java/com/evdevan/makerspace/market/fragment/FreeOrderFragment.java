/*
 * Shows one type of the user's idle-market orders in a paged pull-to-refresh list and lets the
 * user cancel an order from its row. getDataList is the only loader. Pull-to-refresh, load-more, a
 * return from the detail screen and a successful cancel all reach it, directly or through
 * autoRefresh. It moves currentPage on the calling thread, posts uid, type and page on an IO
 * thread, then merges the parsed rows into dataLists on the main thread and hands that list to the
 * adapter. A cancel goes adapter callback, then confirmation dialog, then cancleOrder, and on
 * success triggers a refresh back to page one.
 */
package com.evdevan.makerspace.market.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.adapter.FreeOrderAdapter;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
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
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

//闲置集市订单列表
public class FreeOrderFragment extends BaseFragment implements FreeOrderAdapter.OnCancleLisener {
    private ListView lv_orders;
    private ImageView iv_no_data;
    private Gson gson = new Gson();
    private SmartRefreshLayout swipeToLoadLayout;
    private FreeOrderAdapter marketOrderAdapter;
    /**
     * 1-based page of the latest list request. getDataList resets or advances it before posting
     * and steps it back when a load-more fails, e.g. 3 → 4 → 3, so a retry asks for page 4 again.
     */
    private int currentPage = 1;
    /**
     * Rows from every page loaded so far. A refresh clears it before adding and a load-more
     * appends, and this same list object is passed to the adapter each time.
     */
    List<OrderMarketBean> dataLists = new ArrayList<>();
    /**
     * Order category read from the "agrs1" argument in initView and sent as the "type" field; it
     * stays -1 if the argument is absent.
     */
    private int type = -1;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static FreeOrderFragment newInstance(int param1) {
        // The type is stored under "agrs1", the exact key initView reads back, so both spellings
        // must stay identical.
        FreeOrderFragment fragment = new FreeOrderFragment();
        Bundle args = new Bundle();
        args.putInt("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected View initContentView(LayoutInflater inflater) {
        return View.inflate(getActivity(), R.layout.fragment_market_order, null);
    }

    @Override
    protected void initView(View view) {
        // getArguments() is dereferenced directly, so the fragment must be created through
        // newInstance or otherwise given an arguments Bundle.
        type = getArguments().getInt("agrs1", -1);
        swipeToLoadLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_nodata);
        lv_orders = (ListView) view.findViewById(R.id.swipe_target);
        // The fragment passes itself as the adapter's cancel listener, so a row's cancel action
        // arrives in onCancleClick.
        marketOrderAdapter = new FreeOrderAdapter(getActivity(),this);
        lv_orders.setAdapter(marketOrderAdapter);
        //让listview获取数据 刷新
        swipeToLoadLayout.autoRefresh();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        //listview的点击事件
        lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the adapter's rows, which are dataLists as last set in
                // onNext.
                OrderMarketBean orderMarketBean = (OrderMarketBean) marketOrderAdapter.getItem(i);
                Intent intent = new Intent(getActivity(),FreeOrderDetailActivity.class);
                intent.putExtra("data",orderMarketBean);
                // Request code 100 is the only code onActivityResult reacts to.
                startActivityForResult(intent,100);
            }
        });

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // ref 0 reloads from page one and replaces the current rows.
                getDataList(0);
            }
        });
        //listView的滑动事件
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // ref 1 asks for the next page and appends its rows.
                getDataList(1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the detail screen returns a non-null result Intent;
        // resultCode is not checked, and returning with no Intent keeps the list unchanged.
        if (requestCode==100){
            if (data!=null){
                getDataList(0);
            }
        }
    }

    /**
     * 获取挂单订单类型列表
     */
    public void getDataList(final int ref) {
        // The ref argument picks the mode: 0 resets to page 1 and replaces rows, 1 advances a page
        // and appends, and any other value keeps currentPage and appends. The URL value runs
        // through doOnSubscribe on the caller's thread, is posted on an IO thread in map, and the
        // result is handled on the main thread.
        Observable.just(ApiConfig.FREE_MARKET_ORDER_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (ref == 0) {
                            // A failed load-more steps back the page it added, so the next
                            // load-more asks for that page again.
                            currentPage = 1;
                        }
                        if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // If the post or JSON parsing throws, this stays null, so onNext receives
                        // null rather than onError being called.
                        JSONObject response = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("type", String.valueOf(type));
                            // currentPage is read here after doOnSubscribe has adjusted it; on
                            // load-more from page 3 the posted "page" is "4".
                            params.put("page", String.valueOf(currentPage));
                            String data = OkHttpClientManager.post(s, params);
                            response = new JSONObject(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Observable.just emits one value and then completes, so this runs after
                        // onNext and stops whichever animation is still showing.
                        swipeToLoadLayout.finishLoadMore();
                        swipeToLoadLayout.finishRefresh();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a load-more advanced the page, so only that mode steps it back.
                        if (ref == 1) {
                            currentPage--;
                        }
                        swipeToLoadLayout.finishLoadMore();
                        swipeToLoadLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        try {
                            // Both animations are stopped whichever gesture started the load,
                            // because one method serves both.
                            swipeToLoadLayout.finishLoadMore();
                            swipeToLoadLayout.finishRefresh();
                            if (object != null) {
                                // Only sta "1" changes the list; any other status leaves the
                                // current rows and spinners stopped.
                                if ("1".equals(object.getString("sta"))) {
                                    java.lang.reflect.Type type = new TypeToken<List<OrderMarketBean>>() {
                                    }.getType();
                                    // A missing "list" array throws JSONException, which the catch
                                    // below handles and uses to step a load-more page back.
                                    List<OrderMarketBean> lists = gson.fromJson(object.getJSONArray("list").toString(), type);
                                    if (ref == 0) {
                                        // Clearing only on ref 0 makes a refresh replace rows
                                        // while a load-more keeps earlier pages.
                                        dataLists.clear();
                                    }
                                    dataLists.addAll(lists);
                                    // The empty-state image depends on the combined list, so an
                                    // empty later page does not show it while earlier rows remain.
                                    if (dataLists.size() == 0) {
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    } else {
                                        iv_no_data.setVisibility(View.GONE);
                                    }
                                    marketOrderAdapter.setLists(dataLists);
                                } else if (ref == 1) {
                                    currentPage--;
                                }
                            } else {
                                // A failed request keeps the current rows, and says so.
                                if (ref == 1) {
                                    currentPage--;
                                }
                                showToast("获取数据失败，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ref == 1) {
                                currentPage--;
                            }
                        }
                    }
                });
    }

    /**
     * The negative button has no listener and only closes the dialog; only the positive button
     * goes on to cancleOrder.
     */
    private void alertCancleOrderDialog(final String orderid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancleOrder(orderid);
                    }
                });
        builder.show();
    }

    private void cancleOrder(final String orderid) {
        // Posts uid and the order id as "checkoutid". A loading dialog is shown on subscribe and
        // dismissed on every outcome. This chain has no lifecycle binding, unlike getDataList.
        Observable.just(ApiConfig.FREE_CANCLE_ORDERS)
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
                        // Stays null when the post or parsing throws, which onNext reports as a
                        // failed cancel.
                        JSONObject object = null;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("checkoutid", orderid);
                            String data = OkHttpClientManager.post(s, map);
                            object = new JSONObject(data);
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
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        try {
                            dismissDialog();
                            if (object != null) {
                                if ("1".equals(object.getString("sta"))) {
                                    showToast("取消订单成功");
                                    // reload the list so the cancelled order is updated
                                    swipeToLoadLayout.autoRefresh();
                                } else{
                                    // On a non-"1" status the server's "err" text is shown; if
                                    // "err" is absent, getString throws and no toast appears.
                                    showToast(object.getString("err"));
                                }
                            } else {
                                showToast("取消订单失败，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCancleClick(String orderid) {
        alertCancleOrderDialog(orderid);
    }
}
