/*
 * Shows the current user's paged browsing history for one shop, and lets them clear it, open an
 * item's detail screen or add an item to the cart. Refresh and load-more both call
 * browingHostoryList with a mode flag. That method adjusts the shared currentPage, posts uid,
 * business_uid and page on an io thread, then merges the parsed rows into lists on the main
 * thread. Clearing history and adding to the cart follow the same pattern: show a loading dialog
 * on subscribe, make a blocking POST inside map on io, and handle the result on the main thread.
 * The shop id is read from ThirdShopMainActivity's static businessUid.
 */
package com.evdevan.makerspace.activity;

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

/**
 * 浏览记录
 */

public class ThirdBrowsingHistoryActivity extends BaseActivity implements BrowsingHistoryAdapter.OnAddCartLisener{
    private SmartRefreshLayout swipeToLoadLayout;
    private ListView swipe_target;
    private BrowsingHistoryAdapter browsingHistoryAdapter;
    private ImageView iv_no_data;
    /**
     * Page number of the most recent request. It is reset to 1 on refresh and incremented before a
     * load-more. It is decremented again when a load-more fails or returns a non-success sta, so
     * the next load-more asks for the same page.
     */
    private int currentPage=1;
    /**
     * Rows gathered across all loaded pages. The adapter is handed this same instance after every
     * successful load, and a successful clear empties it.
     */
    private List<SchoolHomeItemBean> lists=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browsing_history);
    }

    @Override
    protected void initView() {
        setBackEnable();
        swipeToLoadLayout = (SmartRefreshLayout) findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setEnableAutoLoadMore(true);
        iv_no_data=(ImageView)findViewById(R.id.iv_nodata);
        setMiddleTitle("浏览记录");
        swipe_target=(ListView)findViewById(R.id.swipe_target);
        browsingHistoryAdapter=new BrowsingHistoryAdapter(this);
        browsingHistoryAdapter.setOnAddCartLisener(this);
        swipe_target.setAdapter(browsingHistoryAdapter);
        // Starts a refresh, which fires the OnRefreshListener registered in initLisener and
        // requests page 1.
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
                new AlertDialog.Builder(ThirdBrowsingHistoryActivity.this).setTitle("温馨提示")
                        .setMessage("清空浏览记录").setNegativeButton("取消",null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearHistorys();
                            }
                        }).show();
            }
        });
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Flag 1 means refresh: browingHostoryList resets the page to 1 and replaces the
                // rows.
                browingHostoryList(1);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Flag 2 means load more: the page is advanced and the new rows are appended.
                browingHostoryList(2);
            }
        });
        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ThirdBrowsingHistoryActivity.this,ThirdGoodsDetailAct.class);
                SchoolHomeItemBean goodsBean=(SchoolHomeItemBean)browsingHistoryAdapter.getItem(position);
                // Only items whose sfsj is "1" open the detail screen, with the item id passed as
                // the "orderid" extra. Taps on any other item do nothing.
                if("1".equals(goodsBean.getSfsj())){
                    intent.putExtra("orderid",goodsBean.getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Posts uid and business_uid to the clear-history endpoint. A sta of "1" resets the rows, the
     * page counter and the adapter, and shows the empty-state image.
     */
    private void clearHistorys(){
        Observable.just(ApiConfig.THIRD_CLEAR_HISTORY).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object=null;
                try {
                    HashMap<String,String> map=new HashMap<String, String>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("business_uid", ThirdShopMainActivity.businessUid);
                    // A network error or a non-JSON body is caught here and leaves object null.
                    // onNext then skips the reset because of its null check, so a failed clear
                    // changes nothing on screen.
                    object=new JSONObject(OkHttpClientManager.post(s,map));
                } catch (Exception e) {
                    e.printStackTrace();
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
                iv_no_data.setVisibility(View.GONE);
            }

            @Override
            public void onNext(JSONObject s) {
                try {
                    dismissDialog();
                    if(s!=null&&"1".equals(s.getString("sta"))){
                        lists.clear();
                        currentPage = 1;
                        browsingHistoryAdapter.setLists(null);
                        iv_no_data.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
        ;
    }

    private void browingHostoryList(final int isRefresh){
        Observable.just(ApiConfig.THIRD_ORDER_BROWING_HISTORY_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // doOnSubscribe runs on the subscribing thread before the io map reads
                // currentPage, so the request always carries the updated page. Any flag other than
                // 1 or 2 leaves the page unchanged.
                if(isRefresh==1){
                    currentPage = 1;
                }else if(isRefresh==2){
                    currentPage++;
                }
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                String object=null;
                try {
                    HashMap<String,String> map=new HashMap<String, String>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("business_uid", ThirdShopMainActivity.businessUid);
                    map.put("page", String.valueOf(currentPage));
                    // On any exception object stays null. Gson returns null for a null string, so
                    // onNext takes the failure branch and shows the "load failed" toast.
                    object=OkHttpClientManager.post(s,map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                // One subscriber serves both refresh and load-more, so both indicators are
                // finished whichever one started the request.
                swipeToLoadLayout.finishRefresh();
                swipeToLoadLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.finishRefresh();
                swipeToLoadLayout.finishLoadMore();
                // Undoes the increment from doOnSubscribe. Example: pages 1 and 2 are loaded, so
                // currentPage is 2. A load-more sets it to 3, fails, and it returns to 2.
                if (isRefresh == 2) currentPage--;
                if (lists.isEmpty()) iv_no_data.setVisibility(View.VISIBLE);
                showToast("加载失败!");
            }

            @Override
            public void onNext(String s) {
                swipeToLoadLayout.finishRefresh();
                swipeToLoadLayout.finishLoadMore();

                SchoolGoodsListVo mouldS = new Gson().fromJson(s, SchoolGoodsListVo.class);
                if (mouldS != null && 1 == mouldS.getSta()) {
                    // A refresh replaces the rows and a load-more appends them. Example: a refresh
                    // returning 10 rows leaves 10, and a following load-more returning 10 leaves
                    // 20.
                    if (isRefresh != 2) {
                        lists.clear();
                    }
                    // A null list in a success response adds nothing, so the existing rows stay
                    // and the empty image depends only on whether lists already held items.
                    if(mouldS.getList()!=null)
                        lists.addAll(mouldS.getList());
                    browsingHistoryAdapter.setLists(lists);
                    if(lists.size()!=0){
                        iv_no_data.setVisibility(View.GONE);
                    }else{
                        iv_no_data.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A response that parses but has a non-success sta only rolls back the page.
                    // The toast is shown only when the body could not be parsed at all.
                    if (isRefresh == 2) currentPage--;
                    if (mouldS == null) showToast("加载失败!");
                }
            }
        });
    }

    @Override
    public void onAddCartClick(final SchoolHomeItemBean schoolHomeItemBean) {
        // Callback from the adapter when an item's add-to-cart control is used; it forwards
        // straight to addCart.
        addCart(schoolHomeItemBean);
    }

    /**
     * Posts one unit (num "1") of the item, sent as retailid, to the add-to-cart endpoint for the
     * current user and shop.
     */
    private void addCart(final SchoolHomeItemBean goodsBean) {
        // The emitted empty string only starts the chain; map ignores it and uses the fixed cart
        // URL.
        Observable.just("").doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    HashMap<String, String> params=new HashMap<>();
                    params.put("uid",preferenceConfig.getUid());
                    params.put("num","1");
                    params.put("business_uid", ThirdShopMainActivity.businessUid);
                    params.put("retailid",goodsBean.getId());
                    // If the request or JSON parsing throws, object stays null and onNext shows
                    // the failure toast.
                    object = new JSONObject(OkHttpClientManager.post(ApiConfig.URL_THIRD_ADDTOCAR, params));
                } catch (Exception e) {
                    e.printStackTrace();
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
            }

            @Override
            public void onNext(JSONObject result) {
                try {
                    dismissDialog();
                    if (result != null && "1".equals(result.getString("sta"))) {
                        showToast("添加购物车成功!");
                        // When ThirdShopMainActivity's static activity is set, its cart list is
                        // reloaded so it reflects the new item.
                        if(ThirdShopMainActivity.activity!=null)
                            ThirdShopMainActivity.activity.getCartList();
                    } else {
                        showToast("添加购物车失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
        ;
    }
}
