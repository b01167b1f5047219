/*
 * Shows a paged, pull-to-refresh list of cards for the kind given in the "param" argument. The
 * same string is sent as the request's type and passed to the adapter. Refresh and load-more both
 * go through getShopCardLists, which moves currentPage and fills the shared datas list. Each
 * result is read field by field from the server's JSON into ShopCardBean objects. The parsing runs
 * on the main thread after the post has run on an IO thread, and it either replaces the list or
 * extends it.
 */
package com.evdevan.makerspace.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ShopCardAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.ShopCardBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FragmentShopCard extends BaseFragment {


    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private ShopCardAdapter shopCardAdapter;
    /**
     * Shared with the adapter by reference, so the rows it shows are exactly this list's contents
     * after each setData call.
     */
    private ArrayList<ShopCardBean> datas = new ArrayList<>();
    /**
     * Read once in initView. It is both the request's "type" value and an input to the adapter.
     */
    private String param;
    /**
     * Only getShopCardLists changes this page number; the IO-thread map step reads it when
     * building the request.
     */
    private int currentPage =1;
    public static FragmentShopCard newInstance(String params){
        Bundle args = new Bundle();
        args.putString("param",params);
        FragmentShopCard fragmentShopCard = new FragmentShopCard();
        fragmentShopCard.setArguments(args);
        return fragmentShopCard;
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {

        return View.inflate(getActivity(), R.layout.shop_card_fragment, null);
    }

    @Override
    protected void initView(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView)view.findViewById(R.id.swipe_target);
        swipe_target.setLayoutManager(new FullyLinearLayoutManager(getActivity(), FullyLinearLayoutManager.VERTICAL, false));
        // The argument is read before the adapter is built because the adapter takes it at
        // construction; reading it later would give the adapter null. It also requires the
        // fragment to have been created through newInstance.
        param = getArguments().getString("param");
        shopCardAdapter = new ShopCardAdapter(getActivity(), datas, param);
        swipe_target.setAdapter(shopCardAdapter);
        // initData is empty, so the first page is loaded only through the refresh listener
        // registered in initLisener.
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



    }


    // ref 0 reloads from the first page, ref 1 loads the next page
    private void getShopCardLists(final int ref) {
        // doOnSubscribe runs on the caller's thread when subscribe is called, before the URL is
        // emitted, so the page is already updated when the post reads it on the IO thread.
        Observable.just(ApiConfig.GET_CARD_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The page is changed before the call. A failed load more moves it back
                        // again, so the next attempt asks for the same page.
                        if (ref == 0) {
                            currentPage = 1;
                        } else if (ref == 1) {
                            currentPage = currentPage + 1;
                        }
                    }
                })
                .compose(FragmentShopCard.this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        // Network and JSON failures are swallowed here and turn into null, which
                        // onNext ignores after stopping the spinners and stepping a load-more page
                        // back.
                        JSONObject resultJson = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("type", param);
                            map.put("uid",preferenceConfig.getUid());
                            map.put("page",String.valueOf(currentPage));
                            // type is sent as the raw argument string, with no conversion;
                            // business_uid is always sent empty.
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
                        // For this one-value source onCompleted follows onNext, so the spinners
                        // are stopped again here.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        // Reached only for failures outside the map step; that step reports its
                        // own failures as null instead.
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
                            // Only a sta value of "1" changes the list; any other value leaves it
                            // as it is.
                            if ("1".equals(jsonObject.getString("sta"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                List<ShopCardBean> shopCardBeanLists =  new ArrayList<ShopCardBean>();
                                // Each of the seven fields is read with getString, which throws
                                // when a key is missing. One incomplete entry therefore drops the
                                // whole page through the outer catch.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ShopCardBean shopCardBean = new ShopCardBean();
                                    String vcardorderid = jsonArray.getJSONObject(i).getString("vcardorderid");
                                    String cardnum = jsonArray.getJSONObject(i).getString("cardnum");
                                    String cardpwd = jsonArray.getJSONObject(i).getString("cardpwd");
                                    String denomination = jsonArray.getJSONObject(i).getString("denomination");
                                    String usestate = jsonArray.getJSONObject(i).getString("usestate");
                                    String money = jsonArray.getJSONObject(i).getString("money");
                                    String time = jsonArray.getJSONObject(i).getString("time");
                                    shopCardBean.setVcardorderid(vcardorderid);
                                    shopCardBean.setCardnum(cardnum);
                                    shopCardBean.setCardpwd(cardpwd);
                                    shopCardBean.setDenomination(denomination);
                                    shopCardBean.setUsestate(usestate);
                                    shopCardBean.setMoney(money);
                                    shopCardBean.setTime(time);
                                    shopCardBeanLists.add(shopCardBean);
                                }
                                // The rows are built into a separate list before the clear, so a
                                // refresh whose parse fails keeps the old rows. With 15 rows shown
                                // and 15 returned, a load more leaves 30 rows and a refresh leaves
                                // 15.
                                if(ref==0){
                                    datas.clear();
                                }
                                datas.addAll(shopCardBeanLists);
                                shopCardAdapter.setData(datas);
                            } else if (ref == 1) {
                                // On a load more, any status other than "1" steps the page back,
                                // so the next load more asks for the same page again.
                                currentPage = currentPage - 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Also covers a missing "list" array. A failed refresh leaves the page
                            // at 1 and the rows unchanged.
                            if (ref == 1) {
                                currentPage = currentPage - 1;
                            }
                        }
                    }
                });
    }

}
