/*
 * Lists one shop's orders of a given type, with paged refresh and load-more, and lets the user
 * open or cancel an order. getDataList posts shopid, uid, type and currentPage, then fills
 * dataLists, which backs the adapter and the empty-state image. Opening an order starts the detail
 * screen for a result, and a returned intent reloads page 1. Cancelling goes from the adapter
 * callback through a confirm dialog to cancleOrder, whose success triggers an automatic refresh.
 */
package com.evdevan.makerspace.fragment;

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
import com.evdevan.makerspace.activity.DaPengFreeOrderDetailActivity;
import com.evdevan.makerspace.adapter.DaPengFreeOrderAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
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

public class DaPengFreeOrderFragment extends BaseFragment implements DaPengFreeOrderAdapter.OnCancleLisener{
	private Gson gson = new Gson();
	private SmartRefreshLayout swipeToLoadLayout;
	private ListView lv_orders;
	private ImageView iv_no_data;
	private int currentPage = 1;
	private List<OrderMarketBean> dataLists = new ArrayList<>();
	/**
	 * Order type taken from the arguments; it is -1 when the argument is absent and is sent as the
	 * type parameter.
	 */
	private int type = -1;
	private DaPengFreeOrderAdapter marketOrderAdapter;
	private String shopid;

	public static DaPengFreeOrderFragment newInstance(int param1, String shopid) {
		DaPengFreeOrderFragment fragment = new DaPengFreeOrderFragment();
		Bundle args = new Bundle();
		args.putInt("agrs1", param1);
		args.putString("shopid", shopid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View initContentView(LayoutInflater inflater) {
		return View.inflate(getActivity(), R.layout.fragment_market_order, null);
	}

	@Override
	protected void initView(View view) {
		type = getArguments().getInt("agrs1", -1);
		shopid = getArguments().getString("shopid");
		swipeToLoadLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
		iv_no_data = (ImageView) view.findViewById(R.id.iv_nodata);
		lv_orders = (ListView) view.findViewById(R.id.swipe_target);
		marketOrderAdapter = new DaPengFreeOrderAdapter(getActivity(), this);
		lv_orders.setAdapter(marketOrderAdapter);
		// initData loads nothing, so the list is first filled by this automatic refresh, which
		// reaches getDataList(0) through the listener set in initLisener.
		swipeToLoadLayout.autoRefresh();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initLisener() {
		lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderMarketBean orderMarketBean = (OrderMarketBean) marketOrderAdapter.getItem(position);
				Intent intent = new Intent(getActivity(), DaPengFreeOrderDetailActivity.class);
				intent.putExtra("shopid",shopid);
				intent.putExtra("data", orderMarketBean);
				// Request code 100 ties the detail screen to onActivityResult, which reloads the
				// list.
				startActivityForResult(intent, 100);
			}
		});
		swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				getDataList(0);
			}
		});
		swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				getDataList(1);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload happens only when the detail screen returned an intent; the result code is
		// not checked.
		if (requestCode == 100 && data != null) {
			getDataList(0);
		}
	}

	/**
	 * 获取我的订单列表，单独线程
	 */
	public void getDataList(final int ref) {
		// ref 0 reloads page 1 and replaces dataLists, and ref 1 appends the next page. The stream
		// is composed with the base class's bindToLifecycle before the post runs on the io
		// scheduler.
		Observable.just(ApiConfig.DAPENG_FREE_MARKET_ORDER_LIST).doOnSubscribe(new Action0() {
			@Override
			public void call() {
				if (ref == 0){
					currentPage = 1;
				}
				if (ref == 1){
					// Load-more advances the page before the request. If the request fails, it is
					// stepped back, so the next attempt asks for the same page again.
					currentPage++;
				}
			}
		}).
		compose(this.<String>bindToLifecycle()).
		observeOn(Schedulers.io()).
		map(new Func1<String, JSONObject>() {
			@Override
			public JSONObject call(String s) {
				JSONObject object = null;
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("shopid", shopid);
					params.put("uid", preferenceConfig.getUid());
					params.put("type", String.valueOf(type));
					params.put("page",String.valueOf(currentPage));
					object = new JSONObject(OkHttpClientManager.post(s, params));
				} catch (Exception e) {
					e.printStackTrace();
					// Rethrowing sends network or parse failures to onError, which shows a toast
					// and undoes a load-more page advance.
					throw new RuntimeException(e);
				}
				return object;
			}
		}).
		observeOn(AndroidSchedulers.mainThread()).
		subscribe(new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {
				swipeToLoadLayout.finishLoadMore();
				swipeToLoadLayout.finishRefresh();
			}

			@Override
			public void onError(Throwable e) {
				swipeToLoadLayout.finishLoadMore();
				swipeToLoadLayout.finishRefresh();
				if (ref == 1){
					currentPage--;
				}
				showToast("获取数据失败，请稍后重试");
			}

			@Override
			public void onNext(JSONObject json) {
				try {
					swipeToLoadLayout.finishLoadMore();
					swipeToLoadLayout.finishRefresh();
					// A null reply or a sta other than "1" on load-more steps the page back, so
					// the next attempt asks for the same page.
					if (json != null &&"1".equals(json.getString("sta"))) {
						java.lang.reflect.Type type = new TypeToken<List<OrderMarketBean>>() {}.getType();
						List<OrderMarketBean> lists = gson.fromJson(json.getJSONArray("list").toString(), type);
						if (ref == 0){
							dataLists.clear();
						}
						dataLists.addAll(lists);
						// The empty-state image reflects the combined list, so an empty later page
						// does not hide existing orders.
						if (dataLists.size() == 0){
							iv_no_data.setVisibility(View.VISIBLE);
						}else {
							iv_no_data.setVisibility(View.GONE);
						}
						marketOrderAdapter.setLists(dataLists);
					}else if (ref == 1){
						currentPage--;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (ref == 1){
						currentPage--;
					}
				}
			}
		});
	}

	@Override
	public void onCancleClick(String orderid) {
		alertCancleOrderDialog(orderid);
	}

	/**
	 * 弹出取消订单对话框
	 */
	private void alertCancleOrderDialog(final String orderid) {
		new AlertDialog.Builder(getActivity()).setTitle("温馨提示")// 设置对话框标题
				.setMessage("是否确定取消订单？")// 设置显示的内容
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancleOrder(orderid);
					}
				}).show();
	}

	/**
	 * Posts uid and the order id as checkoutid, with the loading dialog shown while the request
	 * runs.
	 */
	private void cancleOrder(final String orderid) {
		Observable.just(ApiConfig.DAPENG_FREE_CANCLE_ORDERS).
				doOnSubscribe(new Action0() {
					@Override
					public void call() {
						showLoadDialog();
					}
				}).observeOn(Schedulers.io()).
				map(new Func1<String, JSONObject>() {
					@Override
					public JSONObject call(String s) {
						JSONObject object;
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("uid", preferenceConfig.getUid());
							map.put("checkoutid", orderid);
							object = new JSONObject(OkHttpClientManager.post(s, map));
						} catch (Exception e) {
							e.printStackTrace();
							// A failed post becomes null, which onNext reports with the fixed
							// failure message.
							object = null;
						}
						return object;
					}
				}).
				observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Subscriber<JSONObject>() {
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
								showToast("取消订单成功");
								// The automatic refresh reloads page 1 through the refresh
								// listener, so the cancelled order's new state is shown.
								swipeToLoadLayout.autoRefresh();
							} else {
								// Shows the server's err text when a reply arrived, otherwise a
								// fixed failure message.
								showToast(json != null ? json.getString("err") : "取消订单失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
