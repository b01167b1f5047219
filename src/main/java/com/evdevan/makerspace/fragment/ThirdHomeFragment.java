/*
 * Shows one shop's home page as a four-column grid of three full-width blocks: the shop header
 * with its group-buy items, the ad pictures, and a product list that grows page by page. Setup
 * starts a pull-to-refresh and also fills the grid at once from the JSON last saved in a file
 * named after the shop id from the activity intent. getNewShopDetail sends each refresh or
 * load-more request. setThirdData rebuilds the three blocks from each successful response, which
 * is then saved back to that file. A scroll listener fades the top bar in, and a static field
 * keeps one shared instance for getInstance.
 */
package com.evdevan.makerspace.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.SearchActivity;
import com.evdevan.makerspace.adapter.NewShopDetailAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.rxhttp.http.HttpMethods;
import com.evdevan.makerspace.rxhttp.subscribers.ProgressSubscriber;
import com.evdevan.makerspace.rxhttp.subscribers.SubscriberOnNextErrorListener;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.util.ScreenUtil;
import com.evdevan.makerspace.util.StatusBarCompat;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.NewShopDetailBean;
import com.evdevan.makerspace.vo.ShopHeadDetailBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌主页
 */

public class ThirdHomeFragment extends BaseFragment {
    private View ll_close;
    private ClassicsHeader header;
    private SmartRefreshLayout swipeToLoadLayout;
    private RecyclerView swipe_target;
    private View ff_home_layout;
    private TextView tv_search;
    private RelativeLayout scanningLayout;
    /**
     * Adapter entries, cleared and rebuilt by every setThirdData call, so after a full parse they
     * are always the type 0, 1 and 2 blocks in that order.
     */
    private ArrayList<NewShopDetailBean> lists=new ArrayList<>();
    private NewShopDetailAdapter newShopDetailAdapter;
    /**
     * Page number sent with each request. A refresh sets it to 1. A load-more raises it before
     * sending and lowers it again if that request fails.
     */
    private int currentPage=1;
    private String microshopid;
    private String wstoreinfo;
    /**
     * Shared instance returned by getInstance and replaced by getInstance1.
     */
    private static ThirdHomeFragment thirdHomeFragment;
    public ShopHeadDetailBean shopHeadDetailBean;
    private Gson gson=new Gson();
    /**
     * Running total of vertical scroll in pixels, used to fade the top bar. It is reset to zero on
     * every resume.
     */
    private int distanceY;
    /**
     * Retail items from all loaded pages. The same list object is handed to each new type 2 block,
     * so load-more pages are appended to it.
     */
    private ArrayList<SchoolHomeItemBean> datalists1=new ArrayList<>();
    @Override
    protected View initContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_thirdhome, null);
        return view;
    }

    @Override
    protected void initIntent() {
        // The shop id is both a request parameter and part of the cache file name "thirdshop_"
        // plus the id.
        microshopid = getActivity().getIntent().getStringExtra("microshopid");
        wstoreinfo=getActivity().getIntent().getStringExtra("wstoreinfo");
    }

    @Override
    public void onResume() {
        super.onResume();
        distanceY = 0;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still holds this fragment, so a newer instance made by
        // getInstance1 is not dropped when an older one is destroyed.
        if (thirdHomeFragment == this) {
            thirdHomeFragment = null;
        }
    }

    @Override
    protected void initView(View view) {
        ll_close = view.findViewById(R.id.ll_close);
        header = view.findViewById(R.id.header);
        view.findViewById(R.id.iv_kefu).setVisibility(View.GONE);
        swipeToLoadLayout = view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setEnableAutoLoadMore(true);
        swipe_target = view.findViewById(R.id.swipe_target);
        swipe_target.setFocusableInTouchMode(false);
        swipe_target.requestFocus();
        ff_home_layout = view.findViewById(R.id.ff_home_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.TRANSPARENT);

        }
        // Pushes the top bar down by the height from Util.getWindowStateHeight, so it sits below
        // the status bar made transparent just above.
        ff_home_layout.setPadding(0, Util.getWindowStateHeight(getContext()), 0, 0);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        scanningLayout = (RelativeLayout) view.findViewById(R.id.scanning_layout);
        tv_search.setText("搜索本店商品或服务");
        // Four columns. The span lookup below lets the three block entries fill a whole row.
        final GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),4);
        swipe_target.setLayoutManager(gridLayoutManager);
        newShopDetailAdapter=new NewShopDetailAdapter(getActivity(),lists,wstoreinfo,microshopid);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override

            public int getSpanSize(int position) {

                // View types 0, 1 and 2 match the header, ad and retail blocks built in
                // setThirdData and span all four columns. Any other type takes one column, which
                // puts four items in a row.
                switch (newShopDetailAdapter.getItemViewType(position)) {

                    case 0:

                        return 4;

                    case 1:

                        return 4;

                    case 2:

                        return 4;




                    default:

                        return 1;

                }
            }
        });

        swipe_target.setAdapter(newShopDetailAdapter);
        // Triggers the refresh listener set in initLisener, which requests page 1 through
        // getNewShopDetail(0).
        swipeToLoadLayout.autoRefresh();;
        try {
            // Shows cached data while the request runs. If the file is missing or its JSON can't
            // be parsed, the exception is printed and the grid stays empty until the network
            // answers. Passing 0 treats the cache like a refresh and clears the retail list first.
            JSONObject retailsobj =new JSONObject((String) ReadAndWriteUtil.readFromFile(getActivity(),"thirdshop_"+ microshopid));
            if(retailsobj!=null){
                setThirdData(retailsobj,0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        ll_close.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        // Pull-to-refresh passes 0, which restarts at page 1. Load-more passes 1, which fetches
        // the next page.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getNewShopDetail(0);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getNewShopDetail(1);
            }
        });
        tv_search.setOnClickListener(this);
        scanningLayout.setOnClickListener(this);
        swipe_target.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @SuppressLint("Range")
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The top bar only fades when the client state is anything other than "2".
                if (!"2".equals(preferenceConfig.getClientState())) {
                    if (getActivity() != null) {
                        distanceY += dy;
                        // For example, on a screen where 1 dp is 3 px, the bar gets the theme
                        // colour once the scroll passes 60 px. Its alpha is the distance over 300
                        // px, so 150 px gives 0.5. At or below 60 px the bar is transparent.
                        if (distanceY > ScreenUtil.dip2px(getActivity(), 20)) {
                            ff_home_layout.setBackgroundColor(getResources().getColor(R.color.theme_color));
                            ff_home_layout.setAlpha((distanceY * 1.0f) / ScreenUtil.dip2px(getActivity(), 100));
                        } else {
                            ff_home_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            ff_home_layout.setAlpha(255);
                        }



                    }
                }

            }
        });


        // Hides the top bar while the header is being pulled and shows it again when the header
        // returns to its default state. Both are skipped for client state "2".
        header.setOnStatusLisener(new ClassicsHeader.OnStatusLisener() {
            @Override
            public void onDefaultStatus() {
                if (!"2".equals(preferenceConfig.getClientState())) {
                    ff_home_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartPullStatus() {

                if (!"2".equals(preferenceConfig.getClientState())) {
                    ff_home_layout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // ll_close finishes the activity. tv_search opens SearchActivity with an empty query,
        // "good" as the extra, and the same hint text as the search box.
        switch (view.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.ll_close:
                getActivity().finish();
                break;
            case R.id.tv_search:
                Intent intent=new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("data", "");
                intent.putExtra("extra", "good");
                intent.putExtra("hint","搜索本店商品或服务");
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * ref 0 means pull-to-refresh and resets to page 1. ref 1 means load-more and advances the
     * page before the request, so the incremented number is the one sent, and steps it back when
     * the request fails. Any other value resends the current page.
     */
    private void getNewShopDetail(final int ref) {
        // For example, with currentPage at 3, a load-more sends "4". If that request fails or
        // returns a bad response, currentPage goes back to 3.
        if (ref == 0) {
            currentPage = 1;
        } else if (ref == 1) {
            currentPage += 1;
        }

        HttpMethods.getInstance().getNewShopDetail(new ProgressSubscriber(new SubscriberOnNextErrorListener() {
            @Override
            public void onNext(Object o) {
                try {
                    JSONObject retailsobj=new JSONObject(o.toString());

                    // Both indicators are stopped whatever type of request this was, so the one
                    // that started it always finishes.
                    swipeToLoadLayout.finishLoadMore();
                    swipeToLoadLayout.finishRefresh();
                    // Only a response whose "sta" is "1" is shown and cached. Any other status
                    // shows the "err" text, and a load-more gives back its page.
                    if(retailsobj!=null&&"1".equals(retailsobj.getString("sta"))){
                        setThirdData(retailsobj,ref);
                        ReadAndWriteUtil.writeToFile(getActivity(),retailsobj.toString(),
                                "thirdshop_"+ microshopid);
                    }else{
                        showToast(retailsobj.getString("err"));
                        if (ref == 1) {
                            currentPage -= 1;
                        }
                    }
                }catch (Exception e){
                    // A parse failure, including a missing "sta", "err" or required field, shows
                    // no message but still lowers the page after a load-more.
                    e.printStackTrace();
                    if (ref == 1) {
                        currentPage -= 1;
                    }
                }

            }

            @Override
            public void onError(Object o) {
                swipeToLoadLayout.finishLoadMore();
                swipeToLoadLayout.finishRefresh();
                if (ref == 1) {
                    currentPage -= 1;
                }
                showToast(o.toString());
            }
        },getActivity(),false),String.valueOf(currentPage),microshopid);
    }

    private void setThirdData(JSONObject retailsobj,int ref) throws JSONException {
        // The whole list is rebuilt every time, so the block order never depends on earlier calls.
        lists.clear();
        // The "wstore" object is required. If it is missing, a JSONException goes to the caller,
        // which catches it.
        shopHeadDetailBean=gson.fromJson(retailsobj.getJSONObject("wstore").toString(),ShopHeadDetailBean.class);
        // "notices" is optional. If reading it fails, the error is printed and the header is kept
        // without notices.
        try {
            shopHeadDetailBean.setNotices(retailsobj.getString("notices"));
        }catch (Exception e){
            e.printStackTrace();
        }

        NewShopDetailBean newShopDetailBean=new NewShopDetailBean();
        newShopDetailBean.setShopHeadDetailBean(shopHeadDetailBean);
        newShopDetailBean.setType(0);
        // "buying" and all nine string fields of each of its entries are required. getString
        // throws if any is missing, and that aborts the whole rebuild.
        JSONArray arr=retailsobj.getJSONArray("buying");
        ArrayList<GroupOrderBean> temps=new ArrayList<>();
        for(int i=0;i<arr.length();i++){
            GroupOrderBean groupOrderBean=new GroupOrderBean();
            groupOrderBean.setId(arr.getJSONObject(i).getString("id"));
            groupOrderBean.setGroupname(arr.getJSONObject(i).getString("groupname"));
            groupOrderBean.setGroupprice(arr.getJSONObject(i).getString("groupprice"));
            groupOrderBean.setImage(arr.getJSONObject(i).getString("image"));
            groupOrderBean.setPersonnum(arr.getJSONObject(i).getString("personnum"));
            groupOrderBean.setRetailprice(arr.getJSONObject(i).getString("retailprice"));
            groupOrderBean.setAssessment(arr.getJSONObject(i).getString("assessment"));
            groupOrderBean.setGroupdetails(arr.getJSONObject(i).getString("groupdetails"));
            groupOrderBean.setVipprice(arr.getJSONObject(i).getString("vipprice"));
            temps.add(groupOrderBean);
        }
        newShopDetailBean.setTopNewServices(temps);
        lists.add(newShopDetailBean);
        /*
         * 轮播图
         * */
        ArrayList<UrlVo> temp=AnalLogin.getNewShopAdPics(retailsobj.toString());
        NewShopDetailBean newShopDetailBean1=new NewShopDetailBean();
        newShopDetailBean1.setType(1);
        newShopDetailBean1.setNewShopAdPics(temp);
        lists.add(newShopDetailBean1);


        /*
         * 全部产品
         * */

        Type mType = new TypeToken<List<SchoolHomeItemBean>>() {
        }.getType();
        ArrayList<SchoolHomeItemBean> datas = gson.fromJson(retailsobj.getJSONArray("retails").toString(), mType);
        // Only a refresh or a cache load clears earlier pages. For example, two pages of 10 items
        // after a refresh leave 20 in the list.
        if(ref==0){
            datalists1.clear();
        }
        NewShopDetailBean newShopDetailBean2=new NewShopDetailBean();
        newShopDetailBean2.setType(2);
        // The list is attached before the new items are added. Because it is the same object, the
        // block still sees them.
        newShopDetailBean2.setRetails(datalists1);
        datalists1.addAll(datas);
        lists.add(newShopDetailBean2);
        // Hands the rebuilt three-block list to the adapter.
        newShopDetailAdapter.setLists(lists);

    }

    /**
     * Creates the shared instance only when none is held, so later calls return the same fragment.
     */
    public static ThirdHomeFragment getInstance(){
        if (thirdHomeFragment==null){
            thirdHomeFragment=new ThirdHomeFragment();
        }
        return thirdHomeFragment;
    }
    /**
     * Always creates a new fragment and makes it the shared instance that getInstance then
     * returns.
     */
    public static ThirdHomeFragment getInstance1(){
        thirdHomeFragment=new ThirdHomeFragment();
        return thirdHomeFragment;
    }
}
