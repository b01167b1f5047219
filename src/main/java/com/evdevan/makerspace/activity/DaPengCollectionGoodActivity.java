/*
 * Shows the signed-in user's collected goods in a pull-to-refresh list, and lets the user remove
 * collections or add a good to the cart. Each network action is an RxJava chain that posts form
 * fields with the stored uid on an IO thread, parses the reply into a JSONObject (null on any
 * failure) and handles it on the main thread, where a "sta" value of "1" means success. The lists
 * field collects the loaded pages and is pushed to the adapter after each load. The title bar's
 * right button switches the adapter between a browse state and a selection state, and a successful
 * removal reloads the list.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.DaPengCollectionGoodAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.DaPengMineFragment;
import com.evdevan.makerspace.market.vo.GoodsBean;
import com.evdevan.makerspace.net.OkHttpClientManager;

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
 * Implements the adapter's add-cart callback, so the cart button on a row is routed to addCart
 * through onAddCartClick.
 */
public class DaPengCollectionGoodActivity extends BaseActivity implements DaPengCollectionGoodAdapter.OnAddCartLisener {
    private SwipeToLoadLayout swipeToLoadLayout;

    private ListView lv_good_list;
    private Gson gson = new Gson();
    /**
     * Holds the goods from every loaded page. It is cleared on every load except a load-more
     * (isRefresh 2) and handed to the adapter after each successful load.
     */
    private List<GoodsBean> lists = new ArrayList<GoodsBean>();
    /**
     * Page number sent with the list request. A refresh resets it to 1 and a load-more increments
     * it before the request runs, so a refresh followed by one load-more asks for page 2.
     */
    private int currentPage = 1;
    private ImageView iv_no_data;
    private DaPengCollectionGoodAdapter collectionGoodAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp_good_list);
    }

    /**
     * 获取我的收藏
     */
    private void getCollections(final int isRefresh) {
        // Loads one page of collections. isRefresh selects how the page is handled: 1 restarts at
        // page 1 and replaces the list, 2 advances one page and appends, and any other value (0
        // after a removal) re-requests the current page and replaces the list.
        Observable.just(ApiConfig.DAPENG_COLLECTION_LIST)
                .compose(this.<String>bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when the chain is subscribed, before the IO step, so the page
                        // number that the request reads is already updated.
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
                        // Stays null when the post or the JSON parse throws; onNext then skips the
                        // reply, stops the spinners and steps a load-more page back.
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("page", String.valueOf(currentPage));
                            map.put("uid", preferenceConfig.getUid());
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are cleared on every outcome, because either a refresh
                        // or a load-more may have started this call.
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
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            if (isRefresh == 2 && (jsonObject == null || !"1".equals(jsonObject.optString("sta")))) {
                                currentPage--;
                            }
                            if (jsonObject != null) {
                                // Only the string "1" in "sta" counts as success; any other value
                                // leaves the current rows as they are.
                                String success = jsonObject.getString("sta");
                                if ("1".equals(success)) {
                                    final JSONArray list = jsonObject.getJSONArray("list");

                                    // TypeToken keeps the generic List<GoodsBean> type, so Gson
                                    // builds GoodsBean elements from the "list" array.
                                    Type type = new TypeToken<List<GoodsBean>>() {
                                    }.getType();
                                    List<GoodsBean> goodsBeanLists = gson.fromJson(list.toString(), type);
                                    if (lists.size() == 0) {
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    }
                                    // Every mode other than load-more replaces the current items.
                                    // With isRefresh 2 the page is appended, so 10 items from page
                                    // 1 plus 10 from page 2 give 20 rows.
                                    if (isRefresh != 2) {
                                        lists.clear();
                                    }

                                    if (goodsBeanLists != null) {
                                        lists.addAll(goodsBeanLists);
                                    }
                                    collectionGoodAdapter.setLists(lists);

                                    // Final visibility of the empty-state image is decided from
                                    // the merged list, after the adapter has been updated.
                                    if (lists.size() == 0) {
                                        iv_no_data.setVisibility(View.VISIBLE);
                                    } else {
                                        iv_no_data.setVisibility(View.GONE);
                                    }

                                }
                            }

                        } catch (Exception e) {
                            // A reply missing "sta" or "list" lands here and keeps the previous
                            // rows.
                            e.printStackTrace();
                        }

                    }
                });
    }

    //取消收藏
    private void cancelCollection(final String collectionIds) {
        // Removes one or more collections. The id string comes either from a single row's
        // collectionid or from the adapter's selection, and it is posted as "collectionid"
        // together with the uid, while a loading dialog covers the request.
        Observable.just(ApiConfig.DAPENG_CANCEL_COLLECTION)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).
                map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String o) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("collectionid", collectionIds);
                            object = new JSONObject(OkHttpClientManager.post(o, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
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
                            // Whenever a reply arrives, the mine screen's collection count is
                            // refreshed through its static instance, if that screen still exists.
                            // This happens before success is checked.
                            if (DaPengMineFragment.mineFragment != null) {
                                DaPengMineFragment.mineFragment.getCollectionHistoryNum();
                            }
                            // Edit mode is left on every reply, failures included: the right
                            // button goes back to 编辑 and the adapter to state 0.
                            setRight("编辑");
                            collectionGoodAdapter.setState(0);
                            if (jsonObject != null) {
                                String success = jsonObject.getString("sta");
                                if ("1".equals(success)) {
                                    // Reloads with 0, which keeps currentPage and replaces the
                                    // list, so the removed rows disappear.
                                    getCollections(0);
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

        iv_no_data = findViewById(R.id.iv_nodata);

        setRight("编辑");
        setMiddleTitle("我的收藏");
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        // Load-more is disabled, so only pull-to-refresh starts loads. The onLoadMore handler
        // below, which appends pages, is reached only if load-more is enabled.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        lv_good_list = findViewById(R.id.swipe_target);
        collectionGoodAdapter = new DaPengCollectionGoodAdapter(this);
        // Registers this activity as the adapter's add-cart callback, which leads to addCart.
        collectionGoodAdapter.setOnAddCartLisener(this);
        lv_good_list.setAdapter(collectionGoodAdapter);

        // Starts the layout in its refreshing state. Loads go through the OnRefreshListener set in
        // initLisener, which calls getCollections(1).
        swipeToLoadLayout.setRefreshing(true);


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // The button label doubles as the mode flag. 编辑 switches the adapter to state 1
                // and relabels the button to 删除; 删除 asks for confirmation and then removes the ids
                // the adapter reports as selected.
                if ("编辑".equals(tv_right.getText().toString())) {
                    tv_right.setText("删除");
                    collectionGoodAdapter.setState(1);
                } else if ("删除".equals(tv_right.getText().toString())) {
                    new AlertDialog.Builder(DaPengCollectionGoodActivity.this).setMessage("删除收藏的宝贝")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String collectionIds = collectionGoodAdapter.getCollectionIds();
                                    // With nothing selected, confirming does nothing and the
                                    // screen stays in 删除 mode.
                                    if (!TextUtils.isEmpty(collectionIds)) {
                                        cancelCollection(collectionIds);
                                    }
                                }
                            }).show();

                }
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getCollections(2);
            }
        });
        lv_good_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                collectionGoodAdapter.getItem(position);
                new AlertDialog.Builder(DaPengCollectionGoodActivity.this)
                        .setMessage("删除收藏的宝贝?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is read again when the user confirms, using the position
                                // captured at long-press time.
                                GoodsBean goodsBean = (GoodsBean) collectionGoodAdapter.getItem(position);
                                cancelCollection(goodsBean.getCollectionid());
                            }
                        })
                        .setNegativeButton("取消", null).show();
                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                getCollections(1);
            }
        });
        lv_good_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DaPengCollectionGoodActivity.this, DaPengGoodsDetailAct.class);
                // The good's id is passed under the key "orderid" for the detail screen.
                intent.putExtra("orderid", ((GoodsBean) collectionGoodAdapter.getItem(position)).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 添加购物车
     *
     * @param goodsBean
     */
    private void addCart(final GoodsBean goodsBean) {
        // Adds one unit of the good to the cart of the shop held in DapengMarketActivity.shopId.
        // The emitted empty string only starts the chain; the URL is fixed inside the map step.
        Observable.just("")
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io()).
                map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {

                        JSONObject json = null;
                        try {
                            HashMap<String, String> params = new HashMap();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("num", "1");
                            params.put("retailid", goodsBean.getId());
                            params.put("shopid", DapengMarketActivity.shopId);
                            json = new JSONObject(OkHttpClientManager.post(ApiConfig.DAPENG_URL_SCHOOL_ADDTOCAR, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
                            // A null reply (the post or the parse failed) or any "sta" other than
                            // "1" shows the failure toast. On success the market screen reloads
                            // its cart, if its static instance is set.
                            if (jsonObject != null &&
                                    "1".equals(jsonObject.getString("sta")
                                    )) {
                                showToast("添加购物车成功!");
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

    @Override
    public void onAddCartClick(GoodsBean goodsBean) {
        // Cart buttons on adapter rows reach the cart request through this callback.
        addCart(goodsBean);
    }
}
