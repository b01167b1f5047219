package com.evdevan.makerspace.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.CNewOrdersListAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.OrderMarketBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.WrapContentLinearLayoutManager;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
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

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link CNewOrdersListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CNewOrdersListFragment extends BaseFragment implements CNewOrdersListAdapter.OnCancleLisener, CNewOrdersListAdapter.OnConfirmOrderLisener, CNewOrdersListAdapter.OnRepayOrderLisener {
    /**
     * Bundle key under which newInstance stores the order type and initView reads it back; both
     * sides must use this same constant.
     */
    private static final String ARG_PARAM1 = "agrs1";
    /**
     * Pull-to-refresh container around the list. Calling autoRefresh on it is how every action
     * reloads the orders, because its refresh listener calls getCOrders.
     */
    private SmartRefreshLayout sfl_refresh;
    /**
     * Rows shown by the list. It is handed to the adapter's constructor and again to setData, and
     * setCDatas clears and refills this same instance on each successful load.
     */
    private ArrayList<HomeOrderInfoBean> datas = new ArrayList<>();
    /**
     * Built in initView with this fragment as its second argument, which is how the cancel,
     * confirm and repay callbacks below are reached.
     */
    private CNewOrdersListAdapter cNewOrdersListAdapter;
    /**
     * Order type from the arguments, sent as the "type" field of every list request; it stays null
     * until initView has run.
     */
    private String type;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all state
     * must travel in the arguments Bundle set by newInstance.
     */
    public CNewOrdersListFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment CNewOrdersListFragment.
     */
    public static CNewOrdersListFragment newInstance(String param1) {
        // The value goes into the arguments rather than a field because the system restores
        // arguments when it recreates the fragment, and the empty constructor cannot carry it.
        CNewOrdersListFragment fragment = new CNewOrdersListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected View initContentView(LayoutInflater inflater) {
        // With a null root, the layout's root LayoutParams are not resolved against a parent at
        // inflation time.
        return inflater.inflate(R.layout.fragment_neworders_list, null);
    }

    @Override
    protected void initView(View view) {
        // Precondition: the fragment was built by newInstance. A fragment made with the bare
        // constructor has no arguments, and getArguments() would return null here.
        type = getArguments().getString(ARG_PARAM1);
        sfl_refresh = (SmartRefreshLayout) view.findViewById(R.id.sfl_refresh);
        YfListRecyclerView swipe_target = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        swipe_target.setLayoutManager(linearLayoutManager);
        // The adapter receives the shared datas list and this fragment as its listener.
        cNewOrdersListAdapter = new CNewOrdersListAdapter(getActivity(), this, datas);
        swipe_target.setAdapter(cNewOrdersListAdapter);
        swipe_target.setAdapter(cNewOrdersListAdapter);

        // The first load takes the same path as a manual pull: autoRefresh starts the refresh, and
        // the listener from initLisener turns it into getCOrders(""). This relies on that listener
        // being registered by the time the refresh fires.
        sfl_refresh.autoRefresh();

    }

    /**
     * Nothing is loaded here; data arrives only through the refresh listener.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Each refresh, whether pulled by the user or started by autoRefresh, requests the list
        // with an empty screen value.
        sfl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getCOrders("");
            }
        });
    }

    /**
     * Turns a position into the screen parameter: 0 becomes the empty string and any other value
     * becomes its decimal text. For example, 3 becomes "3" and -1 becomes "-1". The result is
     * passed to the String overload.
     */
    void getCOrders(int position) {
        String screen;
        if (position == 0) {
            screen = "";
        } else {
            screen = String.valueOf(position);
        }
        getCOrders(screen);
    }

    /**
     * Loads the order list. Observable.just emits the endpoint URL, observeOn(Schedulers.io())
     * moves the map onto an io thread, and the map posts the form and parses the reply. The second
     * observeOn brings the result back to the main thread, where onNext stops the refresh and, if
     * the status is "1", rebuilds the list through setCDatas.
     */
    void getCOrders(final String screen) {
        Observable.just(ApiConfig.GTE_CORDERS_LIST2)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("type", type);
                            map.put("screen", screen);
                            // Any exception thrown by the post, or by a reply body that is not a
                            // JSON object, is caught below. The chain then emits null instead of
                            // an error, so onNext must expect null.
                            return new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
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
                            // The refresh animation is stopped before anything else so it ends
                            // even when the reply is null, has another status, or has no "sta"
                            // key, since getString would throw before any later call.
                            sfl_refresh.finishRefresh();
                            // Only status "1" replaces the rows. A null reply or any other status
                            // leaves the previously shown list untouched.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                setCDatas(json);
                            }

                        } catch (Exception e) {
                            // If setCDatas throws partway through, datas keeps the rows added
                            // before the failing entry, but the sort and setData at its end are
                            // not reached.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Rebuilds datas from the reply. Each entry of listN becomes a bean whose orderType is "N",
     * and cancleOrder later uses that value to pick its endpoint and parameters. Keys read with a
     * bare getString are required: if one is missing, a JSONException aborts the whole rebuild.
     * Keys read inside their own try are optional, and a missing one only leaves that field unset.
     * The combined rows are then sorted by time and passed to the adapter.
     */
    private void setCDatas(JSONObject json) throws JSONException {
        //清数据
        datas.clear();
        // The adapter is told about the emptied list right away, so its view matches datas even if
        // a later required key throws before setData is reached.
        cNewOrdersListAdapter.notifyDataSetChanged();
        //添加新数据
        JSONArray list0 = json.getJSONArray("list0");
        for (int i = 0; i < list0.length(); i++) {
            JSONObject obj = list0.getJSONObject(i);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            homeOrderInfoBean.setType(obj.getString("businesstype"));
            try {
                // ifrefund is optional; if it is absent, the field stays unset and the entry is
                // still added.
                homeOrderInfoBean.setIfrefund(obj.getString("ifrefund"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setTkstate(obj.getString("tkstate"));
            // The images field is the comma-joined sptp values of the detail array (see
            // getImages).
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            // The whole raw order object is kept as text, so keys not copied onto the bean are
            // still carried with the row.
            homeOrderInfoBean.setJson1(obj.toString());
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            // The item count is the number of detail entries, so an order with three goods gets
            // "3". list5 takes its count from the server's "number" field instead.
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            // list0 to list4 and list6 always get this fixed title; only list5 derives its title
            // from moldtype.
            homeOrderInfoBean.setOrderTitle("新零售");
            // Marks the row as coming from list0. cancleOrder sends such rows to
            // THIRD_CANCLE_ORDERS with a settlementid.
            homeOrderInfoBean.setOrderType("0");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            try {
                homeOrderInfoBean.setSettlementno(obj.getString("settlementno"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCost(obj.getString("cost"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCoupon(obj.getString("coupon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            // The detail array is parsed a second time here, into goods objects rather than the
            // image string built above.
            homeOrderInfoBean.setDetail(getDetail(obj.getJSONArray("detail")));
            datas.add(homeOrderInfoBean);
        }
        // list1 entries have the same keys as list0 entries; only the orderType "1" differs, and
        // cancleOrder sends these rows to CANCLE_ORDERS.
        JSONArray list1 = json.getJSONArray("list1");
        for (int i = 0; i < list1.length(); i++) {
            JSONObject obj = list1.getJSONObject(i);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            try {
                homeOrderInfoBean.setIfrefund(obj.getString("ifrefund"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setSettlementno(obj.getString("settlementno"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setTkstate(obj.getString("tkstate"));
            homeOrderInfoBean.setType(obj.getString("businesstype"));
            homeOrderInfoBean.setJson1(obj.toString());
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            homeOrderInfoBean.setOrderType("1");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCost(obj.getString("cost"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCoupon(obj.getString("coupon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            homeOrderInfoBean.setDetail(getDetail(obj.getJSONArray("detail")));
            datas.add(homeOrderInfoBean);
        }
        // list2 entries also require shopid, which cancleOrder sends along with the settlementid
        // for orderType "2".
        JSONArray list2 = json.getJSONArray("list2");
        for (int i = 0; i < list2.length(); i++) {
            JSONObject obj = list2.getJSONObject(i);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            try {
                homeOrderInfoBean.setIfrefund(obj.getString("ifrefund"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setSettlementno(obj.getString("settlementno"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setTkstate(obj.getString("tkstate"));
            homeOrderInfoBean.setType(obj.getString("businesstype"));
            homeOrderInfoBean.setJson1(obj.toString());
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            homeOrderInfoBean.setOrderid(obj.getString("id"));

            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShopid(obj.getString("shopid"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCost(obj.getString("cost"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCoupon(obj.getString("coupon"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each setter writes its own field, so setting orderType after the optional fields
            // does not change the result.
            homeOrderInfoBean.setOrderType("2");
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            homeOrderInfoBean.setDetail(getDetail(obj.getJSONArray("detail")));
            datas.add(homeOrderInfoBean);
        }
        // list3 reads coupon once without a try, so for this list coupon is required and an entry
        // lacking it aborts the rebuild. Its goods list is built inline with the same three keys
        // getDetail reads.
        JSONArray list3 = json.getJSONArray("list3");
        for (int i = 0; i < list3.length(); i++) {
            JSONObject obj = list3.getJSONObject(i);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            homeOrderInfoBean.setTkstate(obj.getString("tkstate"));
            homeOrderInfoBean.setType(obj.getString("businesstype"));
            try {
                homeOrderInfoBean.setIfrefund(obj.getString("ifrefund"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setSettlementno(obj.getString("settlementno"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setJson1(obj.toString());
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            // cancleOrder sends rows with orderType "3" to FREE_CANCLE_ORDERS, identified by
            // checkoutid rather than settlementid.
            homeOrderInfoBean.setOrderType("3");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setCoupon(obj.getString("coupon"));


            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            // An empty detail array yields an empty goods list. A detail element lacking retailid,
            // spmc or sptp throws and aborts the rebuild.
            ArrayList<OrderMarketBean.OrderMarketDetail> detail = new ArrayList<>();
            JSONArray detailArray = obj.getJSONArray("detail");
            for (int j = 0; j < detailArray.length(); j++) {
                OrderMarketBean.OrderMarketDetail orderMarketDetail = new OrderMarketBean.OrderMarketDetail();
                orderMarketDetail.setRetailid(detailArray.getJSONObject(j).getString("retailid"));
                orderMarketDetail.setSpmc(detailArray.getJSONObject(j).getString("spmc"));
                orderMarketDetail.setSptp(detailArray.getJSONObject(j).getString("sptp"));
                detail.add(orderMarketDetail);
            }
            try {
                homeOrderInfoBean.setCost(obj.getString("cost"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCoupon(obj.getString("coupon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setDetail(detail);


            datas.add(homeOrderInfoBean);
        }
        // list4 entries have the list3 shape plus a required shopid. cancleOrder sends orderType
        // "4" with shopid and checkoutid to DAPENG_FREE_CANCLE_ORDERS.
        JSONArray list4 = json.getJSONArray("list4");
        for (int i = 0; i < list4.length(); i++) {
            JSONObject obj = list4.getJSONObject(i);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();

            homeOrderInfoBean.setTkstate(obj.getString("tkstate"));
            try {
                homeOrderInfoBean.setIfrefund(obj.getString("ifrefund"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setSettlementno(obj.getString("settlementno"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setType(obj.getString("businesstype"));
            homeOrderInfoBean.setJson1(obj.toString());
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            homeOrderInfoBean.setOrderType("4");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            // coupon is required here, as in list3.
            homeOrderInfoBean.setCoupon(obj.getString("coupon"));

            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShopid(obj.getString("shopid"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            ArrayList<OrderMarketBean.OrderMarketDetail> detail = new ArrayList<>();
            JSONArray detailArray = obj.getJSONArray("detail");
            for (int j = 0; j < detailArray.length(); j++) {
                OrderMarketBean.OrderMarketDetail orderMarketDetail = new OrderMarketBean.OrderMarketDetail();
                orderMarketDetail.setRetailid(detailArray.getJSONObject(j).getString("retailid"));
                orderMarketDetail.setSpmc(detailArray.getJSONObject(j).getString("spmc"));
                orderMarketDetail.setSptp(detailArray.getJSONObject(j).getString("sptp"));
                detail.add(orderMarketDetail);
            }
            try {
                homeOrderInfoBean.setCost(obj.getString("cost"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCoupon(obj.getString("coupon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setDetail(detail);

            datas.add(homeOrderInfoBean);
        }
        // list5 entries have a different shape. There is no detail array, so the images, count and
        // goods list come from other keys or stay unset. The settlement number comes from
        // "purchaseno", and the group name, buying_id and user_id are extra required keys.
        JSONArray list5 = json.getJSONArray("list5");
        for (int i = 0; i < list5.length(); i++) {
            JSONObject obj = list5.getJSONObject(i);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
            homeOrderInfoBean.setTkstate(obj.getString("tkstate"));
            try {
                homeOrderInfoBean.setIfrefund(obj.getString("ifrefund"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The purchase number is stored in the settlementno field, so the rest of the code
                // sees it under the same name as the other lists' settlement numbers.
                homeOrderInfoBean.setSettlementno(obj.getString("purchaseno"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setType(obj.getString("businesstype"));
            homeOrderInfoBean.setJson1(obj.toString());
            try {
                // Only the first comma-separated piece of "image" is kept; "a.jpg,b.jpg" gives
                // "a.jpg", and a value without commas is kept whole. A missing key leaves images
                // unset.
                homeOrderInfoBean.setImages(obj.getString("image").split(",")[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            // The count is the server's "number" value as given, not a length computed on the
            // client.
            homeOrderInfoBean.setCount(obj.getString("number"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setGoodName(obj.getString("groupname"));
            homeOrderInfoBean.setBuying_id(obj.getString("buying_id"));
            homeOrderInfoBean.setUser_id(obj.getString("user_id"));
            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            // This first, unguarded read makes cost required for list5, so an entry without it
            // aborts the rebuild.
            homeOrderInfoBean.setCost(obj.getString("cost"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // distributiontype and condition share one try, so if distributiontype is missing,
                // condition is not read either.
                homeOrderInfoBean.setDistributiontype(obj.getString("distributiontype"));
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            // cancleOrder sends orderType "5" to GROUP_CANCLE_ORDER with an orderid.
            homeOrderInfoBean.setOrderType("5");
            try {
                // The title follows moldtype: "新服务团购" gives "新服务" and "新零售团购" gives "新零售". Any
                // other value leaves the title unset.
                if ("新服务团购".equals(obj.getString("moldtype"))) {
                    homeOrderInfoBean.setOrderTitle("新服务");
                } else if ("新零售团购".equals(obj.getString("moldtype"))) {
                    homeOrderInfoBean.setOrderTitle("新零售");
                }
                homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
                // has() keeps an order without "code" from throwing, so code is set only when the
                // key is present.
                if (obj.has("code")) {
                    homeOrderInfoBean.setCode(obj.getString("code"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCost(obj.getString("cost"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCoupon(obj.getString("coupon"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            datas.add(homeOrderInfoBean);
        }
        // list6 entries match list4: shopid is required and coupon is required. cancleOrder
        // handles orderType "6" exactly like "4".
        JSONArray list6 = json.getJSONArray("list6");
        for (int i = 0; i < list6.length(); i++) {
            JSONObject obj = list6.getJSONObject(i);
            HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();

            homeOrderInfoBean.setTkstate(obj.getString("tkstate"));
            try {
                homeOrderInfoBean.setIfrefund(obj.getString("ifrefund"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setSettlementno(obj.getString("settlementno"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setType(obj.getString("businesstype"));
            homeOrderInfoBean.setJson1(obj.toString());
            homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
            homeOrderInfoBean.setShopName(obj.getString("abbreviation"));
            homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
            homeOrderInfoBean.setMoney(obj.getString("total"));
            homeOrderInfoBean.setTime(obj.getString("time"));
            homeOrderInfoBean.setState(obj.getString("state"));
            homeOrderInfoBean.setUsestate(obj.getString("usestate"));
            homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
            homeOrderInfoBean.setOrderTitle("新零售");
            homeOrderInfoBean.setOrderType("6");
            homeOrderInfoBean.setOrderid(obj.getString("id"));
            homeOrderInfoBean.setCoupon(obj.getString("coupon"));

            homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
            homeOrderInfoBean.setShoppingbag(obj.getString("shoppingbag"));
            homeOrderInfoBean.setShoppingbagnum(obj.getString("shoppingbagnum"));
            homeOrderInfoBean.setShopid(obj.getString("shopid"));
            try {
                homeOrderInfoBean.setDeliveryfee(obj.getString("deliveryfee"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCondition(obj.getString("condition"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
            ArrayList<OrderMarketBean.OrderMarketDetail> detail = new ArrayList<>();
            JSONArray detailArray = obj.getJSONArray("detail");
            for (int j = 0; j < detailArray.length(); j++) {
                OrderMarketBean.OrderMarketDetail orderMarketDetail = new OrderMarketBean.OrderMarketDetail();
                orderMarketDetail.setRetailid(detailArray.getJSONObject(j).getString("retailid"));
                orderMarketDetail.setSpmc(detailArray.getJSONObject(j).getString("spmc"));
                orderMarketDetail.setSptp(detailArray.getJSONObject(j).getString("sptp"));
                detail.add(orderMarketDetail);
            }
            // Unlike list3 and list4, the goods list is attached before cost and coupon are read.
            // Each setter is independent, so the order of these steps does not matter.
            homeOrderInfoBean.setDetail(detail);
            try {
                homeOrderInfoBean.setCost(obj.getString("cost"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeOrderInfoBean.setCoupon(obj.getString("coupon"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            datas.add(homeOrderInfoBean);
        }

        // The rows from all seven arrays are interleaved by time, newest first, so a row's
        // position no longer shows its source; orderType does. Collections.sort is stable, so rows
        // with equal times keep the list0-to-list6 order.
        Collections.sort(datas, new DateComparator());
        // The sorted rows are handed over only after every array has been read without error.
        cNewOrdersListAdapter.setData(datas);

    }

    /** Orders by time, newest first. */
    public class DateComparator implements Comparator {

        /**
         * Single-letter M, d and H accept one- or two-digit month, day and hour when parsing. The
         * format is created per comparator, and in this file the comparator is used only inside
         * setCDatas on the main thread.
         */
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:mm:ss");

        /**
         * The raw Comparator interface makes both arguments Object, so they are cast to
         * HomeOrderInfoBean. If either time fails to parse, the two rows compare as equal and
         * their relative order is left as it was.
         */
        public int compare(Object obj1, Object obj2) {
            Date d1;
            Date d2;
            try {
                d1 = format.parse(((HomeOrderInfoBean) obj1).getTime());
                d2 = format.parse(((HomeOrderInfoBean) obj2).getTime());
            } catch (ParseException e) {
                return 0;
            }
            // Comparing d2 to d1, rather than d1 to d2, reverses the natural order. For two times
            // an hour apart, the later one sorts first.
            return d2.compareTo(d1);
        }

    }

    /**
     * Asks for confirmation before cancelling. The negative button has no listener, so it only
     * closes the dialog; the positive one runs cancleOrder.
     */
    private void alertCancleOrderDialog(final HomeOrderInfoBean homeOrderInfoBean) {
        new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancleOrder(homeOrderInfoBean);
                    }
                }).show();
    }

    /**
     * Cancels one order. The orderType tag set in setCDatas picks the endpoint and the id
     * parameter: "0" and "1" send settlementid to different endpoints, "2" adds shopid, "3" sends
     * checkoutid, "4" and "6" send shopid with checkoutid, and "5" sends orderid. Any other tag
     * matches no branch, so the map returns null and onNext reports a failed cancel.
     */
    private void cancleOrder(final HomeOrderInfoBean homeOrderInfoBean) {
        // The emitted value is ignored. doOnSubscribe shows the load dialog on the subscribing
        // thread, which is the dialog's click thread, before observeOn moves the map onto an io
        // thread.
        Observable.just("")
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
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            if ("0".equals(homeOrderInfoBean.getOrderType())) {
                                map.put("uid", preferenceConfig.getUid());
                                map.put("settlementid", homeOrderInfoBean.getOrderid());
                                return new JSONObject(OkHttpClientManager.post(ApiConfig.THIRD_CANCLE_ORDERS, map));
                            } else if ("1".equals(homeOrderInfoBean.getOrderType())) {
                                map.put("uid", preferenceConfig.getUid());
                                map.put("settlementid", homeOrderInfoBean.getOrderid());
                                return new JSONObject(OkHttpClientManager.post(ApiConfig.CANCLE_ORDERS, map));
                            } else if ("2".equals(homeOrderInfoBean.getOrderType())) {
                                map.put("uid", preferenceConfig.getUid());
                                map.put("shopid", homeOrderInfoBean.getShopid());
                                map.put("settlementid", homeOrderInfoBean.getOrderid());
                                return new JSONObject(OkHttpClientManager.post(ApiConfig.DAPENG_CANCLE_ORDERS, map));
                            } else if ("3".equals(homeOrderInfoBean.getOrderType())) {
                                map.put("uid", preferenceConfig.getUid());
                                map.put("checkoutid", homeOrderInfoBean.getOrderid());
                                return new JSONObject(OkHttpClientManager.post(ApiConfig.FREE_CANCLE_ORDERS, map));
                            } else if ("4".equals(homeOrderInfoBean.getOrderType()) || "6".equals(homeOrderInfoBean.getOrderType())) {
                                map.put("uid", preferenceConfig.getUid());
                                map.put("shopid", homeOrderInfoBean.getShopid());
                                map.put("checkoutid", homeOrderInfoBean.getOrderid());
                                return new JSONObject(OkHttpClientManager.post(ApiConfig.DAPENG_FREE_CANCLE_ORDERS, map));
                            } else if ("5".equals(homeOrderInfoBean.getOrderType())) {
                                map.put("uid", preferenceConfig.getUid());
                                map.put("orderid", homeOrderInfoBean.getOrderid());
                                return new JSONObject(OkHttpClientManager.post(ApiConfig.GROUP_CANCLE_ORDER, map));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached for an unmatched orderType or after a caught exception; either
                        // way onNext receives null.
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
                        try {
                            // The load dialog is dismissed before the toast so the message is not
                            // shown behind it.
                            dismissDialog();
                            if (json != null && "1".equals(json.getString("sta"))) {
                                showToast("取消订单成功");
                                // After a successful cancel, the list is reloaded from the server
                                // so the order shows its new state.
                                sfl_refresh.autoRefresh();
                            } else if (json == null) {
                                showToast("取消订单失败！");
                            } else {
                                // Reached when sta is not "1"; the server's message is shown.
                                showToast(json.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /** The goods of an order (retailid, spmc, sptp), which its detail screen hands on to the evaluation. */
    private ArrayList<OrderMarketBean.OrderMarketDetail> getDetail(JSONArray detailArray) throws JSONException {
        // Each detail element must have retailid, spmc and sptp; otherwise a JSONException
        // propagates to setCDatas and ends the rebuild. An empty array gives an empty list.
        ArrayList<OrderMarketBean.OrderMarketDetail> detail = new ArrayList<>();
        for (int j = 0; j < detailArray.length(); j++) {
            OrderMarketBean.OrderMarketDetail orderMarketDetail = new OrderMarketBean.OrderMarketDetail();
            orderMarketDetail.setRetailid(detailArray.getJSONObject(j).getString("retailid"));
            orderMarketDetail.setSpmc(detailArray.getJSONObject(j).getString("spmc"));
            orderMarketDetail.setSptp(detailArray.getJSONObject(j).getString("sptp"));
            detail.add(orderMarketDetail);
        }
        return detail;
    }

    /**
     * Joins the sptp value of each detail element with commas; for example, elements with sptp "a"
     * and "b" give "a,b". If an element fails partway through, the names collected so far are
     * returned as-is, including their trailing comma, because the trim step is skipped.
     */
    private String getImages(JSONArray detail) {
        StringBuilder imags = new StringBuilder();
        try {
            for (int i = 0; i < detail.length(); i++) {
                imags.append(detail.getJSONObject(i).getString("sptp")).append(",");
            }
            // Every append adds a comma, so the last one is cut off here.
            if (imags.toString().endsWith(",")) {
                imags = new StringBuilder(imags.substring(0, imags.length() - 1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return imags.toString();
    }

    /**
     * The adapter's cancel click only opens the confirmation dialog; nothing is sent until the
     * user confirms.
     */
    @Override
    public void onCancleClick(HomeOrderInfoBean homeOrderInfoBean) {
        alertCancleOrderDialog(homeOrderInfoBean);
    }

    /**
     * info is the action label from the adapter. It fills the dialog question and the success and
     * failure toasts.
     */
    @Override
    public void onConfirmOrder(HomeOrderInfoBean homeOrderInfoBean, String info) {
        alertConfirmOrderDialog(homeOrderInfoBean, info);
    }

    private void alertConfirmOrderDialog(final HomeOrderInfoBean homeOrderInfoBean, final String info) {
        new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("是否" + info + "？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows whose moldtype is "新零售团购" go to takeGoods with a purchase_id; all
                        // other rows go to confirmOrder with business_uid and orderid.
                        if ("新零售团购".equals(homeOrderInfoBean.getMoldtype())) {
                            takeGoods(homeOrderInfoBean, info);
                        } else {
                            confirmOrder(homeOrderInfoBean, info);
                        }
                    }
                }).show();
    }

    /**
     * Posts tok, uid and purchase_id (the row's order id) to TAKE_GOODS. Unlike cancleOrder, a
     * null result also triggers a reload.
     */
    private void takeGoods(final HomeOrderInfoBean homeOrderInfoBean, final String info) {
        Observable.just(ApiConfig.TAKE_GOODS)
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
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("purchase_id", homeOrderInfoBean.getOrderid());

                            return new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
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
                        try {
                            dismissDialog();
                            if (json != null && "1".equals(json.getString("sta"))) {
                                showToast(String.format("%s成功！", info));
                                sfl_refresh.autoRefresh();
                            } else if (json == null) {
                                showToast(String.format("%s失败！", info));
                                sfl_refresh.autoRefresh();
                            } else {
                                showToast(json.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts business_uid, uid and orderid to C_CONFIRM_ORDER. It reports the result the same way
     * takeGoods does.
     */
    private void confirmOrder(final HomeOrderInfoBean homeOrderInfoBean, final String info) {
        Observable.just(ApiConfig.C_CONFIRM_ORDER)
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
                        try {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("business_uid", homeOrderInfoBean.getBusiness_uid());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("orderid", homeOrderInfoBean.getOrderid());
                            return new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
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
                        try {
                            dismissDialog();
                            if (json != null && "1".equals(json.getString("sta"))) {
                                showToast(String.format("%s成功！", info));
                                sfl_refresh.autoRefresh();
                            } else if (json == null) {
                                showToast(String.format("%s失败！", info));
                                sfl_refresh.autoRefresh();
                            } else {
                                showToast(json.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks for confirmation, then repurchases the order. The local type in the click handler
     * shadows the fragment's type field.
     */
    @Override
    public void onRepayOrder(final HomeOrderInfoBean homeOrderInfoBean) {
        new AlertDialog.Builder(getActivity())
                .setTitle("温馨提示")
                .setMessage("是否确定再次购买")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String type = "";
                        // Only businesstype values "1", "2" and "3" are passed on; any other
                        // value, such as "4", is sent as the empty string.
                        if ("1".equals(homeOrderInfoBean.getType())) {
                            type = "1";
                        } else if ("2".equals(homeOrderInfoBean.getType())) {
                            type = "2";
                        } else if ("3".equals(homeOrderInfoBean.getType())) {
                            type = "3";
                        }
                        rePayAgain(homeOrderInfoBean.getOrderid(), type);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Posts uid, orderid and the mapped type to RE_PAT_AGAIN. This is the only request in this
     * file composed with bindToLifecycle, which ties it to the fragment's lifecycle.
     */
    private void rePayAgain(final String orderid, final String type) {
        Observable.just(ApiConfig.RE_PAT_AGAIN)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("orderid", orderid);
                            map.put("type", type);
                            return new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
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
                        try {
                            dismissDialog();
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // On success, no toast is shown; the reloaded list is the only
                                // feedback.
                                sfl_refresh.autoRefresh();
                            } else if (json == null) {
                                showToast("再次购买失败！");
                            } else {
                                showToast(json.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
