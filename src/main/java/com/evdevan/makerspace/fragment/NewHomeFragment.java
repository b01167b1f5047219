/*
 * Builds the home screen, which switches between a buyer layout (client state "1") and a seller
 * layout (client state "2") stored in preferenceConfig. initView picks the layout from the stored
 * state, shows any cached buyer response from "newhome.data" at once, then requests fresh data.
 * pullCData and pullBData each set the stored state on success, update other screens through their
 * static fields, and swap the RecyclerView's layout manager and adapter. The "change_client"
 * broadcast, pull-to-refresh, scrolling and onActivityResult all branch on that stored state
 * rather than on a field, so it must be kept current. A location client passes the first accepted
 * location fix to the buyer adapter.
 */
package com.evdevan.makerspace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.ScanQrCodeActivity;
import com.evdevan.makerspace.activity.SearchActivity;
import com.evdevan.makerspace.activity.shop.fragment.MainMineFragment;
import com.evdevan.makerspace.adapter.BNewHomeAdapter;
import com.evdevan.makerspace.adapter.NewHomeAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.AnalLogin;
import com.evdevan.makerspace.rxhttp.http.HttpMethods;
import com.evdevan.makerspace.rxhttp.subscribers.ProgressSubscriber;
import com.evdevan.makerspace.rxhttp.subscribers.SubscriberOnNextErrorListener;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.util.ScreenUtil;
import com.evdevan.makerspace.util.StatusBarCompat;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.HomeBean;
import com.evdevan.makerspace.vo.InformationBean;
import com.evdevan.makerspace.vo.LoginListVo;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.makerspace.vo.RetailBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页界面
 */

public class NewHomeFragment extends BaseFragment {
    /**
     * Kept so setStausHeight can look up view_top after initView has returned.
     */
    private View rootView;
    /**
     * Floating header shown only in buyer mode. Its padding, background, alpha and visibility are
     * driven by initView, scrolling and the refresh header status.
     */
    private View ff_home_layout;
    private TextView tv_search;

    private View ll_titlebar;
    private LinearLayout ll_search;
    private LinearLayout scanningLayout;

    /**
     * Running sum of every dy received while not in seller mode. Nothing here resets it, including
     * when the adapter is replaced.
     */
    private int distanceY;
    private NewHomeAdapter newHomeAdapter;
    private BNewHomeAdapter bNewHomeAdapter;
    /**
     * Handed to NewHomeAdapter once in initView. pullCData clears it and setCHome appends to it,
     * so the same adapter instance shows the new rows.
     */
    private ArrayList<HomeBean> homeDatas = new ArrayList<HomeBean>();
    public SmartRefreshLayout swipeToLoadLayout;
    private RecyclerView recyclerview;
    private Gson gson = new Gson();
    public static NewHomeFragment fragment;
    private ClassicsHeader header;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // The static field points at the most recently inflated instance so other screens can
        // reach it. It is cleared in onDestroy if it still points at this instance.
        fragment = this;
        return inflater.inflate(R.layout.fragment_newhome, null);
    }

    private LocationClient locClient;
    /**
     * Registered in initView and unregistered in onDestroy. Values other than "1" and "2" are
     * ignored. The stored state changes only after the matching request succeeds, so a failed
     * request leaves the header visibility switched but the stored state unchanged.
     */
    BroadcastReceiver changeClientReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String client = intent.getStringExtra("client");
            if ("2".equals(client)) {
                setTitleVisible(View.VISIBLE);
                ff_home_layout.setVisibility(View.GONE);
                pullBData(2,"0");
            } else if ("1".equals(client)) {
                setTitleVisible(View.GONE);
                ff_home_layout.setVisibility(View.VISIBLE);
                pullCData("0");
            }
        }
    };

    //newInstance构造方法传入参数
    public static NewHomeFragment newInstance(String param1) {
        NewHomeFragment fragment = new NewHomeFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        rootView = view;
        setMiddleTitle(getString(R.string.app_name));
        header = (ClassicsHeader) view.findViewById(R.id.header);
        ff_home_layout = view.findViewById(R.id.ff_home_layout);
        // The status bar is made transparent on API 21 and later. The floating header is then
        // padded by the status bar height so its contents sit below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.TRANSPARENT);
        }
        ff_home_layout.setPadding(0, Util.getWindowStateHeight(getContext()), 0, 0);
        ll_titlebar = view.findViewById(R.id.ll_titlebar);
        // Must exist before startLocation runs, because the location listener writes into this
        // adapter.
        newHomeAdapter = new NewHomeAdapter(getActivity(), this, homeDatas);
        IntentFilter intentFilter = new IntentFilter("change_client");
        getActivity().registerReceiver(changeClientReceiver, intentFilter);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        scanningLayout = (LinearLayout) view.findViewById(R.id.scanning_layout);
        swipeToLoadLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerview = (RecyclerView) view.findViewById(R.id.swipe_target);
        startLocation();

        // If the stored state is neither "1" nor "2", no layout is chosen and no request is sent.
        String clientState = preferenceConfig.getClientState();
        if ("1".equals(clientState)) {
            setTitleVisible(View.GONE);
            ff_home_layout.setVisibility(View.VISIBLE);
            // Holds the last successful buyer response written by pullCData. A parse failure is
            // only logged, and the fresh request below still runs.
            String homeData = (String) ReadAndWriteUtil.readFromFile(getActivity(), "newhome.data");
            if (homeData!=null) {
                try {
                    setCHome(new JSONObject(homeData));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // In buyer mode the top spacer is collapsed because ff_home_layout's padding already
            // covers the status bar.
            setStausHeight(0);
            pullCData("1");
        } else if ("2".equals(clientState)) {
            setTitleVisible(View.VISIBLE);
            ff_home_layout.setVisibility(View.GONE);
            setStausHeight(Util.getWindowStateHeight(getContext()));
            pullBData(0,"1");
        }
    }

    /**
     * Replaces only the height of view_top's existing layout params. It needs rootView, so it must
     * not run before initView.
     */
    private void setStausHeight(int mheight) {
        RelativeLayout view_top = (RelativeLayout) rootView.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = mheight;
        view_top.setLayoutParams(params);
    }

    /**
     * 拉取卖家数据
     */
    public void pullBData(int ref,String changeClient) {
        // Sends the token and uid with the request. The ref and changeClient arguments are not
        // read in this method.
        HttpMethods.getInstance().pullBData(new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
            @Override
            public void onNext(Object o) {
                JSONObject json = null;
                try {
                    // The refresh spinner is stopped before parsing, so it ends even when parsing
                    // throws.
                    swipeToLoadLayout.finishRefresh();
                    json = new JSONObject(o.toString());
                    // Nothing below runs unless the response's sta field is "1". Any later
                    // JSONException, for example a missing "user" object, is only logged. Steps
                    // already done stay applied: the state is "2" and the other screens are
                    // switched, but the list keeps its previous adapter.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        preferenceConfig.setClientState("2");
                        if (NewOrdersFragment.fragment != null) {
                            NewOrdersFragment.fragment.setBHome();
                        }
                        if (MainMineFragment.fragment != null) {
                            // 切换按钮
                            MainMineFragment.fragment.changeClient();
                            MainMineFragment.fragment.tv_client.setText("切换到买家模式");
                        }
                        if (MainActivity.mainActivity != null) {
                            MainActivity.mainActivity.changeClient("2");
                        }
                        //shop
                        String state = json.getJSONObject("user").getString("state");
                        String grouptype = json.getJSONObject("user").getString("grouptype");
                        String ifmarket = json.getJSONObject("user").getString("ifmarket");
                        String shopid = json.getJSONObject("user").getString("shopid");
                        String identity = json.getJSONObject("user").getString("identity");
                        preferenceConfig.setShopId(shopid);
                        preferenceConfig.setMarket(ifmarket);
                        preferenceConfig.setGroupType(grouptype);
                        preferenceConfig.setState(state);
                        preferenceConfig.setIdentity(identity);
                        setTitleVisible(View.VISIBLE);
                        ff_home_layout.setVisibility(View.GONE);
                        setStausHeight(Util.getWindowStateHeight(getContext()));
                        // Only state "3" gives the adapter the businesstype and the whole
                        // response. Any other state passes "" and null.
                        if ("3".equals(state)) {
                            String businesstype = json.getJSONObject("user").getString("businesstype");
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerview.setLayoutManager(linearLayoutManager);
                            bNewHomeAdapter = new BNewHomeAdapter(getActivity(), NewHomeFragment.this, state, businesstype, json);
                            recyclerview.setAdapter(bNewHomeAdapter);
                        } else {
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerview.setLayoutManager(linearLayoutManager);
                            bNewHomeAdapter = new BNewHomeAdapter(getActivity(), NewHomeFragment.this, state, "", null);
                            recyclerview.setAdapter(bNewHomeAdapter);
                        }
                        // 设置别名
                        JPushInterface.setAlias(getActivity(), 100, "b_" + getUid());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object o) {
                // Stops the spinner on failure as well, so pull-to-refresh does not stay open.
                swipeToLoadLayout.finishRefresh();
                showToast(o.toString());
            }
        }, getActivity(), true), getTok(), getUid());
    }

    /**
     * The 2000 ms scan span makes the client deliver results repeatedly until the listener calls
     * stop. The address is requested because the listener passes getAddress().address to the
     * adapter.
     */
    private void startLocation() {
        locClient = new LocationClient(getActivity());
        locClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    // A result with location type 167 is ignored and polling continues. The first
                    // result of any other type goes to the buyer adapter and stops the client.
                    if (167 != bdLocation.getLocType()) {
                        newHomeAdapter.setLocation(bdLocation.getLongitude(), bdLocation.getLatitude(), bdLocation.getAddress().address);
                        locClient.stop();
                    }
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);

        option.setNeedDeviceDirect(true);
        locClient.setLocOption(option);
        locClient.start();
    }

    @Override
    protected void initData() {
    }


    /**
     * 点击事件处理
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Both actions are gated on login in the same way. Only the target activity differs.
        switch (view.getId()) {
            case R.id.scanning_layout://扫码
                // isLoggedOut() being true leads to the login screen. Scanning and searching happen
                // only when it is false.
                if (isLoggedOut()) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                } else {
                    //开启相机
                    Intent intent = new Intent(getActivity(),
                            ScanQrCodeActivity.class);
                    // Request code 2000. The result returns through onActivityResult, which
                    // forwards it to the adapter for the current mode.
                    startActivityForResult(intent, 2000);
                }
                break;
            case R.id.tv_search://搜索
                if (isLoggedOut()) {
                    Intent intent = new Intent(getActivity(), LoginAct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            SearchActivity.class);
                    // Starts the search with empty data, the "good" extra and a product-search
                    // hint.
                    intent.putExtra("data", "");
                    intent.putExtra("extra", "good");
                    intent.putExtra("hint", "搜索商品");
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes by the stored state, not by which adapters exist. After a mode switch, a result
        // therefore goes to the adapter of the new mode.
        if ("2".equals(preferenceConfig.getClientState())) {
            if (bNewHomeAdapter != null) {
                bNewHomeAdapter.onActivityResult(requestCode, resultCode, data);
            }
        } else if ("1".equals(preferenceConfig.getClientState())) {
            if (newHomeAdapter != null) {
                newHomeAdapter.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void initLisener() {
        tv_search.setOnClickListener(this);
        scanningLayout.setOnClickListener(this);
        // Fades in the themed header background once the scroll passes 20 dp. Alpha is distanceY
        // over 100 dp. For example, if dip2px gives 60 for 20 dp and 300 for 100 dp, a distanceY
        // of 150 shows the theme color at alpha 0.5.
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!"2".equals(preferenceConfig.getClientState())) {
                    distanceY += dy;
                    if (distanceY > ScreenUtil.dip2px(getActivity(), 20)) {
                        ff_home_layout.setBackgroundColor(getResources().getColor(R.color.theme_color));
                        ff_home_layout.setAlpha(distanceY * 1.0f / ScreenUtil.dip2px(getActivity(), 100));
                    } else {
                        ff_home_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        ff_home_layout.setAlpha(255f);
                    }
                }
            }
        });

        // Refreshes the list for whichever mode is stored. In seller mode it passes 2 and "1", the
        // same values a later broadcast switch does not use.
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if ("1".equals(preferenceConfig.getClientState())) {
                    pullCData("1");
                } else if ("2".equals(preferenceConfig.getClientState())) {
                    pullBData(2,"1");
                }
            }
        });

        // In buyer mode the floating header is hidden when a pull starts and shown again in the
        // default status. In seller mode it is already gone, so it is left alone.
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

    /**
     * 买家数据拉取
     */
    private void pullCData(String changeClient) {
        // Unlike pullBData, no token or uid is passed. On success the response is also cached to
        // "newhome.data" for the next initView.
        HttpMethods.getInstance().pullCData(new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
            @Override
            public void onNext(Object o) {
                JSONObject json = null;
                try {
                    swipeToLoadLayout.finishRefresh();
                    json = new JSONObject(o.toString());
                    if (json != null && "1".equals(json.getString("sta"))) {
                        preferenceConfig.setClientState("1");
                        if (NewOrdersFragment.fragment != null) {
                            NewOrdersFragment.fragment.setCHome();
                        }
                        if (MainActivity.mainActivity != null) {
                            MainActivity.mainActivity.changeClient("1");
                        }
                        // Must run before setCHome, because setCHome only appends. Without it,
                        // each refresh would duplicate every row.
                        homeDatas.clear();
                        if (MainMineFragment.fragment != null) {
                            MainMineFragment.fragment.tv_client.setText("切换到卖家模式");
                            MainMineFragment.fragment.changeClient();
                        }
                        setStausHeight(0);
                        if (NewOrdersFragment.fragment != null) {
                            NewOrdersFragment.fragment.setCHome();
                        }
                        setCHome(json);
                        setTitleVisible(View.GONE);
                        // Clears the seller alias that pullBData set, using the same sequence 100.
                        JPushInterface.deleteAlias(getActivity(), 100);
                        ReadAndWriteUtil.writeToFile(getActivity(),json.toString(),"newhome.data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object o) {
                swipeToLoadLayout.finishRefresh();
                showToast(o.toString());
            }
        }, getActivity(), true));
    }

    /**
     * Parses the response into home rows and attaches a 4-column grid. Each AnalLogin parser
     * receives json.toString() again. One HomeBean with view type 2 carries the news, middle
     * banners, retail list, both group-buy lists and the coordinates. For example, a response with
     * 3 micro shops yields 5 fixed rows plus 3 shop rows, 8 in all.
     */
    private void setCHome(JSONObject json) {
        //轮播图
        ArrayList<UrlVo> urlsLists = AnalLogin.getIndexAdPics(json.toString());
        HomeBean homeBean1 = new HomeBean(0);
        homeBean1.setIndexAdUrls(urlsLists);
        try {
            // A missing ifureego field is only logged. The banner row is still added.
            homeBean1.setIfureego(json.getString("ifureego"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HomeBean homeBean3 = new HomeBean(2);
        //资讯列表
        ArrayList<InformationBean> infomations = AnalLogin.getInfomation(json.toString());
        homeBean3.setInfomation(infomations);
        //中部资讯活动图
        ArrayList<UrlVo> urlsLists2 = AnalLogin.getIndexAdPics2(json.toString());
        homeBean3.setIndexAdUrls2(urlsLists2);
        //零售列表
        ArrayList<RetailBean> retailBeans = AnalLogin.getHomeRetails(json.toString());
        homeBean3.setHomeRetails(retailBeans);

        //经纬度
        try {
            // Each coordinate is parsed separately inside one try. If latitude fails, longitude
            // may already be set while latitude is not.
            homeBean3.setLongitude(Double.parseDouble(json.getString("longitude")));
            homeBean3.setLatitude(Double.parseDouble(json.getString("latitude")));
        } catch (Exception e) {
            e.printStackTrace();
        }


        HomeBean homeBean4 = new HomeBean(3);
        //获取全部的商品种类
        ArrayList<LoginListVo> homeTypeList = AnalLogin.getHomeTypes(json.toString());
        homeBean4.setHomeTypes(homeTypeList);

        HomeBean homeBean5 = new HomeBean(4);
        //底部轮播图
        ArrayList<UrlVo> urlsLists3 = AnalLogin.getIndexAdPics3(json.toString());
        ArrayList<String> bottomBanner = new ArrayList();
        for (int i = 0; i < urlsLists3.size(); i++) {
            bottomBanner.add("http://" + urlsLists3.get(i).getContent());
        }
        homeBean5.setIndexAdUrls3(bottomBanner);

        //商品团购
        ArrayList<GroupOrderBean> buyingsGoodsGroup = AnalLogin.getBuyingsGoodsGroup(json.toString());
        //服务团购
        ArrayList<GroupOrderBean> buyingsServiceGroup = AnalLogin.getBuyingsserviceGroup(json.toString());
        homeBean3.setBuyingsGoodsGroup(buyingsGoodsGroup);
        homeBean3.setBuyingsServiceGroup(buyingsServiceGroup);

        HomeBean homeBean7 = new HomeBean(6);
        //零售商品
        ArrayList<RetailBean> homeRetails = AnalLogin.getRetailx(json.toString());
        homeBean7.setRetailx(homeRetails);

        // The order of these adds sets the on-screen order: banner, categories, combined info row,
        // retail, bottom banner. It does not follow the view type numbers.
        homeDatas.add(homeBean1);
        homeDatas.add(homeBean4);
        homeDatas.add(homeBean3);
        homeDatas.add(homeBean7);
        homeDatas.add(homeBean5);

        //微店
        ArrayList<MicroShopBean> microShops = AnalLogin.getMicroShops(json.toString());
        // Adds one row of view type 7 for each micro shop, after the fixed rows.
        for (MicroShopBean microShop : microShops) {
            HomeBean tempHomeBean = new HomeBean(7);
            tempHomeBean.setMicroShopBean(microShop);
            homeDatas.add(tempHomeBean);
        }


        // A new grid manager is set on every call because seller mode replaces it with a
        // LinearLayoutManager.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerview.setLayoutManager(mLayoutManager);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 0-7 take the full row
                switch (newHomeAdapter.getItemViewType(position)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        return 4;
                    // Any other view type reported by the adapter takes one of the four columns,
                    // so four such items share a row.
                    default:
                        return 1;
                }
            }
        });
        // Re-attaches the same adapter instance, which also replaces a seller adapter if one is
        // set.
        recyclerview.setAdapter(newHomeAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment == this) {
            fragment = null;
        }
        // Stops polling if no accepted location arrived before the screen closed.
        if (locClient != null) {
            locClient.stop();
        }
        // Pairs with the registration in initView, which uses the same activity.
        getActivity().unregisterReceiver(changeClientReceiver);
    }

}
