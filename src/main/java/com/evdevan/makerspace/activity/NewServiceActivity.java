/*
 * Shows a service home screen. The activity reads a service-type extra and binds its close and
 * search views. From initView it posts the uid and that type to a service-info endpoint on an IO
 * thread. Back on the main thread, it turns the reply into one header row followed by one row per
 * bottom item, in a four-column grid. Search opens SearchHistoryAct with the same type, and close
 * finishes the activity.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.NewServiceHomeAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.NewServiceHomeBean;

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

public class NewServiceActivity extends BaseActivity {
	private RecyclerView swipe_target;
	private NewServiceHomeAdapter serviceAdapter;
	private TextView et_search;
	private ImageView iv_close;
	/**
	 * Starts as an empty string, but initIntent overwrites it with the extra, which is null when
	 * the caller sets none. The value is sent both with the request and to the search screen.
	 */
	private String fwlx = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_service);
	}

	@Override
	protected void initIntent() {
		fwlx = getIntent().getStringExtra("fwlx");
	}

	@Override
	protected void initView() {
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setVisibility(View.VISIBLE);
		et_search = (TextView) findViewById(R.id.et_search);
		et_search.setHint("搜索企业服务");
		swipe_target = (RecyclerView) findViewById(R.id.swipe_target);
		// The list is requested only here, once per view setup; nothing in this class reloads it.
		getNewServices();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initLisener() {
		et_search.setOnClickListener(this);
		iv_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.et_search:
			Intent mIntent = new Intent(this, SearchHistoryAct.class);
			mIntent.putExtra("type", "company");
			mIntent.putExtra("hint", "搜索企业服务");
			mIntent.putExtra("fwlx", fwlx);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	private void getNewServices() {
		Observable
				.just(ApiConfig.GET_NEWSERVICE_INFO)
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
						// A failed post or unparsable body leaves this null, and null is still
						// emitted, so onNext must check for it.
						JSONObject json = null;
						try {
							Map<String, String> map = new HashMap<>();
							map.put("uid", preferenceConfig.getUid());
							map.put("fwlx", fwlx);
							map.put("jstj", "");
							json = new JSONObject(OkHttpClientManager.post(s,
									map));
						} catch (Exception e) {
							e.printStackTrace();
						}
						return json;
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<JSONObject>() {
					@Override
					public void onCompleted() {
						// Because just emits one item and then completes, both onNext and
						// onCompleted call dismissDialog on success.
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
							// Only a sta of "1" builds the list; any other reply, or null, leaves
							// the screen empty with no message.
							if (json != null && "1".equals(json.getString("sta"))) {
								ArrayList<GroupOrderBean> topList = AnalLogin
										.getTopNewServices(json.toString());
								ArrayList<GroupOrderBean> bottomList = AnalLogin
										.getBottomNewServices(json.toString());
								ArrayList<NewServiceHomeBean> all = new ArrayList<>();

								// The single header row holds the whole top list and always sits
								// at position 0, with type 0.
								NewServiceHomeBean topServiceHomeBean = new NewServiceHomeBean();
								topServiceHomeBean.setTopNewServices(topList);
								all.add(topServiceHomeBean);
								topServiceHomeBean.setType(0);
								// Each bottom item gets its own type-1 row, so three bottom items
								// give four rows in total.
								for (GroupOrderBean item : bottomList) {
									NewServiceHomeBean bottomServiceHomeBean = new NewServiceHomeBean();
									bottomServiceHomeBean.setGroupOrderBean(item);
									bottomServiceHomeBean.setType(1);
									all.add(bottomServiceHomeBean);
								}

								serviceAdapter = new NewServiceHomeAdapter(
										NewServiceActivity.this, all);
								GridLayoutManager mLayoutManager = new GridLayoutManager(
										NewServiceActivity.this, 4);
								swipe_target.setLayoutManager(mLayoutManager);
								mLayoutManager
										.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
											@Override
											public int getSpanSize(int position) {
												// view types 0 and 1 take the full row width
												switch (serviceAdapter.getItemViewType(position)) {
												case 0:
												case 1:
													return 4;
												// Any other view type would take one of the four
												// columns, fitting four cells per row.
												default:
													return 1;
												}
											}
										});
								// The layout manager is set before the adapter, and each
								// successful reply replaces the previous adapter.
								swipe_target.setAdapter(serviceAdapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
