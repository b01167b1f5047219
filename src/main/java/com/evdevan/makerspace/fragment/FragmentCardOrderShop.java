/*
 * Shows card orders of one type in a pull-to-refresh list that pages through results from the
 * server. The type comes from the arguments in initView and is sent with every request.
 * Pull-to-refresh and load-more both go through getShopCardLists, which owns currentPage and the
 * shared datas list that the adapter displays. Each request posts on an IO thread and returns to
 * the main thread to stop the spinners and then replace or extend the list. Tapping an order opens
 * its detail screen, and any result that comes back with an intent reloads from page one.
 */
package com.evdevan.makerspace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.CardShopDetailActivity;
import com.evdevan.makerspace.adapter.MyCardShopAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.CardShopBean;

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

public class FragmentCardOrderShop extends BaseFragment{
    /**
     * Order type taken from the "agrs1" argument; it is given to the adapter and sent as the
     * "type" request field.
     */
    private int type;
    private SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Only getShopCardLists changes this page number; the map step reads it when building the
     * request.
     */
    private int currentPage = 1;
    private MyCardShopAdapter myCardShopAdapter;
    private Gson gson =  new Gson();
    /**
     * The same list instance is given to the adapter at construction and again through setData, so
     * clearing or appending here changes what the list shows.
     */
    private ArrayList<CardShopBean.ListBean> datas = new ArrayList<>();

    public static FragmentCardOrderShop newInstance(int param) {
        FragmentCardOrderShop fragment = new FragmentCardOrderShop();
        Bundle args = new Bundle();
        args.putInt("agrs1", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return View.inflate(getActivity(), R.layout.fragment_cardorder_shop,null);
    }

    @Override
    protected void initView(View view) {
        // getArguments() is set only by newInstance, so the fragment has to be created through it;
        // otherwise this line throws.
        type = getArguments().getInt("agrs1");
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        YfListRecyclerView swipe_target = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(getActivity()));
        myCardShopAdapter = new MyCardShopAdapter(getActivity(),type,datas);
        swipe_target.setAdapter(myCardShopAdapter);
        // initData is empty, so nothing in this fragment fetches the first page directly; the
        // first load depends on the refresh listener registered in initLisener.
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
                getShopCardLists(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getShopCardLists(1);
            }
        });

        myCardShopAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object object) {

                Intent intent = new Intent(getActivity(), CardShopDetailActivity.class);
                intent.putExtra("cardShopBean",(CardShopBean.ListBean)object);
                // Request code 1000 is not checked when the result comes back.
                startActivityForResult(intent,1000);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are ignored, so any returned intent, from the detail screen
        // or elsewhere, reloads from page 1.
        if(data != null) {
            getShopCardLists(0);
        }
    }

    // ref 0 reloads from the first page, ref 1 loads the next page
    private void getShopCardLists(final int ref) {
        // The chain starts on the caller's thread, where doOnSubscribe sets the page before
        // anything is emitted. observeOn then moves the post onto an IO thread, and the second
        // observeOn brings the result back to the main thread, where the views are touched.
        Observable.just(ApiConfig.GET_CARD_ORDER_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The page number is changed before the request goes out, and a failed
                        // load-more rolls it back. If page 2 fails, for example, the next load
                        // more asks for page 2 again.
                        if (ref == 0) {
                            currentPage = 1;
                        } else if (ref == 1) {
                            currentPage = currentPage + 1;
                        }
                    }
                })
                .compose(FragmentCardOrderShop.this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        // Any network or parse failure yields null rather than an error, so
                        // onError is not reached for those; onNext handles null by clearing the
                        // spinners and stepping a load-more page back.
                        JSONObject resultJson = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            // type is sent as its decimal text, so 2 becomes "2". business_uid is
                            // always sent empty.
                            map.put("type", String.valueOf(type));
                            map.put("uid", preferenceConfig.getUid());
                            map.put("page",String.valueOf(currentPage));
                            map.put("business_uid","");
                            resultJson = new JSONObject(OkHttpClientManager.post(url, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return resultJson;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Observable.just emits one value and then completes, so this runs after
                        // onNext and stops the spinners a second time.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        // Only reached for errors outside the map step, because that step turns
                        // its own failures into null.
                        if (ref == 1) {
                            currentPage = currentPage - 1;
                        }
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (jsonObject == null) {
                                if (ref == 1) {
                                    currentPage = currentPage - 1;
                                }
                                return;
                            }
                            // Only a sta value of "1" changes the list. Gson parses before the
                            // clear, so a refresh whose parse throws leaves the old rows in place.
                            if ("1".equals(jsonObject.getString("sta"))) {
                                CardShopBean cardShopBean = gson.fromJson(jsonObject.toString(),CardShopBean.class);
                                // A refresh replaces the rows and a load more appends. With 10
                                // rows shown and 10 returned, a load more leaves 20 rows, while a
                                // refresh leaves 10.
                                if(ref==0){
                                    datas.clear();
                                }
                                datas.addAll(cardShopBean.getList());
                                myCardShopAdapter.setData(datas);
                            } else if (ref == 1) {
                                currentPage = currentPage - 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A missing sta key or a malformed body lands here and is handled like
                            // any other failed load more.
                            if (ref == 1) {
                                currentPage = currentPage - 1;
                            }
                        }
                    }
                });
    }
}
