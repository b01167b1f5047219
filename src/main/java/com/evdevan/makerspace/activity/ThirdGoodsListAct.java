/*
 * Shows one shop's goods as a paged, sortable list. The swipe layout's refresh and load-more
 * listeners call getListData with 0 or 1. getListData sets currentPage, posts the page, the sort
 * fields and the intent filters on an io thread, and merges the parsed goods into list, which is
 * the same list the adapter holds. The SelectTypeView title row and popup set sort and sorttype,
 * then reload from page 1. Item clicks open ThirdGoodsDetailAct and post a browsing record; the
 * adapter's add-cart callback posts one unit to the cart. The shop id and name are read from
 * static fields of ThirdShopMainActivity.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.welnodor.selecttype.SelectTypeAdapter;
import com.welnodor.selecttype.SelectTypeBean;
import com.welnodor.selecttype.SelectTypeView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ThirdGoodsListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolGoodsListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 商品列表
 */
public class ThirdGoodsListAct extends BaseActivity implements SelectTypeView.OnTypeClickCallBack, PopupWindow.OnDismissListener, SelectTypeView.OnTitleItemClickLisener, YfListInterface.OnItemClickListener, ThirdGoodsListAdapter.OnAddCartLisener {

    /**
     * Sent as the "sort" parameter. onTitleItemClick sets it to "1" for descending, 默认 or 综合
     * options and to "0" for ascending ones.
     */
    private String sort = "1";
    /**
     * Sent as "sorttype" and starts at "1". onTitleItemClick sets it to "4" for price, "2" for
     * sales, "3" for comments and "1" for 综合 or 默认.
     */
    private String sorttype = "1";
    private SelectTypeView selectTypeView;
    private LinearLayout ll_value;
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private ThirdGoodsListAdapter listAdapter;
    /**
     * Page last requested. getListData resets it to 1 on refresh, raises it by one on load-more,
     * and lowers it again when that load-more fails.
     */
    private int currentPage = 1;
    /**
     * Goods gathered across pages. The adapter is built on this same instance, and onNext clears
     * it only for a refresh before appending a page.
     */
    private ArrayList<SchoolHomeItemBean> list = new ArrayList<SchoolHomeItemBean>();
    /**
     * Filled from the "value" extra but posted under the "ejfl" key.
     */
    private String yjfl = "";
    private String jstj = "";
    private String type = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_goods_list);
    }

    @Override
    protected void initIntent() {
        // Each extra is copied only when present, so an absent one keeps its empty string and is
        // still posted as an empty parameter.
        if (getIntent().hasExtra("data")) {
            jstj = getIntent().getStringExtra("data");
        }
        if (getIntent().hasExtra("value")) {
            yjfl = getIntent().getStringExtra("value");
        }
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
        }
    }

    @Override
    protected void initView() {
        setBackEnable();
        // The title falls back to 商品 when the shop name held statically by ThirdShopMainActivity
        // is null or empty.
        if (!TextUtils.isEmpty(ThirdShopMainActivity.shopName)) {
            setMiddleTitle(ThirdShopMainActivity.shopName);
        } else {
            setMiddleTitle("商品");
        }

        LinearLayout ll_select_type = (LinearLayout) findViewById(R.id.ll_select_type);
        selectTypeView = new SelectTypeView(this, this);
        View selectTypeTitle = selectTypeView.getSelectTypeTitle(this, this);
        // Index 0 places the sort title row before any existing children of ll_select_type.
        ll_select_type.addView(selectTypeTitle, 0);

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        // Dimming overlay that onTypeClick shows and onDismiss hides; tapping it closes the sort
        // popup in onClick.
        ll_value = (LinearLayout) findViewById(R.id.ll_value);
        // The adapter receives the field list itself, so rows added to list are what it shows once
        // setData is called.
        listAdapter = new ThirdGoodsListAdapter(list);
        listAdapter.setOnAddCartLisener(this);
        swipe_target.setAdapter(listAdapter);
        // Starts in the refreshing state; each subscriber callback in getListData turns the
        // refreshing and loading-more indicators off again.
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
                // 0 marks a refresh: page 1, with the list replaced on success.
                getListData(0);
            }
        });

        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 1 marks a load-more: the next page, appended to the current rows.
                getListData(1);
            }
        });

        listAdapter.setOnItemClickListener(this);
        ll_value.setOnClickListener(this);
    }

    /**
     * ref 0 reloads from page 1 and replaces the rows; ref 1 fetches the next page and appends it.
     * Any other value leaves currentPage as it is and appends without a rollback.
     */
    private void getListData(final int ref) {
        // doOnSubscribe runs on the calling thread before the URL is emitted, so currentPage
        // already holds the new page when the io-thread map builds the parameters.
        Observable.just(ApiConfig.URL_THIRD_GOODS_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                if (ref == 0) {
                    currentPage = 1;
                } else if (ref == 1) {
                    currentPage++;
                }
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {

            @Override
            public JSONObject call(String s) {
                try {
                    // Any failure in building, posting or parsing is caught and turned into a null
                    // item, so the subscriber's onNext receives null instead of onError.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("page", String.valueOf(currentPage));
                    params.put("sort", sort);
                    params.put("sorttype", sorttype);
                    params.put("jstj", jstj);
                    params.put("ejfl", yjfl);
                    params.put("type", type);
                    // A null shop id is posted as an empty string, so business_uid is always sent.
                    if (ThirdShopMainActivity.businessUid == null) {
                        params.put("business_uid", "");
                    } else {
                        params.put("business_uid", ThirdShopMainActivity.businessUid);
                    }
                    return new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            // Observable.just emits one URL, so onCompleted follows onNext; both clear the
            // indicators, and onError does the same.
            @Override
            public void onCompleted() {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onNext(JSONObject json) {
                // Stays false for a null reply, a status other than "1", or a parse error, which
                // all skip the row update.
                boolean loaded = false;
                try {
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                    if (json != null) {
                        // Only sta "1" counts as success; any other status leaves the list as it
                        // is, and a load-more steps the raised currentPage back.
                        if ("1".equals(json.getString("sta"))) {
                            SchoolGoodsListVo schoolGoodsListVo = new Gson().fromJson(json.toString(), SchoolGoodsListVo.class);
                            // Clearing only on refresh keeps earlier pages during load-more.
                            if (ref == 0) {
                                list.clear();
                            }
                            list.addAll(schoolGoodsListVo.getList());
                            loaded = true;
                            listAdapter.setData(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: with page 3 shown, load-more raises currentPage to 4. If that reply
                // fails, it goes back to 3, so the next load-more asks for page 4 again.
                if (!loaded && ref == 1) {
                    currentPage--;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles the click first, then the overlay case is checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_value:
                // Closing the popup leads to onDismiss, which hides the overlay again.
                selectTypeView.disDismissPopwindow();
                break;
            default:
                break;
        }
    }

    /**
     * type "1", "2" or "3" fills the popup with three price, sales or comment options, whose names
     * onTitleItemClick later matches by substring; each option's second value repeats the type.
     * Any other type leaves the adapter's list untouched but still shows the overlay.
     */
    @Override
    public void onTypeClick(SelectTypeAdapter selectTypeAdapter, String type, String name) {
        if ("1".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<SelectTypeBean>();
            temps.add(new SelectTypeBean("综合", "1"));
            temps.add(new SelectTypeBean("价格降序", "1"));
            temps.add(new SelectTypeBean("价格升序", "1"));
            selectTypeAdapter.setLists(temps, name);
        } else if ("2".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<SelectTypeBean>();
            temps.add(new SelectTypeBean("默认", "2"));
            temps.add(new SelectTypeBean("销量降序", "2"));
            temps.add(new SelectTypeBean("销量升序", "2"));
            selectTypeAdapter.setLists(temps, name);

        } else if ("3".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<SelectTypeBean>();
            temps.add(new SelectTypeBean("默认", "3"));
            temps.add(new SelectTypeBean("评论降序", "3"));
            temps.add(new SelectTypeBean("评论升序", "3"));
            selectTypeAdapter.setLists(temps, name);
        }
        ll_value.setBackgroundColor(ContextCompat.getColor(this, R.color.darkgrey));
        // Alpha 100 out of 255 leaves the grey overlay partly see-through over the list.
        ll_value.getBackground().setAlpha(100);
        ll_value.setVisibility(View.VISIBLE);
        selectTypeAdapter.setName(name);

    }

    @Override
    public void onDismiss() {
        // Hides the overlay that onTypeClick made visible.
        ll_value.setVisibility(View.GONE);
    }

    @Override
    public void onTitleItemClick(SelectTypeBean selectTypeBean) {
        // Both fields are chosen by substring of the option name. Example: 价格升序 gives sort "0" and
        // sorttype "4"; 销量降序 gives "1" and "2". A name that matches none of the words keeps the
        // previous value.
        if (selectTypeBean.getCategoryName().contains("降序")) {
            sort = "1";
        } else if (selectTypeBean.getCategoryName().contains("升序")) {
            sort = "0";
        } else if (selectTypeBean.getCategoryName().contains("默认") || selectTypeBean.getCategoryName().contains("综合")) {
            sort = "1";
        }

        if (selectTypeBean.getCategoryName().contains("价格")) {
            sorttype = "4";
        } else if (selectTypeBean.getCategoryName().contains("销量")) {
            sorttype = "2";
        } else if (selectTypeBean.getCategoryName().contains("评论")) {
            sorttype = "3";
        } else if (selectTypeBean.getCategoryName().contains("综合")) {
            sorttype = "1";
        } else if (selectTypeBean.getCategoryName().contains("默认")) {
            sorttype = "1";
        }

        // The new sort applies from page 1, and getListData(0) also clears the old rows once the
        // reply succeeds.
        currentPage = 1;
        getListData(0);
    }

    @Override
    public void onItemClick(View view, Object o) {
        // The clicked item is cast to SchoolHomeItemBean, and its id goes to the detail screen
        // under the "orderid" extra.
        SchoolHomeItemBean schoolHomeItemBean = (SchoolHomeItemBean) o;
        Intent intent = new Intent(ThirdGoodsListAct.this, ThirdGoodsDetailAct.class);
        intent.putExtra("orderid", schoolHomeItemBean.getId());
        startActivity(intent);

        // The browsing record is posted after the detail screen starts; it neither waits for a
        // result nor reports one.
        addBrowingHostory(schoolHomeItemBean.getId());
    }

    /**
     * Posts uid, goods id and shop id on an io thread. The reply string and any exception are
     * dropped, and the subscriber's callbacks do nothing.
     */
    private void addBrowingHostory(final String goodId) {
        Observable.just(ApiConfig.URL_THIRD_ADDHISTORY).observeOn(Schedulers.io())
                .map(new Func1<String, Object>() {

                    @Override
                    public Object call(String s) {
                        String result = null;
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("retailid", goodId);

                            // The static shop id is put as it is, without the empty-string
                            // substitution done in getListData.
                            map.put("business_uid", ThirdShopMainActivity.businessUid);

                            result = OkHttpClientManager.post(s, map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;

                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    @Override
    public void onAddCartClick(SchoolHomeItemBean schoolHomeItemBean) {
        addCart(schoolHomeItemBean);
    }

    /**
     * 加入购物车
     */
    private void addCart(final SchoolHomeItemBean schoolHomeItemBean) {
        // Emits a placeholder only to drive the chain. doOnSubscribe shows the loading dialog
        // before the io-thread post, and each subscriber callback dismisses it.
        Observable.just("").doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).
                map(new Func1<String, JSONObject>() {

                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("uid", preferenceConfig.getUid());
                            // Each tap adds a quantity of one.
                            params.put("num", "1");
                            //增加供应商id
                            params.put("business_uid", ThirdShopMainActivity.businessUid);
                            params.put("retailid", schoolHomeItemBean.getId());
                            // A failed post or parse leaves json null, which onNext reports as a
                            // failed add.
                            json = new JSONObject(OkHttpClientManager.post(ApiConfig.URL_THIRD_ADDTOCAR, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    // A reply without "sta" makes getString throw; the exception is caught below,
                    // so no toast appears in that case.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        // On success, the shop screen reloads its cart list if its static
                        // reference is still set.
                        if (ThirdShopMainActivity.activity != null) {
                            ThirdShopMainActivity.activity.getCartList();
                        }
                        showToast("添加购物车成功!");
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
