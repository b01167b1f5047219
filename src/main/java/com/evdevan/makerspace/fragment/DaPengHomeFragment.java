/*
 * Shows a shop's home page as a grid list that is filled from a cached JSON reply first and then
 * from the network. On creation the last saved reply is read from a local file and replayed
 * through the handler. The shop id is then posted to the home endpoint on an IO thread, and the
 * list is rebuilt on the main thread when the reply's "sta" is "1". setDatas saves each reply it
 * draws, and turns it into one header item followed by the sorted "qtsp" entries in homeDatas, the
 * list given to the adapter. Pull-to-refresh repeats the request, while scrolling and the refresh
 * header change the title bar unless the client state is "2".
 */
package com.evdevan.makerspace.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import com.evdevan.makerspace.activity.DaPengMarketSearchActivity;
import com.evdevan.makerspace.activity.ScanQrCodeActivity;
import com.evdevan.makerspace.adapter.DaPengSchoolHomeAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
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

public class DaPengHomeFragment extends BaseFragment {

    private RecyclerView recyclerview;
    private String shopid;
    /**
     * Items the grid draws: index 0 is the type 0 header, and every later entry is a type 1 item.
     * It is cleared only just before a successful network reply is drawn.
     */
    private ArrayList<MarketBean> homeDatas = new ArrayList<MarketBean>();
    private DaPengSchoolHomeAdapter schoolHomeAdapter;
    private LinearLayout scanningLayout;
    private TextView tv_search;
    private View ll_close;
    private View scanning_layout;
    private SwipeToLoadLayout swipeToLoadLayout;
    private TwitterRefreshHeaderView swipe_refresh_header;
    private View ff_home_layout;
    private View home_title_bar_layout;
    /**
     * Sum of every vertical scroll delta since the view was built; it sets how far the title bar
     * has faded in.
     */
    private int distanceY;

    /**
     * The shop id is stored under the key "agrs1", and initData reads it back from there, so the
     * fragment must be built through this factory.
     */
    public static DaPengHomeFragment getInstance(String shopId) {
        DaPengHomeFragment homeFragment = new DaPengHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("agrs1", shopId);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }


    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.market_fragment_home, null);
    }

    @Override
    protected void initView(View view) {
        ff_home_layout = view
                .findViewById(R.id.ff_home_layout);

        // On Lollipop and later the status bar is made transparent, and the layout is padded down
        // by the value Util.getWindowStateHeight returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.TRANSPARENT);
        }
        ff_home_layout.setPadding(0, Util.getWindowStateHeight(getContext()), 0, 0);

        scanning_layout = view.findViewById(R.id.scanning_layout);
        ll_close = view.findViewById(R.id.ll_close);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setHint("搜索您想要的商品");
        scanningLayout = (LinearLayout) view.findViewById(R.id.scanning_layout);

        // This is the same view as ff_home_layout, so the refresh header callbacks hide and show
        // the very bar that the scroll listener fades.
        home_title_bar_layout = view.findViewById(R.id.ff_home_layout);

        swipe_refresh_header = (TwitterRefreshHeaderView) view.findViewById(R.id.swipe_refresh_header);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerview = (RecyclerView) view.findViewById(R. id.swipe_target);

        // The adapter is attached while homeDatas is still empty; the layout manager is only set
        // later, in setDatas.
        schoolHomeAdapter = new DaPengSchoolHomeAdapter(getActivity(), homeDatas);
        recyclerview.setAdapter(schoolHomeAdapter);
        // The cached reply is posted with a 500 ms delay. The handler draws it only if homeDatas
        // is still empty, so a network reply that is drawn first wins over the cache. Both paths
        // run on the main thread, so they never interleave.
        String homeData = (String) ReadAndWriteUtil.readFromFile(getActivity(), "dapengmarketdata.data");
        if (homeData != null) {
            if (homeData != null) {
                Message msg = Message.obtain();
                msg.obj = homeData;
                handler.sendMessageDelayed(msg, 500);
            }

        }

    }

    /**
     * Any parse or rendering failure of the cached text is printed and ignored, so a damaged cache
     * file leaves the list as it was. The cached copy is only drawn while nothing is shown yet.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (homeDatas.isEmpty())
                    setDatas(new JSONObject((String) msg.obj));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

    @Override
    protected void initData() {
        // shopid must be set here before getGoodDatas, because the request body reads this field.
        shopid = getArguments().getString("agrs1");
        getGoodDatas();
    }

    @Override
    protected void initLisener() {
        scanning_layout.setOnClickListener(this);
        ll_close.setOnClickListener(this);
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
                // The fade applies only when the client state is not "2". For example, at a
                // density of 2, 20 dp is 40 px and 100 dp is 200 px, so a distanceY of 100 px
                // paints the theme color at alpha 0.5. At 40 px or less the background is made
                // transparent instead.
                if (!"2".equals(preferenceConfig.getClientState())) {
                    distanceY = distanceY + dy;
                    if (distanceY > ScreenUtil.dip2px(getActivity(), 20)) {
                        ff_home_layout.setBackgroundColor(getResources().getColor(R.color.theme_color));
                        ff_home_layout.setAlpha(distanceY * 1.0f / ScreenUtil.dip2px(getActivity(), 100));
                    } else {
                        ff_home_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        ff_home_layout.setAlpha(255);
                    }
                }
            }
        });

        swipe_refresh_header.addOnPrepareListener(new TwitterRefreshHeaderView.OnPrepareLisener() {
            @Override
            public void onPrepare() {
                if (!"2".equals(preferenceConfig.getClientState())) {
                    home_title_bar_layout.setVisibility(View.GONE);
                }
            }
        });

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
     * Sorts in place in ascending order of getDm read as an integer. A non-numeric value throws
     * NumberFormatException, which leaves setDatas part way through; both callers catch it.
     */
    private void listSort(ArrayList<SchoolHomeListVo> loginListVos) {
        Collections.sort(loginListVos, new Comparator<SchoolHomeListVo>() {
            @Override
            public int compare(SchoolHomeListVo lhs, SchoolHomeListVo rhs) {
                Integer idl = Integer.parseInt(lhs.getDm());
                Integer idr = Integer.parseInt(rhs.getDm());
                return idl.compareTo(idr);
            }
        });
    }

    private void getGoodDatas() {
        // The map step runs on an IO thread because of the first observeOn, so the blocking POST
        // stays off the main thread. Any network or JSON failure is printed and turns into a null
        // result rather than an error.
        Observable.just(ApiConfig.URL_DAPENG_HOME)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> maps = new HashMap<>();
                            maps.put("shopid", shopid);

                            jsonObject = new JSONObject(OkHttpClientManager.post(url, maps));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // Refreshing stops on every reply, including a null or failed one, so
                            // the pull-to-refresh spinner is never left running.
                            swipeToLoadLayout.setRefreshing(false);
                            // Only a reply whose "sta" is "1" replaces the list. Clearing first
                            // stops the new header and items from being appended after the old
                            // ones.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                homeDatas.clear();
                                setDatas(json);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void setDatas(JSONObject json) {
        // The reply is saved before it is parsed, so the next launch replays exactly what was last
        // drawn here.
        ReadAndWriteUtil.writeToFile(getActivity(), json.toString(), "dapengmarketdata.data");
        SchoolHomeVo homeVo = new Gson().fromJson(json.toString(), SchoolHomeVo.class);
        ArrayList<String> urlsLists = new ArrayList<>();
        ArrayList<UrlVo> indexAdPics = homeVo.getUrls();
        for (int i = 0; i < indexAdPics.size(); i++) {
            urlsLists.add("http://" + indexAdPics.get(i).getContent());
        }
        MarketBean marketBean1 = new MarketBean();

        marketBean1.setUrls(urlsLists);
        marketBean1.setType(0);
        // If "campus" or any of its fields is missing, the rest of this block is skipped, but the
        // header is still added with its banner URLs. Only the first notice's content is used, and
        // an empty notices array leaves the notice unset.
        try {
            marketBean1.setAbbreviation(json.getJSONObject("campus").getString("abbreviation"));
            marketBean1.setLogo(json.getJSONObject("campus").getString("logo"));
            marketBean1.setMainbusiness(json.getJSONObject("campus").getString("mainbusiness"));
            marketBean1.setTel2(json.getJSONObject("campus").getString("tel2"));
            JSONArray notices = json.getJSONArray("notices");
            if (notices.length() != 0) {
                marketBean1.setNotice(notices.getJSONObject(0).getString("content"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        homeDatas.add(marketBean1);

        // The "qtsp" entries are sorted, and each one is wrapped as a type 1 item after the
        // header.
        ArrayList<SchoolHomeListVo> qtsp = homeVo.getQtsp();
        listSort(qtsp);
        for (SchoolHomeListVo schoolHomeListVo : qtsp) {
            MarketBean marketBean2 = new MarketBean();
            marketBean2.setType(1);
            marketBean2.setSchoolHomeListVo(schoolHomeListVo);
            homeDatas.add(marketBean2);
        }
        // A fresh four-column manager is built on each draw. The span lookup asks the adapter for
        // the type at each position, so it follows whatever types the adapter reports.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerview.setLayoutManager(mLayoutManager);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanNum = 1;
                //类型0和1的条目占满一行，其余每行4个
                switch (schoolHomeAdapter.getItemViewType(position)) {
                    case 0:
                    case 1:
                        spanNum = 4;
                        break;
                    default:
                        spanNum = 1;
                        break;
                }
                return spanNum;
            }
        });
        // Setting the adapter again makes the RecyclerView drop its old views and bind every item
        // from homeDatas afresh.
        recyclerview.setAdapter(schoolHomeAdapter);
    }

    @Override
    public void onClick(View v) {
        // The scan and search taps start their screens, while ll_close finishes the whole host
        // activity rather than just leaving this fragment.
        switch (v.getId()) {
            case R.id.ll_close:
                getActivity().finish();
                break;
            case R.id.scanning_layout:
                Intent intent = new Intent(getActivity(), ScanQrCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_search:
                Intent intent1 = new Intent(getActivity(), DaPengMarketSearchActivity.class);
                // The search screen gets an empty "data" extra, so it opens with no preset query.
                intent1.putExtra("data", "");
                getActivity().startActivity(intent1);
                break;
        }
    }
}
