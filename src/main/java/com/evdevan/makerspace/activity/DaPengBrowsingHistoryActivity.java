/*
 * Lists the user's browsing history page by page in a pull-to-refresh list and lets the user clear
 * it, open a good's detail or add a good to the cart. Refresh and load-more both go through
 * browingHostoryList, which sets currentPage before posting and then rebuilds or appends to the
 * shared lists field before handing it to the adapter. The adapter reports add-to-cart taps back
 * through onAddCartClick. addCart posts one unit using the shop id held by DapengMarketActivity
 * and then asks that activity, when present, to reload its cart. Clearing posts the uid and
 * empties the adapter on success.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.DaPengBrowsingHistoryAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolGoodsListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;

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

public class DaPengBrowsingHistoryActivity extends BaseActivity implements DaPengBrowsingHistoryAdapter.OnAddCartLisener{
    private SwipeToLoadLayout swipeToLoadLayout;
    private ListView swipe_target;
    private DaPengBrowsingHistoryAdapter browsingHistoryAdapter;
    /**
     * 1-based page sent as "page". It is reset to 1 on refresh and incremented on load-more.
     */
    private int currentPage = 1;
    private ImageView iv_no_data;
    /**
     * Items gathered across pages. The same list object is handed to the adapter after each load.
     */
    private List<SchoolHomeItemBean> lists = new ArrayList<SchoolHomeItemBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp_good_list);
    }

    @Override
    protected void initView() {
        setBackEnable();
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        iv_no_data=(ImageView) findViewById(R.id.iv_nodata);
        setMiddleTitle("浏览记录");
        swipe_target = (ListView) findViewById(R.id.swipe_target);
        browsingHistoryAdapter=new DaPengBrowsingHistoryAdapter(this);
        browsingHistoryAdapter.setOnAddCartLisener(this);
        swipe_target.setAdapter(browsingHistoryAdapter);
        // Shows the refresh indicator at start. No line here calls browingHostoryList directly, so
        // the first load goes through the refresh listener set in initLisener.
        swipeToLoadLayout.setRefreshing(true);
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
                // Clearing happens only through the positive button. The negative button has no
                // listener and just closes the dialog.
                new AlertDialog.Builder(DaPengBrowsingHistoryActivity.this).setTitle("温馨提示").setMessage("清空浏览记录").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        clearHistorys();
                    }
                }).show();
            }
        });
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // browingHostoryList acts only on modes 1 and 2: 1 restarts at page 1 and replaces
                // the list, 2 fetches the next page and appends it.
                browingHostoryList(1);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                browingHostoryList(2);
            }
        });
        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(DaPengBrowsingHistoryActivity.this, DaPengGoodsDetailAct.class);
                // Passes the good's id under the "orderid" key to DaPengGoodsDetailAct.
                intent.putExtra("orderid", ((SchoolHomeItemBean) browsingHistoryAdapter.getItem(i)).getId());
                startActivity(intent);
            }
        });
    }



    /**
     * Posts only the uid. On a "1" sta the adapter gets null and the no-data image is shown. The
     * lists field is emptied and the page counter reset as well.
     */
    private void clearHistorys() {
        Observable.just(ApiConfig.DAPENG_CLEAR_HISTORY).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject=null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", preferenceConfig.getUid());
                    String json = OkHttpClientManager.post(s, params);
                    jsonObject = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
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
                iv_no_data.setVisibility(View.GONE);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    dismissDialog();
                    if (jsonObject==null) {return;}
                    if ("1".equals(jsonObject.getString("sta"))){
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
     * isRefresh picks the mode. The page counter changes in doOnSubscribe, before map reads it on
     * the io thread, so the request always carries the updated page. On success a refresh clears
     * lists first, while load-more keeps it and appends. For example, after pages 1 and 2 have
     * loaded, a refresh sets currentPage to 1 and replaces the list with page 1 only.
     */
    private void browingHostoryList(final int isRefresh) {
        Observable.just(ApiConfig.DAPENG_ORDER_BROWING_HISTORY_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (isRefresh==1){
                    currentPage=1;
                }else if (isRefresh==2){
                    currentPage++;
                }
            }
        }).observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        String json = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("page",String.valueOf(currentPage));
                            // Returns the raw body, or null on failure. Gson parsing happens
                            // later, on the main thread, in onNext.
                            json = OkHttpClientManager.post(s, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        if (isRefresh == 2) {
                            currentPage--;
                        }
                        iv_no_data.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(String s) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        // Only sta 1 updates the list. Any other sta leaves the current items and
                        // the no-data image as they were.
                        SchoolGoodsListVo listVo = new Gson().fromJson(s, SchoolGoodsListVo.class);
                        if (listVo == null || 1 != listVo.getSta()) {
                            if (isRefresh == 2) {
                                currentPage--;
                            }
                            return;
                        }
                        if (1 == listVo.getSta()) {
                            if (isRefresh != 2) {
                                lists.clear();
                            }
                            // A null page list counts as empty, so an empty first page ends with
                            // the no-data image shown.
                            if (listVo.getList() != null) {
                                lists.addAll(listVo.getList());
                            }
                            browsingHistoryAdapter.setLists(lists);
                            if (lists.size() != 0) {
                                iv_no_data.setVisibility(View.GONE);
                            } else {
                                iv_no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Callback from the adapter, registered in initView.
     */
    @Override
    public void onAddCartClick(SchoolHomeItemBean schoolHomeItemBean) {
        addCart(schoolHomeItemBean);
    }
    private void addCart(final SchoolHomeItemBean goodsBean){
        // The emitted empty string is unused; map posts straight to the add-to-cart URL.
        Observable.just("").doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", preferenceConfig.getUid());
                    params.put("num", "1");
                    params.put("retailid", goodsBean.getId());
                    // The shop id comes from DapengMarketActivity's static field, not from
                    // preferenceConfig as in the other requests.
                    params.put("shopid", DapengMarketActivity.shopId);
                    String json = OkHttpClientManager.post(ApiConfig.DAPENG_URL_SCHOOL_ADDTOCAR, params);
                    jsonObject = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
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
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    dismissDialog();
                    if (jsonObject==null) { showToast("添加购物车失败!"); return; }
                    if ("1".equals(jsonObject.getString("sta"))) {
                        showToast("添加购物车成功!");
                        // Refreshes the market screen's cart only while that static reference is
                        // set.
                        if (DapengMarketActivity.activity != null) {
                            DapengMarketActivity.activity.getCartList();
                        }
                    } else {
                        showToast("添加购物车失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
