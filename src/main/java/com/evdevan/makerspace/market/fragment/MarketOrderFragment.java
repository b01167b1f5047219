/*
 * Shows one type of the user's market orders in a paged swipe-to-load list and lets the user
 * cancel or confirm an order from its row. getDataList is the single loader for refresh,
 * load-more, a return from the detail screen and the "market_submit_evaluate" broadcast. It keeps
 * currentPage and dataLists consistent across those paths by advancing or resetting the page
 * before posting and stepping it back when a load-more fails. Cancel and confirm each run adapter
 * callback, confirmation dialog, then a POST carrying the order's id as "settlementid". A success
 * in either sets the layout refreshing, which leads through the refresh listener to a reload from
 * page one. The broadcast receiver is registered in initView and unregistered in onDestroy, so the
 * two must stay paired.
 */
package com.evdevan.makerspace.market.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.MarketOrderDetailActivity;
import com.evdevan.makerspace.market.adapter.MarKetOrderAdapter;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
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
 * Implements both adapter callbacks, so the adapter's cancel and confirm actions on a row come
 * back to this fragment.
 */
public class MarketOrderFragment extends BaseFragment implements MarKetOrderAdapter.OnCancleLisener, MarKetOrderAdapter.OnConfirmOrderLisener {
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView lv_orders;
    private ImageView iv_no_data;
    private Gson gson = new Gson();
    private MarKetOrderAdapter marketOrderAdapter;
    /**
     * 1-based page of the latest list request; it is reset or advanced before each post and
     * restored after a failed load-more.
     */
    private int currentPage = 1;
    /**
     * Accumulated rows across pages, cleared on refresh and appended on load-more. The same list
     * object goes to the adapter each time.
     */
    List<OrderMarketBean> dataLists = new ArrayList<>();
    /**
     * Order category taken from the "agrs1" argument and posted as the "type" field; it stays -1
     * when the argument is missing.
     */
    private int type = -1;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static MarketOrderFragment newInstance(int param1) {
        // Stores the type under "agrs1", the exact key initView reads.
        MarketOrderFragment fragment = new MarketOrderFragment();
        Bundle args = new Bundle();
        args.putInt("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected View initContentView(LayoutInflater inflater) {
        return View.inflate(getActivity(), R.layout.fragment_swipe_order, null);
    }

    @Override
    protected void initView(View view) {
        // getArguments() is used without a null check, so creation must go through newInstance or
        // supply arguments.
        type = getArguments().getInt("agrs1", -1);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_nodata);
        lv_orders = (ListView) view.findViewById(R.id.swipe_target);
        // Passing this registers the fragment as both the cancel and the confirm listener of the
        // adapter.
        marketOrderAdapter = new MarKetOrderAdapter(getActivity(),this);
        lv_orders.setAdapter(marketOrderAdapter);
        //让listview获取数据 刷新
        swipeToLoadLayout.setRefreshing(true);
        // Any "market_submit_evaluate" broadcast reloads page one. The receiver is registered on
        // the hosting Activity, so onDestroy must unregister it from that same Activity.
        IntentFilter intentFilter = new IntentFilter("market_submit_evaluate");
        getActivity().registerReceiver(broadcastReceiver,intentFilter);
    }

    /**
     * The Intent's contents are ignored; receiving the action alone triggers a full reload.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getDataList(0);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in initView; getActivity() must still return
        // the same Activity here.
        getActivity().unregisterReceiver(broadcastReceiver);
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
                // The position indexes the adapter's rows, which come from dataLists as set in
                // onNext.
                OrderMarketBean orderMarketBean = (OrderMarketBean) marketOrderAdapter.getItem(i);
                Intent intent = new Intent(getActivity(),MarketOrderDetailActivity.class);
                intent.putExtra("data",orderMarketBean);
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intent,100);
            }
        });

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // ref 0 resets to page 1 and replaces the list.
                getDataList(0);
            }
        });
        //listView的滑动事件
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // ref 1 requests the next page and appends.
                getDataList(1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only for request code 100 with a non-null result Intent; resultCode is
        // not examined.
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
        // Page handling matches FreeOrderFragment: ref 0 resets to page 1 and ref 1 moves forward
        // before the request, and steps back if the request then fails.
        Observable.just(ApiConfig.MARKET_ORDER_LIST)
                .doOnSubscribe(new Action0() {
                    // Runs when the chain is subscribed, before the IO-thread post reads
                    // currentPage, so the posted page already reflects this step.
                    @Override
                    public void call() {
                        if (ref == 0) {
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
                        // Any exception in the post or parsing leaves this null; onNext then
                        // treats it as a failed request instead of onError running.
                        JSONObject response = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("type", String.valueOf(type));
                            // On load-more from page 2 this sends "3"; on refresh it sends "1".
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
                        // The single emission from Observable.just is followed by completion, so
                        // this turns off whichever indicator the gesture started.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only load-more advanced the page, so only it is rolled back.
                        if (ref == 1) {
                            currentPage--;
                        }
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        try {
                            // Both indicators are cleared because the same method serves refresh
                            // and load-more.
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (object != null) {
                                // Only status "1" touches the list. Any other status keeps the
                                // current rows and, for load-more, restores the previous page.
                                if ("1".equals(object.getString("sta"))) {
                                    java.lang.reflect.Type type = new TypeToken<List<OrderMarketBean>>() {
                                    }.getType();
                                    // If "list" is missing, getJSONArray throws; the catch below
                                    // then rolls back a load-more page.
                                    List<OrderMarketBean> lists = gson.fromJson(object.getJSONArray("list").toString(), type);
                                    if (ref == 0) {
                                        // Clearing only on refresh keeps earlier pages visible
                                        // during load-more.
                                        dataLists.clear();
                                    }
                                    dataLists.addAll(lists);
                                    // The empty image follows the combined list, so it appears
                                    // only when no rows remain in any page.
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
     * The negative button only closes the dialog; cancleOrder runs only after the positive button.
     */
    private void alertCancleOrderDialog(final OrderMarketBean orderMarketBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        cancleOrder(orderMarketBean);
                    }
                });
        builder.show();
    }

    private void cancleOrder(final OrderMarketBean orderMarketBean) {
        // Sends uid and the order's id as "settlementid" to the cancel endpoint. The loading
        // dialog is shown on subscribe and dismissed in every callback.
        Observable.just(ApiConfig.CANCLE_ORDERS)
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
                        // Stays null on any network or parsing exception, which onNext reports
                        // with a generic failure toast.
                        JSONObject object = null;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("settlementid", orderMarketBean.getId());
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
                                    // setRefreshing(true) starts the refresh indicator, which
                                    // leads through the refresh listener to getDataList(0) so the
                                    // cancelled order's new state loads.
                                    swipeToLoadLayout.setRefreshing(true);
                                } else{
                                    // Shows the server's "err" text; if that key is absent,
                                    // getString throws and the catch suppresses any toast.
                                    showToast(object.getString("err"));
                                }
                            } else {
                                showToast("取消订单失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCancleClick(OrderMarketBean orderMarketBean) {
        // No request is made until the user confirms the dialog.
        alertCancleOrderDialog(orderMarketBean);
    }

    @Override
    public void onConfirmOrder(OrderMarketBean orderMarketBean, String info) {
        // The info text from the adapter names the action; it fills the dialog question and both
        // toasts.
        alertConfirmOrderDialog(orderMarketBean,info);
    }

    private void alertConfirmOrderDialog(final OrderMarketBean orderMarketBean, final String  info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("是否"+info+"？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        confirmOrder(orderMarketBean,info);
                    }
                });
        builder.show();
    }

    private void confirmOrder(final OrderMarketBean orderMarketBean, final String info) {
        // Uses the same "settlementid" parameter as cancleOrder but posts to the confirm endpoint.
        Observable.just(ApiConfig.SURE_ORDERS)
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
                        // Null here after an exception leads onNext to the "%s失败" toast.
                        JSONObject object = null;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("settlementid", orderMarketBean.getId());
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
                                // A status other than "1" produces no toast and no reload; only a
                                // null response shows the failure text.
                                if ("1".equals(object.getString("sta"))) {
                                    showToast(String.format("%s成功！",info));
                                    // Triggers the refresh listener and so a page-one reload after
                                    // a confirmed order.
                                    swipeToLoadLayout.setRefreshing(true);
                                }
                            } else {
                                showToast(String.format("%s失败",info));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
