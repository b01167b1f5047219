/*
 * Shows the market home list: a header row with banner image URLs, campus details and the first
 * notice, followed by one row per product sorted by its numeric dm, laid out in a 4-column grid.
 * On view creation any JSON cached in marketdata.data is handed to the handler after 500 ms, which
 * builds the list only if it is still empty. initData and pull-to-refresh call getGoodDatas, which
 * posts to the school home URL on an IO thread. On a "sta" of "1" it clears homeDatas, rebuilds it
 * through setDatas and rewrites the cache. A scroll listener and the refresh header's callbacks
 * fade, hide and show the title bar unless the client state is "2".
 */
package com.evdevan.makerspace.market.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.ScanQrCodeActivity;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.MarketSearchActivity;
import com.evdevan.makerspace.market.adapter.SchoolHomeAdapter;
import com.evdevan.makerspace.market.vo.MarketBean;
import com.evdevan.makerspace.market.vo.SchoolHomeListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeVo;
import com.evdevan.makerspace.market.vo.UrlVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.ReadAndWriteUtil;
import com.evdevan.makerspace.util.ScreenUtil;
import com.evdevan.makerspace.util.StatusBarCompat;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.widget.TwitterRefreshHeaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SchoolHomeFragment extends BaseFragment {

    /**
     * Holds the one instance that getInstance hands out, so every caller shares the same fragment
     * and its list.
     */
    private static SchoolHomeFragment homeFragment;
    private View ll_close;
    private SwipeToLoadLayout swipeToLoadLayout;
    private View home_title_bar_layout;
    private TwitterRefreshHeaderView swipe_refresh_header;
    private RecyclerView recyclerview;
    private ArrayList<MarketBean> homeDatas;
    private SchoolHomeAdapter schoolHomeAdapter;
    /**
     * Running sum of vertical scroll deltas; setDatas sets it back to 0 because the list is
     * rebuilt from the top.
     */
    private int distanceY;
    private TextView tv_search;
    private LinearLayout scanningLayout;
    private View scanning_layout;
    private View ff_home_layout;
    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static SchoolHomeFragment getInstance() {
        if (homeFragment == null)
            homeFragment = new SchoolHomeFragment();
        return homeFragment;
    }

    /**
     * The list is created here, before initView, so the adapter, setDatas and the handler all work
     * on this single list object.
     */
    public SchoolHomeFragment() {
        homeDatas = new ArrayList<>();

    }


    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.market_fragment_home, null);
    }

    @Override
    protected void initView(View view) {
        ff_home_layout=view.findViewById(R.id.ff_home_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.TRANSPARENT);
        }
        // Pushes the title layout down by the height Util.getWindowStateHeight reports, since the
        // status bar above it was made transparent.
        ff_home_layout.setPadding(0,Util.getWindowStateHeight(getContext()),0,0);
        scanning_layout=view.findViewById(R.id.scanning_layout);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        ll_close = view.findViewById(R.id.ll_close);
        tv_search.setHint("搜索您想要的商品");

        // Looks up the same id as scanning_layout, so both fields point to one view and its click
        // listener is simply set twice.
        scanningLayout= (LinearLayout) view.findViewById(R.id.scanning_layout);
        // Same view as ff_home_layout; the refresh header callbacks use this name to hide and show
        // it.
        home_title_bar_layout = view.findViewById(R.id.ff_home_layout);
        swipe_refresh_header = (TwitterRefreshHeaderView) view.findViewById(R.id.swipe_refresh_header);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerview = (RecyclerView) view.findViewById(R.id.swipe_target);
        recyclerview.setFocusableInTouchMode(false);
        recyclerview.requestFocus();
        schoolHomeAdapter = new SchoolHomeAdapter(getActivity(), homeDatas);
        recyclerview.setAdapter(schoolHomeAdapter);

        //先读缓存再刷新
        String homeData = (String) ReadAndWriteUtil.readFromFile(getActivity(), "marketdata.data");
        // With no cache file nothing is posted. The 500 ms delay gives the network request a head
        // start; handleMessage ignores the cache if that request has already filled homeDatas.
        if (homeData != null) {
            Message msg = Message.obtain();
            msg.obj = homeData;
            handler.sendMessageDelayed(msg, 500);
        }
    }

    @Override
    protected void initData() {
        getGoodDatas();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_close:
                getActivity().finish();
                break;
            case R.id.scanning_layout:
                Intent intent=new Intent(getActivity(), ScanQrCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_search:
                Intent searchIntent = new Intent(getActivity(), MarketSearchActivity.class);
                searchIntent.putExtra("data", "");
                getActivity().startActivity(searchIntent);
                break;

        }

    }

    @Override
    protected void initLisener() {
        ll_close.setOnClickListener(this);
        scanning_layout.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        scanningLayout.setOnClickListener(this);
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGoodDatas();
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            @SuppressLint("Range")
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With client state "2" the title bar is never faded, hidden or shown by scrolling
                // or refreshing.
                if (!"2".equals(preferenceConfig.getClientState())) {
                    distanceY += dy;
                    // Past 20 dp the bar gets the theme colour with alpha distanceY/100 dp. For
                    // example, 50 dp of scroll gives 0.5, and 100 dp gives full opacity. At or
                    // below 20 dp it is transparent at alpha 1, so crossing the threshold switches
                    // straight to alpha 0.2.
                    if (distanceY > ScreenUtil.dip2px(getActivity(), 20)) {
                        ff_home_layout.setBackgroundColor(getResources().getColor(R.color.theme_color));
                        ff_home_layout.setAlpha(distanceY * 1.0f / ScreenUtil.dip2px(getActivity(), 100));
                    } else {
                        ff_home_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        ff_home_layout.setAlpha(1f);
                    }
                }
            }
        });

        // Hides the title bar while the refresh header is being pulled, so the bar does not cover
        // it.
        swipe_refresh_header.addOnPrepareListener(new TwitterRefreshHeaderView.OnPrepareLisener() {
            @Override
            public void onPrepare() {
                if (!"2".equals(preferenceConfig.getClientState())) {
                    home_title_bar_layout.setVisibility(View.GONE);
                }
            }
        });
        // Shows the bar again once the header returns to its default state.
        swipe_refresh_header.setDefaultStausLisener(new TwitterRefreshHeaderView.OnDefaultStausLisener() {
            @Override
            public void onDefaultStausChange() {
                if (!"2".equals(preferenceConfig.getClientState())) {
                    home_title_bar_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Posts an empty form to the school home URL. Any network or parse failure is caught and turns
     * into a null result instead of an error, so onNext sees null. The map runs on the IO
     * scheduler and the subscriber runs on the main thread.
     */
    private void getGoodDatas() {
        Observable.just(ApiConfig.URL_SCHOOL_HOME).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    String request = OkHttpClientManager.post(s, map);
                    json = new JSONObject(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // The spinner is stopped on every path, success or failure, so a refresh never
                // stays stuck.
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    swipeToLoadLayout.setRefreshing(false);
                    // Only a non-null reply whose "sta" is "1" replaces the data. The list is
                    // cleared first because setDatas only appends. The reply is cached only after
                    // it has been shown without throwing.
                    if (json != null)
                        if ("1".equals(json.getString("sta"))) {
                            homeDatas.clear();
                            setDatas(json);
                            ReadAndWriteUtil.writeToFile(getActivity(), json.toString(), "marketdata.data");
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building throws partway, homeDatas may hold only some rows; this makes
                    // the adapter show whatever was added.
                    schoolHomeAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * 显示数据
     *
     * @param json
     */
    private void setDatas(JSONObject json) {
        // Gson supplies the banner list and product list. The campus and notice fields are read
        // straight from the raw JSON below.
        SchoolHomeVo homeVo= new Gson().fromJson(json.toString(),SchoolHomeVo.class);
       ArrayList<String> urlsLists=new ArrayList<>();
       ArrayList<UrlVo> indexAdPics=homeVo.getUrls();
       for (int i=0;i<indexAdPics.size();i++){
          urlsLists.add("http://"+indexAdPics.get(i).getContent());
      }
        MarketBean marketBean1=new MarketBean();
        marketBean1.setUrls(urlsLists);
        marketBean1.setType(0);

        // A missing campus key throws and skips every field after it, including the notice. The
        // header row is still added with whatever was set.
        try {
            marketBean1.setAbbreviation(json.getJSONObject("campus").getString("abbreviation"));
            marketBean1.setLogo(json.getJSONObject("campus").getString("logo"));
            marketBean1.setMainbusiness(json.getJSONObject("campus").getString("mainbusiness"));
            marketBean1.setTel2(json.getJSONObject("campus").getString("tel2"));
            JSONArray notices = json.getJSONArray("notices");
            if (notices.length()!=0) {
                // Only the first notice is kept; an empty notices array leaves the notice unset.
                marketBean1.setNotice(notices.getJSONObject(0).getString("content"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The header row, type 0, is always the first entry.
        homeDatas.add(marketBean1);

        // Products are sorted ascending by dm, then wrapped one per row as type 1.
        ArrayList<SchoolHomeListVo> qtsp=homeVo.getQtsp();
        listSort(qtsp);
       for (SchoolHomeListVo schoolHomeListVo:qtsp){
           MarketBean marketBean=new MarketBean();
           marketBean. setType(1);
           marketBean. setSchoolHomeListVo(schoolHomeListVo);
           homeDatas.add(marketBean);
       }

        // A new manager is built on each call. The span lookup makes item types 0 and 1 fill all 4
        // columns, and any other type takes one column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),4);
        recyclerview.setLayoutManager(mLayoutManager);
        // Resets the fade state to match a list shown from the top.
        distanceY = 0;
        if (!"2".equals(preferenceConfig.getClientState())) {
            ff_home_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            ff_home_layout.setAlpha(1f);
        }
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (schoolHomeAdapter.getItemViewType(position)) {
                    case 0:
                    case 1:
                        return 4;
                    default:
                        return 1;
                }
            }
        });
        // Attaching the adapter again makes the RecyclerView lay out the rebuilt list from
        // scratch.
        recyclerview.setAdapter(schoolHomeAdapter);
    }

    /**
     * Compares dm as integers, so "2" sorts before "10". A dm that is not a number throws
     * NumberFormatException, which ends setDatas before any product rows are added.
     */
    private void listSort(ArrayList<SchoolHomeListVo> loginListVos){
        Collections.sort(loginListVos, new Comparator<SchoolHomeListVo>() {
            @Override
            public int compare(SchoolHomeListVo schoolHomeListVo1,SchoolHomeListVo schoolHomeListVo2)
            {
                Integer idl=Integer.parseInt(schoolHomeListVo1.getDm());
                Integer idr=Integer.parseInt(schoolHomeListVo2.getDm());
                return idl.compareTo(idr);
            }
        });
    }

    /**
     * Receives the cached JSON string posted from initView and builds the list only if no server
     * reply has filled it yet. Parse errors are printed and ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String obj = (String) msg.obj;
                JSONObject json = new JSONObject(obj);
                if (homeDatas.isEmpty())
                    setDatas(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
