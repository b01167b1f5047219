/*
 * Lists the user's red packets for one year in a swipe-to-refresh RecyclerView. Pulling to refresh
 * requests the current year; the right title action offers the current year and the next four in a
 * dialog and requests the one picked. Each request posts uid and the year on an IO thread. A
 * successful reply is parsed with Gson into RedPackbean items and shown through a fresh
 * RedPackAdapter that replaces the previous one.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.RedPackAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.RedPackbean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 我的红包列表页面
 */

public class RedPackListActivity extends BaseActivity {

    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    /**
     * One Gson instance is reused to parse every reply.
     */
    private Gson gson = new Gson();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpack_list);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("我的红包");
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        // Rows are laid out in a single vertical list; fixed size lets the RecyclerView skip
        // re-measuring itself when the adapter changes.
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        // The indicator starts on, and load-more is off, so refresh is the only gesture that
        // fetches; every subscriber path turns the indicator off again.
        swipeToLoadLayout.setRefreshing(true);
        swipeToLoadLayout.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always reloads the current calendar year, whatever year was picked
                // earlier in the dialog.
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                getRedPackDetail(String.valueOf(year));
            }
        });

        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                final String[] years;
                Calendar calendar = Calendar.getInstance();
                // For a current year Y the choices are Y through Y+4, in that order; the array is
                // final so the dialog listener can index it with which.
                years = new String[]{String.valueOf(calendar.get(Calendar.YEAR)), String.valueOf(calendar.get(Calendar.YEAR) + 1), String.valueOf(calendar.get(Calendar.YEAR) + 2), String.valueOf(calendar.get(Calendar.YEAR) + 3), String.valueOf(calendar.get(Calendar.YEAR) + 4)};

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(RedPackListActivity.this);
                alertDialog.setItems(years, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getRedPackDetail(years[which]);
                    }
                }).show();
            }
        });

    }

    /**
     * 获取红包记录
     */
    private void getRedPackDetail(final String year) {
        // Emits the endpoint once; observeOn(io) before map runs the blocking post off the main
        // thread, and the later observeOn returns the result to the main thread for the adapter.
        rx.Observable.just(ApiConfig.GET_REDPACK_LIST)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> params = new HashMap<>();

                            params.put("uid", preferenceConfig.getUid());
                            // The year is sent as jstj; this request sends uid but no tok.
                            params.put("jstj", year);
                            json = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            // A network or parse failure leaves json null, so onNext receives null
                            // and only clears the indicator.
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // just emits once and then completes, so both onNext and onCompleted run;
                        // clearing the indicator there and in onError keeps it from spinning
                        // whatever the outcome.
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            if (json != null) {
                                // A status other than "1", or a missing list, throws or skips, and
                                // the adapter already shown stays in place.
                                if ("1".equals(json.getString("sta"))) {
                                    JSONArray list = json.getJSONArray("list");
                                    Type type = new TypeToken<List<RedPackbean>>() {
                                    }.getType();
                                    // Gson builds an ArrayList for a List type token, so the
                                    // result fits the ArrayList variable.
                                    ArrayList<RedPackbean> redPackbeanLists = gson.fromJson(list.toString(), type);
                                    RedPackAdapter redPackAdapter = new RedPackAdapter(RedPackListActivity.this, redPackbeanLists);
                                    // A new adapter replaces all previous rows, so after switching
                                    // years only that year's records are shown.
                                    swipe_target.setAdapter(redPackAdapter);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
