/*
 * Screen that lists the user's collected goods for the shop in ThirdShopMainActivity.businessUid,
 * with paged pull-to-refresh, single or batch removal, and add-to-cart. Each network action runs
 * as an RxJava chain: the endpoint URL is emitted, a form POST with the saved uid runs on the io
 * thread, and the JSON reply is handled on the main thread, where a "sta" value of "1" counts as
 * success. getCollections keeps currentPage and the lists store across calls, moving the page
 * before each request and moving it back when a load-more fails. The right title button switches
 * the adapter into selection mode and then, after confirmation, removes the selected items through
 * cancelCollection, which reloads page 1 on success. Add-to-cart is driven by the adapter's
 * callback and refreshes the shop screen's cart when that screen's static reference is set.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.ThirdMineFragment;
import com.evdevan.makerspace.market.adapter.CollectionGoodAdapter;
import com.evdevan.makerspace.market.vo.GoodsBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the adapter's add-cart callback so a row's cart button reaches addCart with that
 * row's GoodsBean.
 */
public class ThirdCollectionGoodActivity extends BaseActivity implements CollectionGoodAdapter.OnAddCartLisener {

    private SmartRefreshLayout swipeToLoadLayout;
    private ListView lv_good_list;
    private CollectionGoodAdapter collectionGoodAdapter;
    private Gson gson = new Gson();
    /**
     * Rows shown by the adapter; cleared on refresh or reload and appended to on load-more, always
     * from onNext on the main thread.
     */
    private List<GoodsBean> lists = new ArrayList<>();
    /**
     * One-based page number sent as "page"; changed in doOnSubscribe before each request and read
     * by the io-thread map step.
     */
    private int currentPage = 1;
    /**
     * Placeholder image shown when the list ends up empty after a successful fetch.
     */
    private ImageView iv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_good);
    }

    // isRefresh: 1 reloads from the first page, 2 loads the next page, other values reload the current page
    private void getCollections(final int isRefresh) {
        // Emits the list endpoint once; bindToLifecycle unsubscribes at the matching lifecycle
        // event, so late replies no longer reach the views.
        Observable.just(ApiConfig.THIRD_COLLECTION_LIST)
                .compose(this.bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The page number is adjusted here, before the request is built on the io
                        // thread, so the map step reads the updated value. Mode 1 resets to page 1
                        // and mode 2 advances one page. Any other mode keeps the current page.
                        if (isRefresh == 1) {
                            currentPage = 1;
                        } else if (isRefresh == 2) {
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Stays null when the post or the JSON parsing throws. onNext then stops
                        // the refresh indicators, steps a load-more page back and leaves the list
                        // as it was.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("page", String.valueOf(currentPage));
                            params.put("uid", preferenceConfig.getUid());
                            params.put("tok", preferenceConfig.getToken());
                            params.put("business_uid", ThirdShopMainActivity.businessUid);
                            // Blocking POST on the io thread; a body that is not a JSON object
                            // makes the JSONObject constructor throw, which the catch below
                            // absorbs.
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
                        // Both indicators are stopped because the same subscriber serves refresh
                        // and load-more.
                        swipeToLoadLayout.finishRefresh();
                        swipeToLoadLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.finishRefresh();
                        swipeToLoadLayout.finishLoadMore();
                        // Undoes the load-more increment so the failed page is asked for again;
                        // refresh and reload never advanced the page, so they need no rollback.
                        if (isRefresh == 2) {
                            currentPage--;
                        }
                    }

                    @Override
                    public void onNext(JSONObject s) {
                        try {
                            swipeToLoadLayout.finishRefresh();
                            swipeToLoadLayout.finishLoadMore();
                            // Example: on page 3 a load-more sets currentPage to 4; if the reply
                            // is null or its "sta" is not "1" it drops back to 3, so the next pull
                            // asks for page 4 again. optString gives "" for a missing key, which
                            // also counts as failure.
                            if (isRefresh == 2 && (s == null || !"1".equals(s.optString("sta")))) {
                                currentPage--;
                            }
                            if (s != null) {
                                // getString throws when "sta" is missing and the catch below
                                // leaves the list as it was; any other "sta" value is ignored
                                // without a message.
                                if ("1".equals(s.getString("sta"))) {
                                    // A missing or non-array "list" throws here and is caught, so
                                    // a success status without a list keeps the old rows.
                                    JSONArray jsonArray = s.getJSONArray("list");
                                    // The anonymous TypeToken subclass keeps the generic element
                                    // type, so Gson builds GoodsBean objects rather than maps.
                                    Type listType = new TypeToken<List<GoodsBean>>() {
                                    }.getType();
                                    List<GoodsBean> goodsBeanLists = gson.fromJson(jsonArray.toString(), listType);
                                    // Shows the placeholder early when nothing was on screen
                                    // before; the check after the update sets the final
                                    // visibility.
                                    if (lists.size() == 0) {
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    }
                                    // Only load-more (mode 2) appends. Refresh and reload replace
                                    // the whole list with the page just fetched.
                                    if (isRefresh != 2) {
                                        lists.clear();
                                    }
                                    if (goodsBeanLists != null) {
                                        lists.addAll(goodsBeanLists);
                                    }
                                    collectionGoodAdapter.setLists(lists);
                                    // Final visibility: the placeholder appears when no rows
                                    // remain, for example after a refresh that returns an empty
                                    // array.
                                    if (lists.size() == 0) {
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    } else {
                                        iv_no_data.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Removes one or more collection entries on the server; collectionIds goes as-is in
     * "collectionid", either one id from a long press or the adapter's combined ids from edit
     * mode.
     */
    private void cancelCollection(final String collectionIds) {
        Observable.just(ApiConfig.THIRD_CANCEL_COLLECTION)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the subscribing main thread before the io work, so the loading
                        // dialog is up while the POST is in flight.
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> prarms = new HashMap<>();
                            prarms.put("uid", preferenceConfig.getUid());
                            prarms.put("collectionid", collectionIds);
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, prarms));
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
                            // Whatever the reply, the screen leaves edit mode: the title button
                            // returns to "编辑" and the adapter goes back to state 0.
                            setRight("编辑");
                            // The mine fragment is reached through a static field that may be
                            // null; its collection count is refreshed even when the removal
                            // failed.
                            if (ThirdMineFragment.mineFragment != null) {
                                ThirdMineFragment.mineFragment.getCollectionHistoryNum();
                            }
                            collectionGoodAdapter.setState(0);
                            if (jsonObject != null) {
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    // Mode 1 reloads from page 1 and replaces the list.
                                    getCollections(1);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        setBackEnable();
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        // The right button text doubles as the edit-mode flag read in initLisener.
        setRight("编辑");
        setMiddleTitle("我的收藏");
        swipeToLoadLayout = (SmartRefreshLayout) findViewById(R.id.swipeToLoadLayout);
        // Lets the layout start load-more on its own when the list reaches the end, which calls
        // getCollections(2).
        swipeToLoadLayout.setEnableAutoLoadMore(true);
        lv_good_list = (ListView) findViewById(R.id.swipe_target);
        collectionGoodAdapter = new CollectionGoodAdapter(this);
        collectionGoodAdapter.setOnAddCartLisener(this);
        lv_good_list.setAdapter(collectionGoodAdapter);
        // Starts a refresh; the refresh listener turns it into getCollections(1) for the first
        // page.
        swipeToLoadLayout.autoRefresh();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // The text of tv_right is the only mode state: the first tap enters selection with
                // adapter state 1, the second asks to confirm deletion.
                if ("编辑".equals(tv_right.getText().toString())) {
                    tv_right.setText("删除");
                    collectionGoodAdapter.setState(1);
                } else if ("删除".equals(tv_right.getText().toString())) {
                    new AlertDialog.Builder(ThirdCollectionGoodActivity.this)
                            .setMessage("删除收藏的宝贝")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String collectionIds = collectionGoodAdapter.getCollectionIds();
                                    // An empty selection closes the dialog without a request and
                                    // leaves the screen in delete mode.
                                    if (!TextUtils.isEmpty(collectionIds)) {
                                        cancelCollection(collectionIds);
                                    }
                                }
                            })
                            .show();

                }
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Mode 2 advances currentPage and appends the next page to the list.
                getCollections(2);
            }
        });
        lv_good_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                collectionGoodAdapter.getItem(position);
                new AlertDialog.Builder(ThirdCollectionGoodActivity.this)
                        .setMessage("删除收藏的宝贝?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The row is looked up again by position when the user confirms,
                                // then its collection id is removed on its own.
                                GoodsBean goodsBean = (GoodsBean) collectionGoodAdapter.getItem(position);
                                cancelCollection(goodsBean.getCollectionid());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Returning true consumes the long press so the click listener does not also open
                // the detail screen.
                return true;
            }
        });
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getCollections(1);
            }
        });
        lv_good_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ThirdCollectionGoodActivity.this, ThirdGoodsDetailAct.class);
                GoodsBean goodsBean = (GoodsBean) collectionGoodAdapter.getItem(i);
                // The goods id travels under the extra key "orderid".
                intent.putExtra("orderid", goodsBean.getId());
                startActivity(intent);
            }
        });
    }


    @Override
    public void onAddCartClick(final GoodsBean goodsBean) {
        // Called from the adapter's add-to-cart button; the row's bean is passed straight through.
        addCart(goodsBean);
    }

    /**
     * Adds one unit of the goods to the cart for the shop in ThirdShopMainActivity.businessUid.
     */
    private void addCart(final GoodsBean goodsBean) {
        Observable.just(ApiConfig.URL_THIRD_ADDTOCAR)
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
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
                            params.put("num", "1");
                            params.put("business_uid", ThirdShopMainActivity.businessUid);
                            params.put("retailid", goodsBean.getId());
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
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // A null reply or any "sta" other than "1" shows the failure toast; a
                            // reply lacking "sta" makes getString throw, so no toast appears at
                            // all.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                showToast("添加购物车成功!");
                                // The shop screen's cart list is reloaded through its static
                                // reference only when that reference is set.
                                if (ThirdShopMainActivity.activity != null) {
                                    ThirdShopMainActivity.activity.getCartList();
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
