/*
 * Shows the cards of one card order, named by the vcardorderid extra, in a paged list under a
 * header. Refresh and load-more call getPayNoBind. It moves currentPage, posts page, user id,
 * token and the order id on an IO thread, and returns the JSON to the main thread. On success Gson
 * maps it into MyCardBean; its list replaces or extends datas, and the adapter is updated and
 * attached to the list.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.BindMyCardAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MyCardBean;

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

public class ShowCardPasswrodActivity extends BaseActivity {
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private BindMyCardAdapter bindMyCardAdapter;
    /**
     * Cards gathered across pages; cleared on refresh, appended on load-more.
     */
    private ArrayList<MyCardBean.ListBean> datas=new ArrayList<>();
    private String vcardorderid;
    /**
     * Page for the next request; set back to 1 on refresh and raised by one on load-more.
     */
    private int currentPage=1;
    /**
     * One Gson instance is reused for every response.
     */
    private Gson gson=new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcard_password);
    }

    @Override
    protected void initIntent() {
        vcardorderid = getIntent().getStringExtra("vcardorderid");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("查看卡密码");
        swipeToLoadLayout= (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over datas here but attached to the list only after the first
        // successful response.
        bindMyCardAdapter = new BindMyCardAdapter(this,datas);
        // Nothing else here requests data, so this call, through the refresh listener, starts the
        // first getPayNoBind(0).
        swipeToLoadLayout.setRefreshing(true);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPayNoBind(0);
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getPayNoBind(1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * ref 0 means refresh and ref 1 means load more; any other value reuses the current page.
     * Example: a refresh followed by two load-mores requests pages 1, 2 and 3.
     */
    public void getPayNoBind(final int ref) {
        Observable.just(ApiConfig.GET_PAY_NOBIND_CARD)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs at subscribe time, before the IO step reads currentPage.
                        if (ref == 0) {
                            currentPage = 1;
                        }
                        if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .compose(ShowCardPasswrodActivity.this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("page", String.valueOf(currentPage));
                            // The user id and token are read from preferenceConfig when the
                            // request is built, on the IO thread.
                            map.put("uid", preferenceConfig.getUid());
                            map.put("tok", preferenceConfig.getToken());
                            map.put("vcardorderid", vcardorderid);
                            String data = OkHttpClientManager.post(s, map);
                            object = new JSONObject(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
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
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // The indicators stop before the status check, so they also stop on a
                            // non-success status.
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (json != null && "1".equals(json.getString("sta"))) {
                                MyCardBean myCardBean = gson.fromJson(json.toString(), MyCardBean.class);
                                // A refresh drops earlier pages so the result holds only page 1.
                                if (ref == 0) {
                                    datas.clear();
                                }
                                datas.addAll(myCardBean.getList());
                                if (swipe_target.getAdapter() == null) {
                                    bindMyCardAdapter.addHeader("");
                                }
                                bindMyCardAdapter.setData(datas);
                                // setAdapter runs after every success, attaching the same adapter
                                // again with the updated data.
                                swipe_target.setAdapter(bindMyCardAdapter);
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
}
