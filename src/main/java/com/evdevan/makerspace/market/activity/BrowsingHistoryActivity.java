/*
 * Lists goods the user has viewed in the shop given by SchoolMainActivity.shopId, page by page,
 * and lets the user clear that history, open a product, or add one to the cart. The
 * SmartRefreshLayout drives browingHostoryList: pull-to-refresh passes 1 to restart at page 1 and
 * load-more passes 2 to fetch the next page, with currentPage and the accumulated lists shared
 * across calls. Every request posts to the server on an IO thread and handles the reply on the
 * main thread. The adapter calls back through onAddCartClick, which posts a one-item cart request
 * and asks SchoolMainActivity to reload its cart.
 */
package com.evdevan.makerspace.market.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.adapter.BrowsingHistoryAdapter;
import com.evdevan.makerspace.market.vo.SchoolGoodsListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BrowsingHistoryActivity extends BaseActivity implements BrowsingHistoryAdapter.OnAddCartLisener {
    private SmartRefreshLayout swipeToLoadLayout;
    private ListView swipe_target;
    private BrowsingHistoryAdapter browsingHistoryAdapter;
    /**
     * Page number sent with the next history request: set to 1 by a refresh or a cleared history,
     * raised by one before each load-more and stepped back when that load-more fails.
     */
    private int currentPage = 1;
    private ImageView iv_no_data;
    /**
     * All rows loaded so far across pages: a refresh clears it before adding page 1, a load-more
     * appends, and the same list object is handed to the adapter after each successful reply.
     */
    private List<SchoolHomeItemBean> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browsing_history);
    }

    @Override
    protected void initView() {
        setBackEnable();
        swipeToLoadLayout = (SmartRefreshLayout) findViewById(R.id.swipeToLoadLayout);
        // Lets the list trigger the load-more listener on its own when scrolled to the bottom, so
        // further pages arrive without a pull-up gesture.
        swipeToLoadLayout.setEnableAutoLoadMore(true);
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        setMiddleTitle("浏览记录");
        swipe_target = (ListView) findViewById(R.id.swipe_target);
        browsingHistoryAdapter = new BrowsingHistoryAdapter(this);
        browsingHistoryAdapter.setOnAddCartLisener(this);
        swipe_target.setAdapter(browsingHistoryAdapter);
        // The first page is fetched through the refresh listener with flag 1 rather than by a
        // direct call, so the refresh indicator and the page reset follow the same path as a
        // manual pull.
        swipeToLoadLayout.autoRefresh();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        setRight("清空");
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Clearing happens only after the user confirms; the cancel button has no listener
                // and just closes the dialog.
                new AlertDialog.Builder(BrowsingHistoryActivity.this).setTitle("温馨提示").setMessage("清空浏览记录").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearHistorys();
                    }
                }).show();
            }
        });
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Flag 1 resets currentPage to 1 and makes the reply replace lists.
                browingHostoryList(1);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Flag 2 advances currentPage and makes the reply append to lists.
                browingHostoryList(2);
            }
        });
        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BrowsingHistoryActivity.this, GoodsDetailAct.class);
                // The tapped item's id is sent to GoodsDetailAct under the key "orderid".
                intent.putExtra("orderid", ((SchoolHomeItemBean) browsingHistoryAdapter.getItem(position)).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Asks the server to delete the uid's whole history. The adapter is emptied and the empty
     * image shown only on a "sta" of "1", so a failed call leaves the rows visible; the lists
     * field is emptied and the page counter reset as well.
     */
    private void clearHistorys() {
        Observable.just(ApiConfig.CLEAR_HISTORY)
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
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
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
                        iv_no_data.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // The null check covers a failed post or a non-JSON body, which the
                            // map step turns into null instead of an error.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                lists.clear();
                                currentPage = 1;
                                browsingHistoryAdapter.setLists(null);
                                iv_no_data.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * isRefresh is 1 for a refresh and 2 for load-more; any other value keeps the current page
     * and, like a refresh, clears lists before adding the reply.
     */
    private void browingHostoryList(final int isRefresh) {
        Observable.just(ApiConfig.ORDER_BROWING_HISTORY_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread before the IO step reads currentPage, so the
                        // request always carries the updated value. Example: with pages 1 and 2
                        // shown, load-more sets it to 3 before posting; a refresh sets it back to
                        // 1.
                        if (isRefresh == 1) {
                            currentPage = 1;
                        } else if (isRefresh == 2) {
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // Stays null if the post throws, and that null goes on to onNext as an
                        // ordinary value.
                        String result = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("page", String.valueOf(currentPage));
                            // The shop id is read from SchoolMainActivity's static field at
                            // request time, so the history shown follows whichever shop that
                            // screen last set.
                            params.put("shopid", SchoolMainActivity.shopId);
                            result = OkHttpClientManager.post(s, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are stopped in every callback because the same
                        // subscriber serves refresh and load-more, and either one may be the
                        // request in progress.
                        swipeToLoadLayout.finishRefresh();
                        swipeToLoadLayout.finishLoadMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.finishRefresh();
                        swipeToLoadLayout.finishLoadMore(false);
                        if (isRefresh == 2) {
                            currentPage--;
                        }
                        iv_no_data.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(String s) {
                        swipeToLoadLayout.finishRefresh();
                        // Gson maps the raw reply onto SchoolGoodsListVo; when there is no reply
                        // or sta is not 1, lists, the adapter and the empty image are all left as
                        // they were, and a load-more steps currentPage back.
                        SchoolGoodsListVo schoolGoodsListVo = new Gson().fromJson(s, SchoolGoodsListVo.class);
                        swipeToLoadLayout.finishLoadMore(schoolGoodsListVo != null && 1 == schoolGoodsListVo.getSta());
                        if (schoolGoodsListVo != null && 1 == schoolGoodsListVo.getSta()) {
                            if (isRefresh != 2) {
                                lists.clear();
                            }
                            // A successful reply with a null list adds nothing; after a refresh
                            // that leaves lists empty, which shows the empty image below.
                            if (schoolGoodsListVo.getList() != null) {
                                lists.addAll(schoolGoodsListVo.getList());
                            }
                            browsingHistoryAdapter.setLists(lists);
                            // Example: a refresh returning three rows leaves size 3 and hides the
                            // image; a refresh returning none leaves size 0 and shows it.
                            if (lists.size() != 0) {
                                iv_no_data.setVisibility(View.GONE);
                            } else {
                                iv_no_data.setVisibility(View.VISIBLE);
                            }
                        } else if (isRefresh == 2) {
                            currentPage--;
                        }
                    }
                });
    }

    @Override
    public void onAddCartClick(SchoolHomeItemBean schoolHomeItemBean) {
        addCart(schoolHomeItemBean);
    }

    private void addCart(final SchoolHomeItemBean goodsBean) {
        // The emitted empty string only starts the chain; the map step ignores it and posts to
        // URL_SCHOOL_ADDTOCAR directly.
        Observable.just("")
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
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            //此处默认传的是1
                            params.put("num", "1");
                            //店铺id
                            params.put("business_uid", SchoolMainActivity.shopId);
                            //商品id
                            params.put("retailid", goodsBean.getId());
                            jsonObject = new JSONObject(OkHttpClientManager.post(ApiConfig.URL_SCHOOL_ADDTOCAR, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // A status other than "1" shows the server's "err" text; a null reply
                            // shows the failure toast.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                showToast("添加购物车成功!");
                                // The static reference is null when that screen is not alive; when
                                // present, its cart is reloaded so it reflects the item just
                                // added.
                                if (SchoolMainActivity.activity != null) {
                                    SchoolMainActivity.activity.getCartList();
                                }
                            } else {
                                showToast(jsonObject != null ? jsonObject.getString("err") : "添加购物车失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
