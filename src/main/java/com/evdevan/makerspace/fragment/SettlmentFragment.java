/*
 * Paged list fragment showing one category of settlement records, chosen by the type argument and
 * sent to the server as "dqstate". Pull-to-refresh reloads page 1 and replaces the list, while
 * load-more fetches the next page and appends to it; both go through getDataList. Each successful
 * response also passes the total cost and count to the host MoneySettlementActivity through
 * onDataBack and keeps them in money and count. The shared page counter is advanced before each
 * request and stepped back when a load-more fails or returns a status other than "1".
 */
package com.evdevan.makerspace.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.MoneySettlementActivity;
import com.evdevan.makerspace.adapter.SettlmentAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.SettlmentBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettlmentFragment extends BaseFragment {
    private static final String TAG = "SettlmentFragment";
    /**
     * Category index restored from the arguments in onCreate; stays 0 if the fragment was created
     * without arguments.
     */
    private int type; // 用来接收参数

    private ImageView iv_nodata; // 无数据提示图标
    private TextView tv_nodata; // 无数据文本
    /**
     * Latest totals from the server, kept as strings and starting at "0" until the first
     * successful response.
     */
    public String money = "0";
    public String count = "0";
    private SwipeToLoadLayout swipeToLoadLayout; // 刷新 、 加载
    private ListView lv_settlment;
    /**
     * Number of the most recently requested page; a refresh resets it to 1.
     */
    private int page = 1;
    private SettlmentAdapter settlmentAdapter;

    /**
     * Rows accumulated across loaded pages; the adapter is handed this same list after each
     * successful load.
     */
    List<SettlmentBean> dataLists = new ArrayList<>();

    public SettlmentFragment() {
        // Required empty public constructor

    }

    /**
     * The type goes into the arguments bundle so onCreate can read it back, including when the
     * framework recreates the fragment.
     */
    public static SettlmentFragment newInstance(int type) {
        Bundle args = new Bundle();
        SettlmentFragment fragment = new SettlmentFragment();
        args.putInt("type",new Integer(type));

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null){
            type = args.getInt("type");
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return View.inflate(getActivity(),R.layout.fragment_settlment,null);
    }

    @Override
    protected void initView(View view) {
        iv_nodata = (ImageView) view.findViewById(R.id.iv_nodata);
        tv_nodata = (TextView) view.findViewById(R.id.tv_loadtext);
        lv_settlment = (ListView) view.findViewById(R.id.swipe_target);
        settlmentAdapter = new SettlmentAdapter(getActivity());
        lv_settlment.setAdapter(settlmentAdapter);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        // The first request is made as soon as the views exist and counts as a refresh, so it asks
        // for page 1.
        getDataList(true); // 第一次进来，获取服务器数据
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataList(true);
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDataList(false);
            }
        });
    }

    /**
     * 接口数据请求
     * @param isRefresh 当前是刷新还是加载
     */
    public void getDataList(final boolean isRefresh) {
        // page is changed in doOnSubscribe on the main thread, before map reads it on io. A
        // refresh sets it to 1, and two load-mores after that request page 3. A failed load-more
        // steps it back.
        Observable.just(ApiConfig.GET_MY_MONET)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (isRefresh) {
                            page = 1;
                        } else {
                            page++;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            params.put("dqstate", String.valueOf(type));
                            params.put("page", String.valueOf(page));
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // 停止更新和加载
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                        if (!isRefresh) {
                            page--;
                        }

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            tv_nodata.setVisibility(View.GONE); // 隐藏文本
                            swipeToLoadLayout.setRefreshing(false); // 停止刷新
                            swipeToLoadLayout.setLoadingMore(false); // 停止加载
                            // The host activity is cast to MoneySettlementActivity, so this
                            // fragment must be shown inside that activity or the cast throws into
                            // the catch below.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                ((MoneySettlementActivity)getActivity()).onDataBack(type, json.getString("totalcost"), json.getString("count"));
                                money = json.getString("totalcost");
                                count = json.getString("count");
                                // Every entry must have all five fields; a missing one makes
                                // getString throw, the catch drops the whole page and a load-more
                                // steps page back. Rows go into temps first, so dataLists stays
                                // untouched until every entry has parsed.
                                JSONArray lists = json.getJSONArray("list");
                                List<SettlmentBean> temps = new ArrayList<>();
                                for(int i=0; i<lists.length(); i++){
                                    SettlmentBean settlmentBean = new SettlmentBean();
                                    settlmentBean.setBuying_id(lists.getJSONObject(i).getString("buying_id"));
                                    settlmentBean.setCost(lists.getJSONObject(i).getString("cost"));
                                    settlmentBean.setGroupname(lists.getJSONObject(i).getString("groupname"));
                                    settlmentBean.setImage(lists.getJSONObject(i).getString("image"));
                                    settlmentBean.setEndtime(lists.getJSONObject(i).getString("endtime"));
                                    temps.add(settlmentBean);
                                }
                                // Refresh replaces and load-more appends; for example a refresh
                                // with 10 rows followed by a load-more with 10 more leaves 20 rows
                                // in dataLists.
                                if (isRefresh) {
                                    dataLists.clear();
                                }
                                dataLists.addAll(temps);
                                // The empty-state image depends on the merged list, not on this
                                // page, so an empty later page keeps it hidden.
                                if (dataLists.size() == 0) {
                                    iv_nodata.setVisibility(View.VISIBLE);
                                } else {
                                    iv_nodata.setVisibility(View.GONE);
                                }
                                settlmentAdapter.setLists(dataLists);
                            } else if (!isRefresh) {
                                page--;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!isRefresh) {
                                page--;
                            }
                        }
                    }
                });
    }
}
