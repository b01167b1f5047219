/*
 * Shows a paged list of goods for the shop in DapengMarketActivity.shopId, filtered by the jstj
 * and yjfl values from the launching intent and ordered by the sort and sorttype fields.
 * Pull-to-refresh and load-more both go through getListData. It posts the current page and filters
 * on an io thread, then merges the parsed result into list on the main thread. Picking an option
 * in the drop-down filter bar sets the sort fields and reloads from page 1, and a grey overlay
 * dims the list while its popup is open. Tapping a row opens its detail screen and records a
 * browsing-history entry, and a row's cart button posts a one-item add-to-cart request.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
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
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.adapter.SchoolGoodsListAdapter;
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

public class DaPengSchoolGoodsListAct extends BaseActivity implements SelectTypeView.OnTypeClickCallBack, PopupWindow.OnDismissListener, SelectTypeView.OnTitleItemClickLisener, YfListInterface.OnItemClickListener, SchoolGoodsListAdapter.OnAddCartLisener {

    private SelectTypeView selectTypeView;
    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private LinearLayout ll_value;
    private String sort = "1";                            ///排序方式 = 降序
    private String sorttype = "1";                                     ///视图排序 = 综合排序
    /**
     * 1-based page number sent with every list request; refresh resets it to 1 and load-more
     * advances it before the parameters are built.
     */
    private int currentPage = 1;
    private SchoolGoodsListAdapter listAdapter;
    /**
     * Backing list shared with listAdapter; refresh results replace its contents and load-more
     * results are appended.
     */
    private ArrayList<SchoolHomeItemBean> list = new ArrayList<>();
    /**
     * Sent as the ejfl parameter of the list request; stays empty unless the launching intent has
     * a value extra.
     */
    private String yjfl = "";
    /**
     * Sent as the jstj parameter; stays empty unless the launching intent has a data extra.
     */
    private String jstj = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_goods_list);
    }

    @Override
    protected void initIntent() {
        if (getIntent().hasExtra("data"))
            jstj = getIntent().getStringExtra("data");
        if (getIntent().hasExtra("value"))
            yjfl = getIntent().getStringExtra("value");
    }

    @Override
    protected void initView() {
        //初始化标题
        setBackEnable();
        setMiddleTitle("商品");

        //初始化下拉筛选
        LinearLayout ll_select_type = (LinearLayout) findViewById(R.id.ll_select_type);
        // The activity implements the drop-down's callback interfaces and is handed to it here,
        // which is how onTypeClick and onTitleItemClick receive its events.
        selectTypeView = new SelectTypeView(this, this);
        View selectTypeTitle = selectTypeView.getSelectTypeTitle(this, this);
        // Index 0 puts the filter title ahead of the layout's other children.
        ll_select_type.addView(selectTypeTitle, 0);

        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        // Tells RecyclerView its own size does not change with adapter contents, so data changes
        // need not relayout it.
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        ll_value = (LinearLayout) findViewById(R.id.ll_value);
        // The adapter gets the same list instance that getListData later fills.
        listAdapter = new SchoolGoodsListAdapter(list);
        listAdapter.setOnAddCartLisener(this);
        swipe_target.setAdapter(listAdapter);
        // Starts in the refreshing state so the first page is fetched by the refresh listener set
        // in initLisener, not by a separate call.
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
                // ref 0 means a full reload from page 1.
                getListData(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // ref 1 means fetch the next page and append it.
                getListData(1);
            }
        });
        listAdapter.setOnItemClickListener(this);
        // Taps on the dimming overlay go to onClick, which closes the drop-down.
        ll_value.setOnClickListener(this);
    }

    /**
     * ref 0 reloads and replaces the list, and ref 1 appends the next page; any other value keeps
     * currentPage and appends. For example, with pages 1 and 2 shown, a load-more sets currentPage
     * to 3 and adds page 3's goods below them.
     */
    private void getListData(final int ref) {
        //异步获取数据
        Observable.just(ApiConfig.DAPENG_URL_SCHOOL_GOODS_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe runs on the subscribing thread before the map step, so the
                        // page number is set before the io thread reads it into the parameters.
                        if (ref == 0) {
                            currentPage = 1;
                        } else if (ref == 1) {
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        // Any network or parse exception leaves result null, and onNext then
                        // leaves the list untouched.
                        JSONObject result = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("page", String.valueOf(currentPage));
                            params.put("sort", sort);
                            params.put("sorttype", sorttype);
                            params.put("jstj", jstj);
                            params.put("ejfl", yjfl);
                            // The static shopid is read at request time, so whatever value it
                            // holds then is what is sent.
                            params.put("shopid", DapengMarketActivity.shopId);
                            String jsonString = OkHttpClientManager.post(url, params);
                            result = new JSONObject(jsonString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // One method serves both gestures, so clearing both spinners means it
                        // never has to know which one started the request.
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
                        try {
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            // sta equal to "1" counts as success; any other status or a null
                            // response leaves the list unchanged, and a missing sta key throws and
                            // is only logged.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                SchoolGoodsListVo listVo = new Gson().fromJson(json.toString(), SchoolGoodsListVo.class);
                                // Clearing only on ref 0 makes refresh replace the list while
                                // load-more appends to it.
                                if (ref == 0) {
                                    list.clear();
                                }
                                list.addAll(listVo.getList());
                                // The same list instance goes back to the adapter so it redraws
                                // with the merged contents.
                                listAdapter.setData(list);
                            } else if (ref == 1) {
                                // Nothing was appended, so the next load-more asks for this page again.
                                currentPage--;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_value:
                // Closes the drop-down when the dimmed area outside it is tapped.
                selectTypeView.disDismissPopwindow();
                break;
        }
    }

    @Override
    public void onTypeClick(SelectTypeAdapter selectTypeAdapter, String type, String name) {
        List<SelectTypeBean> temps;
        if ("1".equals(type)) {
            temps = new ArrayList<>();
            temps.add(new SelectTypeBean("综合", "1"));
            temps.add(new SelectTypeBean("价格降序", "1"));
            temps.add(new SelectTypeBean("价格升序", "1"));
            selectTypeAdapter.setLists(temps, name);
        } else if ("2".equals(type)) {
            temps = new ArrayList<>();
            temps.add(new SelectTypeBean("默认", "2"));
            temps.add(new SelectTypeBean("销量降序", "2"));
            temps.add(new SelectTypeBean("销量升序", "2"));
            selectTypeAdapter.setLists(temps, name);
        } else if ("3".equals(type)) {
            temps = new ArrayList<>();
            temps.add(new SelectTypeBean("默认", "3"));
            temps.add(new SelectTypeBean("评论降序", "3"));
            temps.add(new SelectTypeBean("评论升序", "3"));
            selectTypeAdapter.setLists(temps, name);
        }
        ll_value.setBackgroundColor(ContextCompat.getColor(DaPengSchoolGoodsListAct.this, R.color.darkgrey));
        // setAlpha needs the background drawable made by the previous line; 100 of 255 keeps the
        // grey see-through so the list shows under it.
        ll_value.getBackground().setAlpha(100);
        ll_value.setVisibility(View.VISIBLE);
        selectTypeAdapter.setName(name);
    }

    @Override
    public void onDismiss() {
        // Hides the overlay whenever the popup closes, whatever closed it.
        ll_value.setVisibility(View.GONE);
    }

    @Override
    public void onTitleItemClick(SelectTypeBean selectTypeBean) {
        // Sorting comes from the option's name, not its type. 降序, 默认 and 综合 give sort "1", and
        // 升序 gives "0". For example 价格升序 gives sort "0" with sorttype "4", 销量降序 gives "1"
        // with "2", and 默认 in any group gives sorttype "1".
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
        // The reload replaces the list, so goods in the old order are never mixed with the new.
        currentPage = 1;
        getListData(0);
    }

    @Override
    public void onItemClick(View view, Object data) {
        // Rows are bound from SchoolHomeItemBean, so the data is cast back to it; the goods id
        // reaches the detail screen under the orderid key.
        SchoolHomeItemBean itemBean = (SchoolHomeItemBean) data;
        Intent intent = new Intent(this, DaPengGoodsDetailAct.class);
        intent.putExtra("orderid", itemBean.getId());
        // The browsing-history post that follows is started right after the detail screen and does
        // not hold it up.
        startActivity(intent);

        //增加浏览记录
        addBrowingHostory(itemBean.getId());
    }

    /**
     * Posts uid, goods id and shop id to the browsing-history endpoint; a failure is only logged
     * and every subscriber callback is empty, so nothing on screen changes either way.
     */
    private void addBrowingHostory(final String goodId) {
        Observable.just(ApiConfig.DAPENG_ORDER_BROWING_HISTORY)
                .observeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String url) {
                        String result = null;
                        try {
                            HashMap<String,String> map=new HashMap<>();
                            map.put("uid",preferenceConfig.getUid());
                            map.put("retailid",goodId);
                            map.put("shopid",DapengMarketActivity.shopId);
                            result = OkHttpClientManager.post(url,map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                    }
                    @Override
                    public void onNext(Object s) {

                    }
                });
    }


    @Override
    public void onAddCartClick(SchoolHomeItemBean schoolHomeItemBean) {
        // Called by the adapter's cart button with that row's goods.
        addCart(schoolHomeItemBean);
    }

    private void addCart(final SchoolHomeItemBean schoolHomeItemBean) {
        //异步加入购物车
        Observable.just("")
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the subscribing main thread, so the dialog appears before the io
                        // work starts.
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject result = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("num", "1");
                            params.put("shopid", DapengMarketActivity.shopId);
                            params.put("retailid",schoolHomeItemBean.getId());
                            String jsonString = OkHttpClientManager.post(ApiConfig.DAPENG_URL_SCHOOL_ADDTOCAR, params);
                            result = new JSONObject(jsonString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // The dialog is dismissed on every path, including after onNext has
                        // already dismissed it.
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
                            // On success the market screen's cart is reloaded through its static
                            // activity reference, if one is set; a null response or any other sta
                            // shows the failure toast.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                if (DapengMarketActivity.activity != null)
                                    DapengMarketActivity.activity.getCartList();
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
