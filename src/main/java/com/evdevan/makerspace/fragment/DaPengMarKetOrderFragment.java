/*
 * Shows one filtered, paged list of market orders in a swipe layout and lets the user cancel or
 * confirm an order from a row. newInstance stores the filter, initView reads it back and builds
 * the list, and initLisener wires row taps, pull-to-refresh and load-more to getDataList.
 * getDataList posts the filter, page and shop id on an IO thread, then merges the decoded rows
 * into dataLists on the main thread. The adapter calls back into onCancleClick and onConfirmOrder;
 * each asks for confirmation, posts the order id, and on success sets the layout refreshing so the
 * list reloads. A broadcast with action market_submit_evaluate, or a result from the detail
 * screen, also reloads from page 1.
 */
package com.evdevan.makerspace.fragment;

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
import com.evdevan.makerspace.activity.DaPengMarketOrderDetailActivity;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.adapter.DaPengMarKetOrderAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.net.OkHttpClientManager;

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
 * Passed to the adapter in initView as both its cancel and confirm listener, so button taps inside
 * a row arrive at onCancleClick and onConfirmOrder.
 */
public class DaPengMarKetOrderFragment extends BaseFragment implements DaPengMarKetOrderAdapter.OnCancleLisener, DaPengMarKetOrderAdapter.OnConfirmOrderLisener {

    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView lv_orders;
    private ImageView iv_no_data;
    private DaPengMarKetOrderAdapter marketOrderAdapter;

    private Gson gson = new Gson();
    /**
     * Page last requested. getDataList sets it to 1 on refresh and raises it on load more in
     * doOnSubscribe, before the request body reads it.
     */
    private int currentPage = 1;
    /**
     * Rows shown so far across pages. A refresh clears it, a load more appends to it, and the
     * whole list goes to the adapter after each accepted response.
     */
    List<OrderMarketBean> dataLists = new ArrayList<>();
    private int type = -1;//order filter sent as "type" with the list request

    /**
     * Stores the order filter in the arguments bundle. initView reads it back under the same key,
     * so the two keys must stay equal.
     */
    public static DaPengMarKetOrderFragment newInstance(int type) {
        DaPengMarKetOrderFragment marketOrderFragment = new DaPengMarKetOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("agrs1", type);
        marketOrderFragment.setArguments(bundle);
        return marketOrderFragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        View content = View.inflate(getActivity(), R.layout.fragment_swipe_order, null);
        return content;
    }

    @Override
    protected void initView(View rootView) {
        // Reads the filter saved by newInstance, so the fragment must have been built with
        // arguments. A missing key gives -1, which is also the field's starting value.
        type = getArguments().getInt("agrs1", -1);

        swipeToLoadLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        iv_no_data = (ImageView) rootView.findViewById(R.id.iv_nodata);
        lv_orders = (ListView) rootView.findViewById(R.id.swipe_target);
        marketOrderAdapter = new DaPengMarKetOrderAdapter(getActivity(),this);
        lv_orders.setAdapter(marketOrderAdapter);
        // Puts the layout into the refreshing state at start. No direct getDataList call is made
        // here, so the first page comes through the refresh listener set in initLisener.
        swipeToLoadLayout.setRefreshing(true);

        // Any broadcast with this action reloads the list from page 1. The receiver is registered
        // on the host activity and removed only in onDestroy, so it also reacts while the fragment
        // is not visible.
        IntentFilter intentFilter= new IntentFilter("market_submit_evaluate");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getDataList(0);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call on the same activity in initView.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item at the tapped position is passed whole as the "data" extra. For
                // putExtra to accept it, OrderMarketBean must be Serializable or Parcelable.
                OrderMarketBean orderMarketBean= (OrderMarketBean) marketOrderAdapter.getItem(position);
                Intent intent=new Intent(getActivity(),DaPengMarketOrderDetailActivity.class);
                intent.putExtra("data",orderMarketBean);
                // Request code 100 is the value onActivityResult checks before it reloads.
                startActivityForResult(intent,100);
            }
        });

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataList(0);
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDataList(1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Any return from the detail screen with a non-null Intent
        // reloads page 1, while a return with no data Intent leaves the list as it was.
        if (requestCode == 100 && data != null) {
            getDataList(0);
        }
    }

    //ref 0刷新1加载更多
    public void getDataList(final int ref) {
        // Paging state changes when the chain is subscribed, before the request runs; a failed
        // load-more steps currentPage back, and the next refresh resets it to 1. Any ref other
        // than 0 or 1 leaves the page unchanged.
        Observable.just(ApiConfig.DAPENG_MARKET_ORDER_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (ref == 0) {
                    currentPage = 1;
                }
                if (ref == 1) {
                    // Example: after three pages currentPage is 3. A load more raises it to 4
                    // before the request, and if that request fails it drops back to 3, so the
                    // next load more asks for page 4 again.
                    currentPage++;
                }
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // A network or parse failure is passed on as an error, so onError runs.
                JSONObject object = null;
                try {
                    // This runs on an IO thread because of the preceding observeOn, so the
                    // blocking post stays off the main thread. The body carries the uid, the
                    // filter, currentPage (already changed by doOnSubscribe) and
                    // DapengMarketActivity.shopId.
                    Map<String, String> params = new HashMap<>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("type", String.valueOf(type));
                    params.put("page", String.valueOf(currentPage));
                    params.put("shopid", DapengMarketActivity.shopId);
                    // Blocking POST to the order-list URL that entered the chain through
                    // Observable.just. The reply must be a JSON object, or the JSONObject
                    // constructor throws.
                    String result = OkHttpClientManager.post(s, params);
                    object = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // Both indicators are cleared because the same chain serves refresh and load more.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                if (ref == 1) {
                    currentPage--;
                }
                showToast("加载失败");
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                    // Only a response whose "sta" equals "1" changes the list. Any other status
                    // leaves the old rows and the empty-state image as they were.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        // This local Type shadows the filter field also named type. The filter was
                        // already sent from map, so nothing in this block needs the field.
                        Type type = new TypeToken<List<OrderMarketBean>>() {
                        }.getType();
                        // If "list" is missing or is not an array, getJSONArray throws. The catch
                        // below then steps a load-more page back and leaves the rows untouched.
                        List<OrderMarketBean> lists = gson.fromJson(json.getJSONArray("list").toString(), type);
                        if (ref == 0) {
                            dataLists.clear();
                        }
                        dataLists.addAll(lists);
                        // The empty-state image depends on the total row count, not on this page.
                        // A load more that returns no rows after earlier rows keeps the image
                        // hidden.
                        if (dataLists.size() == 0) {
                            iv_no_data.setVisibility(View.VISIBLE);
                        } else {
                            iv_no_data.setVisibility(View.GONE);
                        }
                        marketOrderAdapter.setLists(dataLists);
                    } else if (ref == 1) {
                        currentPage--;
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

    @Override
    public void onCancleClick(final OrderMarketBean orderMarketBean) {
        // Called by the adapter when a row's cancel control is tapped. Nothing is sent until the
        // dialog's positive button is pressed.
        alertCancleOrderDialog(orderMarketBean);
    }

    @Override
    public void onConfirmOrder(final OrderMarketBean orderMarketBean, String info) {
        // info is the action text supplied by the adapter. It fills the question in the dialog and
        // both result toasts.
        alertConfirmOrderDialog(orderMarketBean, info);
    }

    private void alertCancleOrderDialog(final OrderMarketBean orderMarketBean) {
        // The negative button has no listener, so it only closes the dialog. Only the positive
        // button sends the cancellation.
        new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("是否确定取消订单？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancleOrder(orderMarketBean);
            }
        }).show();
    }

    private void cancleOrder(final OrderMarketBean orderMarketBean) {
        Observable.just(ApiConfig.DAPENG_CANCLE_ORDERS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // Runs when the chain is subscribed, on the calling main thread, so the loading
                // dialog shows before the request moves to the IO thread.
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    HashMap<String,String> map=new HashMap<>();
                    map.put("uid",preferenceConfig.getUid());
                    map.put("shopid", DapengMarketActivity.shopId);
                    // The order is identified by its bean id, sent as settlementid together with
                    // the uid and DapengMarketActivity.shopId.
                    map.put("settlementid", orderMarketBean.getId());
                    String result = OkHttpClientManager.post(s,map);
                    object = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrowing turns a network or parse failure into onError, which closes the
                    // dialog and shows the failure toast.
                    throw new RuntimeException(e);
                }
                return object;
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
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    // Only status "1" counts as success. Any other status closes the dialog with
                    // no toast and no reload.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        showToast("取消订单成功");
                        // Setting the layout refreshing shows the indicator and reloads page 1
                        // through the refresh listener, so the order's new state appears.
                        swipeToLoadLayout.setRefreshing(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void alertConfirmOrderDialog(final OrderMarketBean orderMarketBean, final String info) {
        new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("是否" + info + "？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmOrder(orderMarketBean, info);
            }
        }).show();
    }

    private void confirmOrder(final OrderMarketBean orderMarketBean, final String info) {
        Observable.just(ApiConfig.DAPENG_SURE_ORDERS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    HashMap<String,String> map=new HashMap<>();
                    map.put("uid",preferenceConfig.getUid());
                    // Same flow as cancleOrder but against the confirm endpoint. The body carries
                    // only uid and settlementid, with no shop id.
                    map.put("settlementid", orderMarketBean.getId());
                    String result = OkHttpClientManager.post(s,map);
                    object = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showToast(String.format("%s失败！",info));
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    if (json != null && "1".equals(json.getString("sta"))) {
                        showToast(String.format("%s成功！",info));
                        // Reloads from page 1 the same way as after a successful cancel.
                        swipeToLoadLayout.setRefreshing(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
