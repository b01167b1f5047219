/*
 * Shows the reviews of one group-buy in a list. initData reads the buying id from the ID extra,
 * attaches an adapter over an empty list and starts the fetch. The POST runs on an IO thread, and
 * the parsed reviews are handed to the adapter on the main thread. Failures only dismiss the
 * loading dialog, so the list stays empty.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.GroupEvaluateAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.GroupDetailVo;
import com.evdevan.makerspace.vo.GroupEvaluateVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Description :   拼团评价列表
 */

public class GroupEvaluateListAct extends BaseActivity {
    private YfListRecyclerView yrv_listNo;
    private GroupEvaluateAdapter evaluateAdapter;
    /**
     * Empty list given to the adapter at start; fetched reviews are passed to setData instead of
     * being added here.
     */
    private ArrayList<GroupDetailVo.ReviewBean> dataList = new ArrayList<>();
    /**
     * Stays null if the ID extra is absent and is then posted as null.
     */
    private String buyingId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_no_refresh);
    }

    @Override
    protected void initView() {
        yrv_listNo = (YfListRecyclerView) findViewById(R.id.yrv_listNo);
        yrv_listNo.setHasFixedSize(true);
        yrv_listNo.setLayoutManager(new LinearLayoutManager(this));
        setMiddleTitle("评价");
    }

    @Override
    protected void initData() {
        // Must be read before getGroupEva, because the request sends it as buying_id.
        if(getIntent().hasExtra("ID")){
            buyingId = getIntent().getStringExtra("ID");
        }
        evaluateAdapter = new GroupEvaluateAdapter(this, dataList);
        yrv_listNo.setAdapter(evaluateAdapter);
        // Called after the adapter is attached, so the response always has an adapter to hand its
        // list to.
        getGroupEva();
    }

    @Override
    protected void initLisener() {
        setBackEnable();
    }

    /**
     * 获取拼团的评价
     */
    private void getGroupEva() {
        Observable.just(ApiConfig.URL_GROUP_EVALUATE_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("buying_id", buyingId);
                            // Runs on the IO thread chosen by the observeOn above the map.
                            String recvStr = OkHttpClientManager.post(url, params);
                            return new JSONObject(recvStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On any failure null is emitted, and onNext then shows nothing beyond
                        // closing the dialog.
                        return null;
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
                    public void onNext(JSONObject o) {
                        try {
                            dismissDialog();
                            // Success is checked twice: first the raw sta string, then the parsed
                            // getSta() value must equal 1.
                            if (o != null && "1".equals(o.getString("sta"))) {
                                // Gson parses the whole reply again into GroupEvaluateVo, whose
                                // list holds GroupDetailVo.ReviewBean items.
                                GroupEvaluateVo groupEvaluateVo = new Gson().fromJson(o.toString(), GroupEvaluateVo.class);
                                if (groupEvaluateVo.getSta() == 1) {
                                    ArrayList<GroupDetailVo.ReviewBean> list = groupEvaluateVo.getList();
                                    // Each successful load hands a fresh list to the adapter
                                    // through setData.
                                    evaluateAdapter.setData(list);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
