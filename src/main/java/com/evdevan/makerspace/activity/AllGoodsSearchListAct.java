/*
 * Shows a pull-to-refresh list of goods fetched from a search endpoint, filtered by two optional
 * intent extras and ordered by choices made in a SelectTypeView dropdown. getListData posts the
 * current page and sort settings on an IO thread, turns four JSON arrays from the reply into
 * SearchBean rows in one shared list, sorts them by their sales field (or by price for a price
 * ordering, descending when a descending price or sales option is chosen) and hands them to the
 * adapter on the main thread. Choosing a dropdown entry updates sort and sorttype and reloads from
 * page 1. Tapping a row opens a detail screen picked by the row's mold string, and for two molds
 * also posts a browsing-history record in the background.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.welnodor.selecttype.SelectTypeAdapter;
import com.welnodor.selecttype.SelectTypeBean;
import com.welnodor.selecttype.SelectTypeView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.AllGoodsListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.GoodsDetailAct;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.SearchBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * Listens to the dropdown (type click, item click, popup dismiss), to list row clicks and, through
 * BaseActivity's onClick, to taps on the dimming overlay.
 */
public class AllGoodsSearchListAct extends BaseActivity implements SelectTypeView.OnTypeClickCallBack, PopupWindow.OnDismissListener,
        SelectTypeView.OnTitleItemClickLisener,
        YfListInterface.OnItemClickListener {


    private SmartRefreshLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private SelectTypeView selectTypeView;

    /**
     * Sort direction sent to the server: "1" for descending or default, "0" for ascending, as set
     * in onTitleItemClick.
     */
    private String sort = "1";
    /**
     * Sort key sent to the server: "1" for the overall or default order, "2" for sales, "3" for
     * comments, "4" for price.
     */
    private String sorttype = "1";

    /**
     * Page number sent with each request; every caller in this class passes ref 0, which resets it
     * to 1.
     */
    private int currentPage = 1;

    /**
     * Overlay shown behind the open dropdown; tapping it closes the popup, and onDismiss hides it
     * again.
     */
    private LinearLayout ll_value;


    /**
     * Backing list shared with the adapter; a ref 0 load clears it before the new rows are added.
     */
    private ArrayList<SearchBean> list = new ArrayList<>();

    private AllGoodsListAdapter listAdapter;

    /**
     * Filled from the "value" extra and sent under the "ejfl" key; stays empty when the extra is
     * absent.
     */
    private String yjfl = "";
    /**
     * Filled from the "data" extra; sent as the "jstj" parameter and also used as the screen
     * title.
     */
    private String jstj = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_search_list);
    }

    @Override
    protected void initIntent() {
        // Both extras are optional, so the fields keep their empty defaults when the screen is
        // opened without them.
        if (getIntent().hasExtra("data")) {
            jstj = getIntent().getStringExtra("data");
        }
        if (getIntent().hasExtra("value")) {
            yjfl = getIntent().getStringExtra("value");
        }
    }

    @Override
    protected void initView() {
        setBackEnable();
        // Falls back to the fixed "商品" title when no "data" extra was supplied.
        if (!TextUtils.isEmpty(jstj)) {
            setMiddleTitle(jstj);
        } else {
            setMiddleTitle("商品");
        }


        LinearLayout ll_select_type = (LinearLayout) findViewById(R.id.ll_select_type);
        selectTypeView = new SelectTypeView(this, this);
        // The same activity serves as both callbacks for the dropdown's title row, so type clicks
        // and item picks come back to onTypeClick and onTitleItemClick.
        View selectTypeTitle = selectTypeView.getSelectTypeTitle(this, this);


        // Index 0 puts the dropdown title row before any child views already in the container.
        ll_select_type.addView(selectTypeTitle, 0);


        swipeToLoadLayout = (SmartRefreshLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target = (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));

        ll_value = (LinearLayout) findViewById(R.id.ll_value);

        listAdapter = new AllGoodsListAdapter(list, this);
        swipe_target.setAdapter(listAdapter);

        // Starts the first load through the refresh listener, so the initial data arrives through
        // the same path as a manual pull.
        swipeToLoadLayout.autoRefresh();

    }

    @Override
    protected void initData() {


    }


    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull always reloads from the first page and replaces the list contents.
                getListData(0);
            }
        });
        listAdapter.setOnItemClickListener(this);
        ll_value.setOnClickListener(this);
    }

    /**
     * ref selects the paging mode: 0 resets to page 1 and clears the list on success, 1 advances
     * one page and appends. The request runs on Schedulers.io and the reply is handled on the main
     * thread; an empty or failed reply leaves the list as it was.
     */
    private void getListData(int ref) {
        Observable.just(ApiConfig.ALL_GOODS_SEARCH_LIST).
                doOnSubscribe(new Action0() {
                    @Override
                    public void call() {


                        // Runs when the chain is subscribed, before the request, so the map step
                        // below reads the updated page number.
                        if (ref == 0) {
                            currentPage = 1;
                        } else if (ref == 1) {
                            currentPage += 1;
                        }

                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {

                    @Override
                    public JSONObject call(String s) {
                        // Stays null if the post or JSON parsing throws; onNext then sees null and
                        // skips the update.
                        JSONObject object = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("page", String.valueOf(currentPage));
                            params.put("sort", sort);
                            params.put("sorttype", sorttype);
                            params.put("jstj", jstj);
                            // The yjfl field is sent under the key "ejfl".
                            params.put("ejfl", yjfl);
                            // Blocking post; this is safe only because the map step runs on the IO
                            // scheduler chosen just before it.
                            object = new JSONObject(OkHttpClientManager.post(s, params));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Stops the refresh spinner on both completion and error so it never stays
                        // spinning after a failed request.
                        swipeToLoadLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            int j;
                            // Stops the spinner here as well, so it is dismissed as soon as data
                            // arrives, before parsing.
                            swipeToLoadLayout.finishRefresh();
                            // Only a reply whose "sta" is "1" changes the list; any other value
                            // leaves the current rows on screen.
                            if (json != null && "1".equals(json.getString("sta"))) {

                                // A reload (ref 0) drops the old rows first; otherwise new rows
                                // are added after the existing ones.
                                if (ref == 0) {
                                    list.clear();
                                }
                                // The "list", "dplist" and "otherlist" arrays share one field
                                // layout, and all are needed: getJSONArray throws when a key is
                                // missing, which jumps to the catch below, where the adapter is
                                // still handed the list.
                                for (j = 0; j < json.getJSONArray("list").length(); j++) {
                                    JSONObject obj = json.getJSONArray("list").getJSONObject(j);
                                    SearchBean searchBean = new SearchBean();
                                    searchBean.setGoodName(obj.getString("spmc"));
                                    searchBean.setGoodPrice(obj.getString("price"));
                                    searchBean.setGoodPic(obj.getString("sptp"));
                                    searchBean.setMold(obj.getString("mold"));
                                    searchBean.setId(obj.getString("id"));
                                    searchBean.setShopId(obj.getString("shopid"));
                                    searchBean.setGoodXl(obj.getString("spxl"));
                                    searchBean.setAbbreviation(obj.getString("abbreviation"));
                                    searchBean.setMoldtype(obj.getString("moldtype"));
                                    searchBean.setVipprice(obj.getString("vipprice"));
                                    list.add(searchBean);
                                }


                                for (j = 0; j < json.getJSONArray("dplist").length(); j++) {
                                    JSONObject obj = json.getJSONArray("dplist").getJSONObject(j);
                                    SearchBean searchBean = new SearchBean();
                                    searchBean.setGoodName(obj.getString("spmc"));
                                    searchBean.setGoodPrice(obj.getString("price"));
                                    searchBean.setGoodPic(obj.getString("sptp"));
                                    searchBean.setMold(obj.getString("mold"));
                                    searchBean.setId(obj.getString("id"));
                                    searchBean.setShopId(obj.getString("shopid"));
                                    searchBean.setGoodXl(obj.getString("spxl"));
                                    searchBean.setAbbreviation(obj.getString("abbreviation"));
                                    searchBean.setMoldtype(obj.getString("moldtype"));
                                    searchBean.setVipprice(obj.getString("vipprice"));
                                    list.add(searchBean);
                                }

                                for (j = 0; j < json.getJSONArray("otherlist").length(); j++) {
                                    JSONObject obj = json.getJSONArray("otherlist").getJSONObject(j);
                                    SearchBean searchBean = new SearchBean();
                                    searchBean.setGoodName(obj.getString("spmc"));
                                    searchBean.setGoodPrice(obj.getString("price"));
                                    searchBean.setGoodPic(obj.getString("sptp"));
                                    searchBean.setMold(obj.getString("mold"));
                                    searchBean.setId(obj.getString("id"));
                                    searchBean.setShopId(obj.getString("shopid"));
                                    searchBean.setGoodXl(obj.getString("spxl"));
                                    searchBean.setAbbreviation(obj.getString("abbreviation"));
                                    searchBean.setMoldtype(obj.getString("moldtype"));
                                    searchBean.setVipprice(obj.getString("vipprice"));
                                    list.add(searchBean);
                                }

                                // Group-buy entries use other field names (groupname, groupprice,
                                // image, salesnum) and carry no shopid, so their shopId stays at
                                // the SearchBean default.
                                for (j = 0; j < json.getJSONArray("grouplist").length(); j++) {
                                    JSONObject obj = json.getJSONArray("grouplist").getJSONObject(j);
                                    SearchBean searchBean = new SearchBean();
                                    searchBean.setGoodName(obj.getString("groupname"));
                                    searchBean.setGoodPrice(obj.getString("groupprice"));
                                    searchBean.setGoodPic(obj.getString("image"));
                                    searchBean.setMold(obj.getString("mold"));
                                    searchBean.setId(obj.getString("id"));
                                    searchBean.setGoodXl(obj.getString("salesnum"));
                                    searchBean.setAbbreviation(obj.getString("abbreviation"));
                                    searchBean.setMoldtype(obj.getString("moldtype"));
                                    searchBean.setVipprice(obj.getString("vipprice"));
                                    list.add(searchBean);
                                }

                                // The merged rows are sorted again on the device, by price when
                                // sorttype is "4" and otherwise by their sales field, so the final
                                // on-screen order comes from this comparator.
                                Collections.sort(list, new Comparator<SearchBean>() {
                                    @Override
                                    public int compare(SearchBean lhs, SearchBean rhs) {
                                        // parseInt throws on an empty or non-numeric value; the
                                        // exception ends onNext at the catch, which still hands
                                        // the rows already added to the adapter.
                                        Integer id1 = Integer.parseInt(lhs.getGoodXl());//此处为要比较的数
                                        Integer id2 = Integer.parseInt(rhs.getGoodXl());
                                        int result = "4".equals(sorttype)
                                                ? Double.compare(Double.parseDouble(lhs.getGoodPrice()), Double.parseDouble(rhs.getGoodPrice()))
                                                : id1.compareTo(id2);
                                        // Ascending by default: rows with sales "3", "10" and "0"
                                        // end up in the order 0, 3, 10. A descending price or
                                        // sales choice reverses the order.
                                        boolean descending = "1".equals(sort) && ("2".equals(sorttype) || "4".equals(sorttype));
                                        return descending ? -result : result;
                                    }
                                });
                                // The same list instance the adapter was built with is passed
                                // back, so the adapter redraws from the rows just loaded.
                                listAdapter.setData(list);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listAdapter.setData(list);
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_value:
                // The overlay fills the area behind the popup, so a tap outside the options closes
                // the dropdown.
                selectTypeView.disDismissPopwindow();
                break;
        }
    }

    @Override
    public void onTypeClick(SelectTypeAdapter selectTypeAdapter, String type, String name) {
        // Fills the popup with three options for the tapped column: "1" is price, "2" is sales and
        // "3" is comments. Each option's second value repeats the column type.
        if ("1".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<>();
            temps.add(new SelectTypeBean("综合", "1"));
            temps.add(new SelectTypeBean("价格降序", "1"));
            temps.add(new SelectTypeBean("价格升序", "1"));
            selectTypeAdapter.setLists(temps, name);
        } else if ("2".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<>();
            temps.add(new SelectTypeBean("默认", "2"));
            temps.add(new SelectTypeBean("销量降序", "2"));
            temps.add(new SelectTypeBean("销量升序", "2"));
            selectTypeAdapter.setLists(temps, name);
        } else if ("3".equals(type)) {
            List<SelectTypeBean> temps = new ArrayList<>();
            temps.add(new SelectTypeBean("默认", "3"));
            temps.add(new SelectTypeBean("评论降序", "3"));
            temps.add(new SelectTypeBean("评论升序", "3"));
            selectTypeAdapter.setLists(temps, name);
        }


        // Dims the content behind the popup using darkgrey at alpha 100 of 255.
        ll_value.setBackgroundColor(ContextCompat.getColor(AllGoodsSearchListAct.this, R.color.darkgrey));
        ll_value.getBackground().setAlpha(100);

        ll_value.setVisibility(View.VISIBLE);
        selectTypeAdapter.setName(name);
    }


    @Override
    public void onDismiss() {
        // Removes the dim overlay whenever the popup closes, however it was closed.
        ll_value.setVisibility(View.GONE);
    }

    @Override
    public void onTitleItemClick(SelectTypeBean selectTypeBean) {

        // The option label sets both parameters. Direction is read from "降序" (descending) or "升序"
        // (ascending), with "默认" (default) and "综合" treated as descending.
        if (selectTypeBean.getCategoryName().contains("降序")) {
            sort = "1";
        } else if (selectTypeBean.getCategoryName().contains("升序")) {
            sort = "0";
        } else if (selectTypeBean.getCategoryName().contains("默认") || selectTypeBean.getCategoryName().contains("综合")) {
            sort = "1";
        }

        // Key is read from the label. For example, "销量升序" gives sort "0" and sorttype "2", and
        // "价格降序" gives sort "1" and sorttype "4". "综合" sets sort "1" and sorttype "1".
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

        // Any new ordering restarts from page 1 and replaces the list.
        currentPage = 1;
        getListData(0);

    }

    @Override
    public void onItemClick(View view, Object o) {

        SearchBean itemBean = (SearchBean) o;
        Intent intent = null;
        // Each mold string maps to its own detail screen. The first two molds also record a static
        // shop id on their market activity and post a browsing-history entry before the screen
        // opens.
        if ("劝宝超市".equals(itemBean.getMold())) {
            intent = new Intent(this, DaPengGoodsDetailAct.class);
            // Static field, so the shop id set here is what the market screens see until it is set
            // again.
            DapengMarketActivity.shopId = itemBean.getShopId();
            intent.putExtra("fromhome", "fromhome");
            addBrowingHostory(ApiConfig.DAPENG_ORDER_BROWING_HISTORY, itemBean.getId(), itemBean.getShopId());
        } else if ("校园超市".equals(itemBean.getMold())) {
            intent = new Intent(this, GoodsDetailAct.class);
            SchoolMainActivity.shopId = itemBean.getShopId();
            intent.putExtra("fromhome", "fromhome");
            addBrowingHostory(ApiConfig.ORDER_BROWING_HISTORY, itemBean.getId(), itemBean.getShopId());
        } else if ("第三方便利店".equals(itemBean.getMold())) {
            intent = new Intent(this, ThirdGoodsDetailAct.class);
            intent.putExtra("fromhome", "fromhome");
        } else if ("团购".equals(itemBean.getMold())) {
            intent = new Intent(this, GroupDetailActivity.class);
        }
        // Rows whose mold matches none of the four strings do nothing when tapped.
        if (intent == null) {
            return;
        }
        // Every detail screen receives the shop id and the item id, which is sent under the
        // "orderid" key.
        intent.putExtra("shopid", itemBean.getShopId());
        intent.putExtra("orderid", itemBean.getId());
        startActivity(intent);

    }

    /**
     * 添加商品浏览历史
     */
    private void addBrowingHostory(final String url, final String goodId, final String shopId) {
        // Posts uid, goods id and shop id to the given endpoint on an IO thread without waiting.
        // The subscriber ignores the reply and any error, so a failed post does not change the
        // screen.
        Observable.just(url)
                .observeOn(Schedulers.io())
                .map(new Func1<String, Object>() {
                    @Override
                    public Object call(String s) {
                        Object object = null;
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            // uid comes from preferenceConfig in BaseActivity.
                            map.put("uid", preferenceConfig.getUid());
                            map.put("retailid", goodId);
                            map.put("shopid", shopId);
                            object = OkHttpClientManager.post(s, map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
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
                    public void onNext(Object o) {

                    }
                });
    }

}
