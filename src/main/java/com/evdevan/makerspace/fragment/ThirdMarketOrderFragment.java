/*
 * Shows a paged, pull-to-refresh list of market orders for the one order type passed in at
 * creation, and lets the user cancel or confirm single orders. Refresh and load-more both go
 * through getDataList. It moves currentPage before the request, posts the shop uid, user uid, type
 * and page on an io thread, then on the main thread merges the parsed beans into dataLists and
 * hands that list to the adapter. The adapter calls back into this fragment for cancel and
 * confirm; each shows an AlertDialog, posts to its endpoint behind a loading dialog, and on
 * success calls autoRefresh, which reloads page 1. The "market_submit_evaluate" broadcast and a
 * return from the detail screen that carries data also reload page 1. The receiver is registered
 * in initView and unregistered in onDestroy.
 */
package com.evdevan.makerspace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.evdevan.makerspace.activity.ThirdMarketOrderDetailActivity;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.adapter.ThirdMarKetOrderAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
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
 * Acts as both adapter listeners, because initView passes this to the adapter constructor; cancel
 * clicks arrive in onCancleClick and confirm clicks in onConfirmOrder.
 */
public class ThirdMarketOrderFragment extends BaseFragment implements ThirdMarKetOrderAdapter.OnCancleLisener, ThirdMarKetOrderAdapter.OnConfirmOrderLisener {

    private SmartRefreshLayout swipeToLoadLayout;
    private ListView lv_orders;
    private ThirdMarKetOrderAdapter marketOrderAdapter;
    private ImageView iv_no_data;
    private Gson gson = new Gson();
    /**
     * Current page index. It is 1 after a refresh and goes up by one for each load-more. A failed
     * load-more steps it back.
     */
    private int currentPage = 1;
    /**
     * Rows from every page loaded so far. A successful refresh clears it, and each successful
     * response appends to it; the same instance is handed to the adapter every time.
     */
    List<OrderMarketBean> dataLists = new ArrayList<>();
    /**
     * Order type read from the arguments in initView and sent as the "type" request parameter; it
     * stays -1 if the argument is absent.
     */
    private int type = -1;

    /**
     * Stores the type under "agrs1", the key initView reads back with default -1.
     */
    public static ThirdMarketOrderFragment newInstance(int param1) {
        ThirdMarketOrderFragment fragment = new ThirdMarketOrderFragment();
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

        // getArguments() is dereferenced directly, so the fragment must be created with arguments,
        // as newInstance does.
        type = getArguments().getInt("agrs1", -1);

        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setEnableAutoLoadMore(true);
        iv_no_data = view.findViewById(R.id.iv_nodata);
        lv_orders = (ListView) view.findViewById(R.id.swipe_target);
        // Passing this registers the fragment for both the cancel and the confirm callbacks.
        marketOrderAdapter = new ThirdMarKetOrderAdapter(getActivity(), this);
        lv_orders.setAdapter(marketOrderAdapter);
        // The first page is loaded here, through the refresh listener set in initLisener, because
        // initData does nothing.
        swipeToLoadLayout.autoRefresh();

        // Registered on the host activity, so onDestroy must unregister this same receiver
        // instance from it.
        IntentFilter intentFilter = new IntentFilter("market_submit_evaluate");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

        lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OrderMarketBean orderMarketBean = (OrderMarketBean) marketOrderAdapter.getItem(i);
                Intent intent = new Intent(getActivity(), ThirdMarketOrderDetailActivity.class);
                intent.putExtra("data", orderMarketBean);
                // Request code 100 is the only code onActivityResult acts on.
                startActivityForResult(intent, 100);
            }
        });

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // ref 0 means refresh: page reset to 1 and the list replaced.
                getDataList(0);
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // ref 1 means load-more: page advanced and rows appended.
                getDataList(1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the detail screen returned a non-null Intent; resultCode is not
        // checked.
        if (requestCode == 100) {
            if (data != null) {
                getDataList(0);
            }
        }
    }

    /**
     * ref 0 resets to page 1 and replaces the rows; ref 1 advances the page and appends; any other
     * value keeps the page and appends. Trace: a refresh sets page 1, and two load-mores give 3.
     * If a third load-more fails, page goes to 4 and back to 3, so the next attempt asks for 4
     * again.
     */
    public void getDataList(final int ref) {

        // doOnSubscribe runs at subscription time, before map on the io thread reads currentPage,
        // so the request always carries the page just set.
        Observable.just(ApiConfig.THIED_MARKET_ORDER_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (ref == 0) {
                    currentPage = 1;
                }
                if (ref == 1) {
                    currentPage += 1;
                }
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {

                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("business_uid", ThirdShopMainActivity.businessUid);
                            params.put("uid", preferenceConfig.getUid());
                            params.put("type", String.valueOf(type));
                            params.put("page", String.valueOf(currentPage));
                            String jsonStr = OkHttpClientManager.post(s, params);
                            jsonObject = new JSONObject(jsonStr);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrowing turns network and JSON failures into onError, which rolls
                            // back the page for load-more.
                            throw new RuntimeException(e);
                        }

                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // One subscriber serves both gestures, so both indicators are stopped whichever
                // one started the request.
                swipeToLoadLayout.finishRefresh();
                swipeToLoadLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.finishRefresh();
                swipeToLoadLayout.finishLoadMore();
                if (ref == 1) {
                    currentPage -= 1;
                }
                showToast("加载失败");
            }

            @Override
            public void onNext(JSONObject jsonObject) {

                try {
                    swipeToLoadLayout.finishRefresh();
                    swipeToLoadLayout.finishLoadMore();

                    // The response counts as successful only when "sta" is "1". Otherwise a
                    // load-more gives its page back and a refresh keeps the rows already shown.
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {

                        Type type = new TypeToken<List<OrderMarketBean>>() {
                        }.getType();
                        List<OrderMarketBean> lists = gson.fromJson(jsonObject.getJSONArray("list").toString(), type);

                        // Clearing only after a successful response means a failed refresh leaves
                        // the old rows on screen.
                        if (ref == 0) {
                            dataLists.clear();
                        }
                        dataLists.addAll(lists);

                        // The empty image depends on the total list, so a load-more that returns
                        // no rows leaves it hidden if earlier pages had rows.
                        if (dataLists.size() == 0) {
                            iv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            iv_no_data.setVisibility(View.GONE);
                        }

                        marketOrderAdapter.setLists(dataLists);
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
    public void onConfirmOrder(OrderMarketBean orderMarketBean, String info) {
        // The info text is inserted into the dialog question and into both result toasts.
        alertConfirmOrderDialog(orderMarketBean, info);
    }

    private void alertConfirmOrderDialog(OrderMarketBean orderMarketBean, String info) {
        new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("是否" + info + "？")
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the positive button sends the request; the negative button has no listener
                // and only closes the dialog.
                confirmOrder(orderMarketBean, info);
            }
        }).show();
    }

    /**
     * Posts uid and settlementid, the bean id, with the loading dialog shown at subscription. A
     * failure shows a toast built from info.
     */
    private void confirmOrder(final OrderMarketBean orderMarketBean, final String info) {
        Observable.just(ApiConfig.THIRD_SURE_ORDERS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {

                JSONObject jsonObject = null;
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("settlementid", orderMarketBean.getId());
                    String jsonStr = OkHttpClientManager.post(s, map);
                    jsonObject = new JSONObject(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }

                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showToast(String.format("%s失败！", info));
            }

            @Override
            public void onNext(JSONObject jsonObject) {

                try {
                    dismissDialog();

                    // Success shows a toast and reloads page 1 through autoRefresh. Any other
                    // "sta" closes the dialog without a message.
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {

                        showToast(String.format("%s成功！", info));
                        swipeToLoadLayout.autoRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCancleClick(OrderMarketBean orderMarketBean) {
        alertCancleOrderDialog(orderMarketBean);
    }

    private void alertCancleOrderDialog(OrderMarketBean orderMarketBean) {

        new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                cancleOrder(orderMarketBean);
            }
        }).show();
    }

    /**
     * Same flow as confirmOrder, but it also sends the shop uid as "shopid" and uses fixed toast
     * texts.
     */
    private void cancleOrder(final OrderMarketBean orderMarketBean) {
        Observable.just(ApiConfig.THIRD_CANCLE_ORDERS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {

                JSONObject jsonObject = null;
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("shopid", ThirdShopMainActivity.businessUid);
                    map.put("settlementid", orderMarketBean.getId());
                    String jsonStr = OkHttpClientManager.post(s, map);
                    jsonObject = new JSONObject(jsonStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }

                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showToast("取消订单失败");
            }

            @Override
            public void onNext(JSONObject jsonObject) {

                try {
                    dismissDialog();

                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {

                        showToast("取消订单成功");
                        swipeToLoadLayout.autoRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads page 1 on any matching broadcast and ignores the Intent's contents.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getDataList(0);
        }
    };
}
