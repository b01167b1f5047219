/*
 * Shows a paged, pull-to-refresh list of school goods that can be re-sorted from a popup and added
 * to a cart. getListData is the single loader: it moves currentPage on the main thread, posts
 * page, sort, sorttype and the two intent filters on an IO thread, and merges the parsed response
 * into list, which the adapter displays. onTypeClick fills and opens the sort popup with a dim
 * overlay, onTitleItemClick turns the picked label into sort and sorttype and reloads from page 1,
 * and onDismiss hides the overlay. Item taps open the detail screen and log a browsing record, and
 * cart taps post a one-unit add.
 */
package com.evdevan.makerspace.market.activity;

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

public class SchoolGoodsListAct extends BaseActivity implements SelectTypeView.OnTypeClickCallBack, PopupWindow.OnDismissListener, SelectTypeView.OnTitleItemClickLisener, YfListInterface.OnItemClickListener, SchoolGoodsListAdapter.OnAddCartLisener {

    private SelectTypeView selectTypeView;
    private LinearLayout ll_value;
    /**
     * Sort direction sent to the server; onTitleItemClick sets "1" for 降序 labels and "0" for 升序
     * labels.
     */
    private String sort="1";
    /**
     * Sort field sent to the server: "4" for price, "2" for sales, "3" for comments, and "1" for
     * 综合 or 默认.
     */
    private String sorttype="1";
    /**
     * Page last requested; getListData sets it to 1 on refresh and increments it on load more,
     * before the request is sent.
     */
    private int currentPage=1;
    /**
     * Backing list handed to the adapter at construction and again after each successful load; a
     * refresh clears it and a load more appends to it.
     */
    private ArrayList<SchoolHomeItemBean> list=new ArrayList<>();
    /**
     * Filter sent as yjfl, taken from the "value" extra; it stays an empty string when the extra
     * is absent.
     */
    private String yjfl="";
    /**
     * Filter sent as jstj, taken from the "data" extra; it stays an empty string when the extra is
     * absent.
     */
    private String jstj="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_goods_list);
    }

    @Override
    protected void initIntent(){
        if(getIntent().hasExtra("data")){
            jstj=getIntent().getStringExtra("data");
        }
        if(getIntent().hasExtra("value")){
            yjfl=getIntent().getStringExtra("value");
        }
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("商品");
        LinearLayout ll_select_type= (LinearLayout) findViewById(R.id.ll_select_type);
        selectTypeView = new SelectTypeView(this, this);
        View selectTypeTitle = selectTypeView.getSelectTypeTitle(this, this);
        // Inserts the sort title bar at index 0, so it sits before any child views the layout
        // already holds in ll_select_type.
        ll_select_type.addView(selectTypeTitle,0);
        swipeToLoadLayout= (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        swipe_target= (YfListRecyclerView) findViewById(R.id.swipe_target);
        swipe_target.setHasFixedSize(true);
        swipe_target.setLayoutManager(new LinearLayoutManager(this));
        ll_value= (LinearLayout) findViewById(R.id.ll_value);
        listAdapter=new SchoolGoodsListAdapter(list);
        listAdapter.setOnAddCartLisener(this);
        swipe_target.setAdapter(listAdapter);
        // initData issues no request, so the first getListData(0) call on opening can only come
        // from the refresh listener registered in initLisener.
        swipeToLoadLayout.setRefreshing(true);
    }

    @Override
    protected void initData() {

    }

    private SwipeToLoadLayout swipeToLoadLayout;
    private YfListRecyclerView swipe_target;
    private SchoolGoodsListAdapter listAdapter;

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A ref of 0 reloads from page 1 and replaces the list.
                getListData(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A ref of 1 asks for the next page and appends it.
                getListData(1);
            }
        });
        listAdapter.setOnItemClickListener(this);
        // The overlay's clicks reach onClick, which closes the sort popup.
        ll_value.setOnClickListener(this);
    }


    /**
     * ref 0 reloads from page 1 and replaces the list, and ref 1 fetches the next page and appends
     * it; any other value leaves currentPage unchanged but still sends a request.
     */
    private void getListData(final int ref){
        Observable.just(ApiConfig.URL_SCHOOL_GOODS_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs at subscription on the calling thread, so the page changes before
                        // the IO-thread request reads currentPage.
                        if(ref==0){
                            currentPage=1;
                        }else if(ref==1){
                            currentPage++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        try {
                            Map<String,String> params=new HashMap<>();
                            params.put("page", String.valueOf(currentPage));
                            params.put("sort",sort);
                            params.put("sorttype", sorttype);
                            params.put("jstj",jstj);
                            params.put("yjfl",yjfl);
                            // Network or JSON failures are printed and turned into a null item, so
                            // the subscriber sees onNext(null) rather than onError.
                            JSONObject jsonObject=new JSONObject(OkHttpClientManager.post(s,params));
                            return jsonObject;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are cleared on every ending, because the same subscriber
                        // serves both refresh and load more.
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
                        try{
                            swipeToLoadLayout.setRefreshing(false);
                            swipeToLoadLayout.setLoadingMore(false);
                            // Example: on page 2, load more moves to page 3; if page 3 returns
                            // null or a sta other than "1", currentPage drops back to 2, so the
                            // next load more asks for page 3 again.
                            if(ref==1&&(json==null||!"1".equals(json.optString("sta")))){
                                currentPage--;
                            }
                            if(json!=null){
                                // Only a "sta" of "1" counts as success; any other response leaves
                                // the current list as it is, and a load-more steps the page back.
                                if("1".equals(json.getString("sta"))){
                                    Gson gson=new Gson();
                                    SchoolGoodsListVo listVo=gson.fromJson(json.toString(),SchoolGoodsListVo.class);
                                    if(ref==0){
                                        // Cleared only after a successful response, so a failed
                                        // refresh keeps the old rows on screen.
                                        list.clear();
                                    }
                                    list.addAll(listVo.getList());
                                    listAdapter.setData(list);
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.ll_value:
                // Tapping the dim overlay outside the popup closes the popup; onDismiss then hides
                // the overlay.
                selectTypeView.disDismissPopwindow();
                break;
        }
    }

    @Override
    public void onTypeClick(SelectTypeAdapter adapter, String category, String name) {
        // Each category gets three labels whose tag equals the category; the words 降序, 升序, 默认 and
        // 综合 in a label later decide sort and sorttype in onTitleItemClick.
        if("1".equals(category)){
            List<SelectTypeBean> temps = new ArrayList<>();
            temps.add(new SelectTypeBean("综合","1"));
            temps.add(new SelectTypeBean("价格降序", "1"));
            temps.add(new SelectTypeBean("价格升序","1"));
            adapter.setLists(temps,name);
        }else if("2".equals(category)){
            List<SelectTypeBean> temps = new ArrayList<>();
            temps.add(new SelectTypeBean("默认","2"));
            temps.add(new SelectTypeBean("销量降序", "2"));
            temps.add(new SelectTypeBean("销量升序","2"));
            adapter.setLists(temps,name);
        }else if("3".equals(category)){
            List<SelectTypeBean> temps = new ArrayList<>();
            temps.add(new SelectTypeBean("默认","3"));
            temps.add(new SelectTypeBean("评论降序", "3"));
            temps.add(new SelectTypeBean("评论升序","3"));
            adapter.setLists(temps,name);
        }
        ll_value.setBackgroundColor(ContextCompat.getColor(this,R.color.darkgrey));
        // An alpha of 100 out of 255 makes the overlay a translucent grey over the list.
        ll_value.getBackground().setAlpha(100);
        ll_value.setVisibility(View.VISIBLE);
        adapter.setName(name);
    }

    @Override
    public void onDismiss() {
        ll_value.setVisibility(View.GONE);
    }

    @Override
    public void onTitleItemClick(SelectTypeBean selectTypeBean) {
        // sort: "1" descending, "0" ascending
        if(selectTypeBean.getCategoryName().contains("降序")){
            sort="1";
        }else if(selectTypeBean.getCategoryName().contains("升序")){
            sort="0";
        }else if(selectTypeBean.getCategoryName().contains("默认")||selectTypeBean.getCategoryName().contains("综合")){
            // 默认 and 综合 reset both the direction and the sort field, to "1" and "1".
            sort="1";
        }

        // Example: 价格升序 matches 升序 above, giving sort "0", and matches 价格 here, giving sorttype
        // "4"; 默认 gives "1" for both.
        if(selectTypeBean.getCategoryName().contains("价格")){
            sorttype="4";
        }else if(selectTypeBean.getCategoryName().contains("销量")){
            sorttype="2";
        }else if(selectTypeBean.getCategoryName().contains("评论")){
            sorttype="3";
        }else if(selectTypeBean.getCategoryName().contains("综合")){
            sorttype="1";
        }else if(selectTypeBean.getCategoryName().contains("默认")){
            sorttype="1";
        }
        // getListData(0) also resets currentPage to 1, so the new sort always starts from the
        // first page and replaces the list.
        currentPage=1;
        getListData(0);
    }

    @Override
    public void onItemClick(View view, Object data) {
        SchoolHomeItemBean itemBean= (SchoolHomeItemBean) data;
        Intent intent=new Intent(this,GoodsDetailAct.class);
        // The goods id is passed to the detail screen under the key "orderid".
        intent.putExtra("orderid",itemBean.getId());
        startActivity(intent);
        // Logged after the detail screen is started; the outcome of the log call does not affect
        // navigation.
        addBrowingHostory(itemBean.getId());
    }

    /**
     * Posts the user id and goods id on an IO thread and ignores the reply; every subscriber
     * callback is empty, and failures inside map are printed and turned into a null item.
     */
    private void addBrowingHostory(final String goodId){
        Observable.just(ApiConfig.ORDER_BROWING_HISTORY)
                .observeOn(Schedulers.io())
                .map(new Func1<String,Object>() {
                    @Override
                    public Object call(String s) {
                        try{
                            HashMap<String,String> map=new HashMap<>();
                            map.put("uid",preferenceConfig.getUid());
                            map.put("retailid",goodId);
                            return OkHttpClientManager.post(s,map);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return null;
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

    @Override
    public void onAddCartClick(final SchoolHomeItemBean item) {
        // Each cart tap sends its own request, with no check for an add already in progress.
        addCart(item);
    }

    /**
     * Adds one unit of the item for the current user; the loading dialog opens at subscription and
     * is dismissed in onNext as well as in onCompleted or onError.
     */
    private void addCart(final SchoolHomeItemBean item){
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
                    public JSONObject call(String s) {
                        try{
                            HashMap<String,String> params=new HashMap<>();
                            params.put("uid",preferenceConfig.getUid());
                            // The quantity is fixed at one per tap.
                            params.put("num","1");
                            params.put("retailid",item.getId());
                            JSONObject jsonObject=new JSONObject(OkHttpClientManager.post(ApiConfig.URL_SCHOOL_ADDTOCAR,params));
                            return jsonObject;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return null;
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
                    public void onNext(JSONObject json) {
                        try{
                            dismissDialog();
                            if(json!=null && "1".equals(json.getString("sta"))){
                                // SchoolMainActivity's cart list is reloaded through its static
                                // reference only when that reference is set.
                                if (SchoolMainActivity.activity != null) {
                                    SchoolMainActivity.activity.getCartList();
                                }
                                showToast("添加购物车成功!");
                            }else{
                                // Any non-success response shows the server's "err" message to the
                                // user; a failed request shows a generic failure message.
                                showToast(json!=null ? json.getString("err") : "添加购物车失败!");
                            }
                        }catch (Exception e){
                            // A reply missing the sta or err key lands here, so no toast is shown
                            // for such replies.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
