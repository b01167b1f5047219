/*
 * Shows the user's saved goods in a pull-to-refresh list, lets them remove saved entries one at a
 * time or in bulk, and adds a saved item to the cart. The refresh layout's listeners call
 * getCollections, which posts the page number, uid and shop id on an IO thread and merges the
 * parsed GoodsBean list into lists on the main thread. Removal goes through cancelCollection,
 * which reloads the list when the server reports success. The adapter calls back into
 * onAddCartClick, which calls addCart. Every request parses its JSON off the main thread and only
 * touches views after switching back to it.
 */
package com.evdevan.makerspace.market.activity;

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
import com.evdevan.makerspace.market.adapter.CollectionGoodAdapter;
import com.evdevan.makerspace.market.fragment.SchoolMineFragment;
import com.evdevan.makerspace.market.vo.GoodsBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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

public class CollectionGoodActivity extends BaseActivity implements CollectionGoodAdapter.OnAddCartLisener {

    /**
     * One Gson instance is reused to turn each "list" JSON array into GoodsBean objects.
     */
    private Gson gson = new Gson();
    private ListView lv_good_list;
    private CollectionGoodAdapter collectionGoodAdapter;
    /**
     * Backing list that the adapter receives through setLists; it is cleared or appended to by
     * getCollections and is never swapped for a new list.
     */
    private List<GoodsBean> lists = new ArrayList<>();

    /**
     * One-based page number sent to the server; getCollections changes it before each request.
     */
    private int currentPage = 1;
    private SmartRefreshLayout swipeToLoadLayout;
    private ImageView iv_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_good);
    }

    /**
     * 获取商品收藏列表
     */
    private void getCollections(final int isRefresh) {

        // isRefresh picks the mode: 1 resets to page 1, 2 moves to the next page and appends, and
        // 0 refetches the current page. With currentPage at 3, a load-more asks for page 4, a
        // pull-to-refresh or a reload after a removal asks for page 1, and mode 0 asks for page 3
        // again and replaces the list with it.
        Observable.just(ApiConfig.COLLECTION_LIST)
                .compose(this.<String>bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // This runs when the chain is subscribed, before the IO-thread map reads
                        // currentPage, so the request always carries the updated page.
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
                    public JSONObject call(String url) {

                        // Any network or parse failure is caught here and turns into a null
                        // result, which onNext must check for.
                        JSONObject jsonObject = null;
                        try {

                            Map<String, String> requestMap = new HashMap<>();
                            requestMap.put("page", String.valueOf(currentPage));
                            requestMap.put("uid", preferenceConfig.getUid());
                            requestMap.put("shopid", SchoolMainActivity.shopId);
                            String result = OkHttpClientManager.post(url, requestMap);
                            jsonObject = new JSONObject(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // The refresh and load-more indicators are stopped in onNext, onCompleted
                        // and onError, so they never keep spinning, whether the request succeeds
                        // or fails.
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
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            boolean success = jsonObject != null && "1".equals(jsonObject.optString("sta"));
                            swipeToLoadLayout.finishRefresh();
                            swipeToLoadLayout.finishLoadMore(success);
                            if (isRefresh == 2 && !success) {
                                currentPage--;
                            }
                            // A null object means the request or the JSON parsing failed in the
                            // map step; the list is left as it was.
                            if (jsonObject == null) {
                                return;
                            }
                            // Only a "sta" value of "1" is treated as success; any other value
                            // leaves the list and the placeholder image unchanged.
                            if ("1".equals(jsonObject.getString("sta"))) {
                                JSONArray list = jsonObject.getJSONArray("list");
                                Type type = new TypeToken<List<GoodsBean>>() {
                                }.getType();
                                // Gson may return null for the array, so the addAll below is
                                // guarded.
                                List<GoodsBean> goodsBeanLists = gson.fromJson(list.toString(), type);

                                if (lists.size() == 0) {
                                    iv_no_data.setVisibility(View.VISIBLE);
                                }

                                // Every mode except load-more (2) replaces the list. Without this
                                // clear, a refresh would append page 1 below the rows already
                                // shown.
                                if (isRefresh != 2) {
                                    lists.clear();
                                }
                                if (goodsBeanLists != null) {
                                    lists.addAll(goodsBeanLists);
                                }
                                // The adapter is handed the same list instance after each merge.
                                collectionGoodAdapter.setLists(lists);

                                // The empty-state image is shown only when the merged list ends up
                                // empty, and hidden otherwise.
                                if (lists.size() == 0) {
                                    iv_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    iv_no_data.setVisibility(View.GONE);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 取消商品收藏
     */
    private void cancelCollection(final String collectionIds) {

        // collectionIds is sent as "collectionid"; it is either one bean's collection id or the
        // string returned by the adapter's getCollectionIds for the bulk delete.
        Observable.just(ApiConfig.CANCEL_COLLECTION)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The loading dialog opens when the chain subscribes and is dismissed on
                        // every terminal path below.
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {

                        JSONObject jsonObject = null;
                        try {

                            Map<String, String> requestMap = new HashMap<>();
                            requestMap.put("uid", preferenceConfig.getUid());
                            requestMap.put("collectionid", collectionIds);
                            String result = OkHttpClientManager.post(url, requestMap);
                            jsonObject = new JSONObject(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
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
                            // The profile fragment's saved-item count is refreshed whenever a
                            // reply arrives, even a failed one, and only if that static reference
                            // is set.
                            if (SchoolMineFragment.mineFragment != null) {
                                SchoolMineFragment.mineFragment.getCollectionHistoryNum();
                            }

                            // The header is switched back to the "编辑" label and the adapter to
                            // state 0 before the success check, so the screen always leaves delete
                            // mode after a reply.
                            setRight("编辑");
                            collectionGoodAdapter.setState(0);
                            if (jsonObject == null) {
                                return;
                            }
                            // On success the list is reloaded with mode 1: the page number is
                            // reset to 1 and the rows are replaced.
                            if ("1".equals(jsonObject.getString("sta"))) {
                                getCollections(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    @Override
    protected void initView() {

        // The right header label starts as "编辑"; initLisener's right-click handler uses this text
        // to decide which mode the screen is in.
        setBackEnable();
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        setRight("编辑");
        setMiddleTitle("我的收藏");
        swipeToLoadLayout = (SmartRefreshLayout) findViewById(R.id.swipeToLoadLayout);
        // Auto load-more lets the layout call the OnLoadMoreListener, and so getCollections(2),
        // when the user scrolls to the end.
        swipeToLoadLayout.setEnableAutoLoadMore(true);
        lv_good_list = (ListView) findViewById(R.id.swipe_target);
        collectionGoodAdapter = new CollectionGoodAdapter(this);
        collectionGoodAdapter.setOnAddCartLisener(this);
        lv_good_list.setAdapter(collectionGoodAdapter);
        // autoRefresh starts a pull-to-refresh that reaches getCollections(1) through the
        // OnRefreshListener registered in initLisener.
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
                // The header text works as a two-state switch: "编辑" moves the adapter to state 1
                // and relabels the button "删除", and "删除" asks for confirmation before the bulk
                // removal.
                if ("编辑".equals(tv_right.getText().toString())) {
                    tv_right.setText("删除");
                    collectionGoodAdapter.setState(1);
                } else if ("删除".equals(tv_right.getText().toString())) {
                    new AlertDialog.Builder(CollectionGoodActivity.this)
                            .setMessage("删除收藏的宝贝")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing is sent when the adapter returns an empty id string.
                                    String collectionIds = collectionGoodAdapter.getCollectionIds();
                                    if (!TextUtils.isEmpty(collectionIds)) {
                                        cancelCollection(collectionIds);
                                    }
                                }
                            }).show();


                }
            }
        });

        // Load-more asks for the next page and appends it to the list.
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getCollections(2);
            }
        });

        lv_good_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                collectionGoodAdapter.getItem(position);
                new AlertDialog.Builder(CollectionGoodActivity.this)
                        .setMessage("删除收藏的宝贝?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A long press removes just that row's collection id, after the
                                // user confirms.
                                GoodsBean goodsBean = (GoodsBean) collectionGoodAdapter.getItem(position);
                                cancelCollection(goodsBean.getCollectionid());
                            }
                        }).setNegativeButton("取消", null).show();
                return true;
            }
        });

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh resets to page 1 and replaces the list.
                getCollections(1);
            }
        });
        lv_good_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CollectionGoodActivity.this, GoodsDetailAct.class);
                // The goods id is passed to the detail screen under the "orderid" extra key.
                intent.putExtra("orderid", ((GoodsBean) collectionGoodAdapter.getItem(position)).getId());
                startActivity(intent);
            }
        });
    }

    private void addCart(final GoodsBean goodsBean) {

        // Adds one unit of the given goods to the cart of the shop in SchoolMainActivity.shopId,
        // then refreshes the main screen's cart list on success.
        Observable.just(ApiConfig.URL_SCHOOL_ADDTOCAR)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String urlAddCart) {

                        JSONObject jsonObject = null;
                        try {

                            // The quantity is always "1"; the shop id is sent as business_uid and
                            // the goods id as retailid.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("num", "1");
                            params.put("business_uid", SchoolMainActivity.shopId);
                            params.put("retailid", goodsBean.getId());
                            String result = OkHttpClientManager.post(ApiConfig.URL_SCHOOL_ADDTOCAR, params);
                            jsonObject = new JSONObject(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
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
                            // Success again means "sta" equals "1"; otherwise the server's "err"
                            // text, or for a null reply a failure text, is shown as a toast.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                showToast("添加购物车成功!");
                                // The cart in the main activity is refreshed only when its static
                                // reference is set.
                                if (SchoolMainActivity.activity!=null){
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

    @Override
    public void onAddCartClick(GoodsBean bean) {
        // Called by CollectionGoodAdapter when an item's add-to-cart control is pressed.
        addCart(bean);
    }
}
