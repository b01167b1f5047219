/*
 * Shows one type of merchant orders in a pull-to-refresh list and lets the user act on each order.
 * A refresh posts the user id, the type argument and the optional college and dormitory filters to
 * one endpoint. The reply holds three arrays, list1, list2 and list3, which are flattened into one
 * HomeOrderInfoBean list and sorted newest first before it goes to the adapter. Adapter callbacks
 * for cancel, ship, receive and refund each confirm where needed and post to their own endpoint on
 * an IO thread. The result is handled on the main thread, and a success calls autoRefresh, which
 * reloads the whole list through the refresh listener.
 */
package com.evdevan.makerspace.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.BackMoneyDetailActivity;
import com.evdevan.makerspace.adapter.BNewOrdersListAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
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
 * Registers itself with the adapter as the listener for all four of its order-action callbacks, so
 * every button press on a row comes back into this fragment.
 */
public class BNewOrdersListFragment extends BaseFragment implements BNewOrdersListAdapter.OnCancleLisener,
        BNewOrdersListAdapter.OnSendOrderLisener, BNewOrdersListAdapter.OnReceiveLisener, BNewOrdersListAdapter.AgreeRefundLisener {

    /**
     * Public so the pull-to-refresh view can be reached from outside the fragment; calling
     * autoRefresh on it is the single path by which the list is reloaded.
     */
    public SmartRefreshLayout sfl_refresh;
    private YfListRecyclerView swipe_target;
    /**
     * The one list instance handed to the adapter's constructor. setDatas clears and refills this
     * same list on every successful load instead of building a new one.
     */
    private ArrayList<HomeOrderInfoBean> datas = new ArrayList<>();
    private BNewOrdersListAdapter bNewOrdersListAdapter;
    /**
     * The order category read from the arguments. It is sent unchanged as the "type" field of
     * every list request.
     */
    private String type;

    @SuppressLint("InflateParams")
    @Override
    protected View initContentView(LayoutInflater mLayoutInflater) {
        return mLayoutInflater.inflate(R.layout.fragment_neworders_list, null);
    }

    @Override
    protected void initView(View view) {
        // Reads the key that newInstance writes. A fragment built any other way has no arguments,
        // and getArguments() would then return null here.
        type = getArguments().getString("agrs1");
        sfl_refresh = (SmartRefreshLayout)view.findViewById(R.id.sfl_refresh);
        swipe_target = (YfListRecyclerView) view.findViewById(R.id.swipe_target);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        swipe_target.setLayoutManager(linearLayoutManager);
        bNewOrdersListAdapter = new BNewOrdersListAdapter(getActivity(), datas, this);
        swipe_target.setAdapter(bNewOrdersListAdapter);

        // The first load also goes through the refresh listener set in initLisener, which calls
        // getBOrders; initData is empty and fetches nothing.
        sfl_refresh.autoRefresh();
    }

    @Override
    protected void initData() {

    }

    /**
     * Thin delegate to the adapter so other code can query the row count without reaching into the
     * adapter.
     */
    int getCount(){
        return bNewOrdersListAdapter.getCount();
    }

    /**
     * Passes the flag to the adapter to show or hide its selection checkboxes; what that looks
     * like depends on the adapter.
     */
    void setCheckVisibleGone(boolean isCheck){
        bNewOrdersListAdapter.setCheckVisibleGone(isCheck);
    }

    /**
     * Delegates to the adapter's overload that takes a select-all flag before redrawing.
     */
    void notifyDataSetChanged(boolean isAllCheck){
        bNewOrdersListAdapter.notifyDataSetChanged(isAllCheck);
    }

    /**
     * Reports whether the adapter considers every row selected.
     */
    public boolean isAllCheck(){
        return bNewOrdersListAdapter.isAllCheck();
    }

    @Override
    protected void initLisener() {
        sfl_refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull always reloads with empty college and dormitory filters, so any filtering
                // passed to an earlier getBOrders call is not kept across pulls.
                getBOrders("","");
            }
        });
    }

    /**
     * Factory that stores the order type under the "agrs1" key; initView depends on it to find the
     * type.
     */
    public static BNewOrdersListFragment newInstance(String param1) {
        BNewOrdersListFragment fragment = new BNewOrdersListFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the adapter's list of orders chosen for printing.
     */
    public ArrayList<HomeOrderInfoBean> getPrintOrderIds(){
        return  bNewOrdersListAdapter.getPrintOrderIds();
    }

    /**
     * Loads the order list. The map step runs on the IO scheduler, and any network or parse
     * failure there becomes a null JSONObject rather than an error signal. Only a reply whose
     * "sta" is "1" replaces the list; any other reply leaves the current rows as they are.
     */
    public void getBOrders(String college,String dormitory){
        Observable.just(ApiConfig.GET_BNEWORDER_LIST_V3).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid",preferenceConfig.getUid());
                    map.put("type",type);
                    map.put("college",college);
                    map.put("dormitory",dormitory);
                    // Synchronous post; it is safe here only because the map step was moved to
                    // Schedulers.io() by the observeOn above.
                    String respose = OkHttpClientManager.post(s, map);
                    json = new JSONObject(respose);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    // Called before the null check so the refresh spinner stops even when the
                    // request or JSON parse failed.
                    sfl_refresh.finishRefresh();
                    if (json == null) return;
                    if ("1".equals(json.getString("sta"))) {
                        setDatas(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds datas from the three arrays in a fixed order and tags each row with orderType "1",
     * "2" or "3" for the array it came from. The cancel call sends that tag back to the server.
     * Each array has its own try block, so a missing or malformed array drops only its own rows.
     * However, if one element inside an array fails, the rows already added from that array stay
     * and the rest of that array is skipped.
     */
    private void setDatas(JSONObject json) throws JSONException {
        datas.clear();
        try {
            JSONArray list1 = json.getJSONArray("list1");
            for (int i = 0; i < list1.length(); i++) {
                JSONObject obj = list1.getJSONObject(i);
                HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
                // For list1 rows, images becomes the comma-joined "sptp" values of the detail
                // array, and count is the number of detail entries. For example, three detail
                // objects give a count of "3".
                homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
                homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
                homeOrderInfoBean.setMoney(obj.getString("total"));
                homeOrderInfoBean.setTime(obj.getString("time"));
                homeOrderInfoBean.setState(obj.getString("state"));
                homeOrderInfoBean.setUsestate(obj.getString("usestate"));
                homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
                // Every list1 row gets the same fixed title string, whatever its moldtype.
                homeOrderInfoBean.setOrderTitle("新零售");
                homeOrderInfoBean.setOrderid(obj.getString("id"));
                homeOrderInfoBean.setOrderType("1");
                homeOrderInfoBean.setPhoto(obj.getString("photo"));
                homeOrderInfoBean.setNickname(obj.getString("nickname"));
                homeOrderInfoBean.setUser_id(obj.getString("uid"));
                homeOrderInfoBean.setThird(obj.getString("mold"));
                homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
                homeOrderInfoBean.setJson(obj);
                homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
                homeOrderInfoBean.setTkstate(obj.getString("tkstate"));
                homeOrderInfoBean.setType(obj.getString("businesstype"));
                // condition and mobile are optional per row. Since condition is read first, a
                // missing condition also leaves mobile unset, while a missing mobile still keeps
                // the condition already set.
                try {
                    homeOrderInfoBean.setCondition(obj.getString("condition"));
                    homeOrderInfoBean.setMobile(obj.getString("mobile"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                datas.add(homeOrderInfoBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray list2 = json.getJSONArray("list2");
            for (int i = 0; i < list2.length(); i++) {
                JSONObject obj = list2.getJSONObject(i);
                HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
                // list2 rows carry their images as one comma-separated string, and only the part
                // before the first comma is kept. For example, "x.jpg,y.jpg" becomes "x.jpg".
                // Count is taken from "number" instead of the length of a detail array.
                homeOrderInfoBean.setImages(obj.getString("image").split(",")[0]);
                homeOrderInfoBean.setCount(obj.getString("number"));
                homeOrderInfoBean.setMoney(obj.getString("total"));
                homeOrderInfoBean.setTime(obj.getString("time"));
                homeOrderInfoBean.setState(obj.getString("state"));
                homeOrderInfoBean.setUsestate(obj.getString("usestate"));
                homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
                homeOrderInfoBean.setOrderid(obj.getString("id"));
                homeOrderInfoBean.setOrderType("2");
                homeOrderInfoBean.setPhoto(obj.getString("photo"));
                homeOrderInfoBean.setNickname(obj.getString("nickname"));
                // list2 uses the "user_id" key, where list1 and list3 use "uid".
                homeOrderInfoBean.setUser_id(obj.getString("user_id"));
                homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
                homeOrderInfoBean.setThird(obj.getString("mold"));
                homeOrderInfoBean.setJson(obj);
                homeOrderInfoBean.setTkstate(obj.getString("tkstate"));
                homeOrderInfoBean.setType(obj.getString("businesstype"));
                // The title is chosen from moldtype; any moldtype other than these two literals
                // leaves the title unset.
                if ("新服务团购".equals(obj.getString("moldtype"))) {
                    homeOrderInfoBean.setOrderTitle("新服务");
                } else if ("新零售团购".equals(obj.getString("moldtype"))) {
                    homeOrderInfoBean.setOrderTitle("新零售");
                }
                homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
                try {
                    homeOrderInfoBean.setCondition(obj.getString("condition"));
                    homeOrderInfoBean.setMobile(obj.getString("mobile"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                datas.add(homeOrderInfoBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray list3 = json.getJSONArray("list3");
            for (int i = 0; i < list3.length(); i++) {
                JSONObject obj = list3.getJSONObject(i);
                HomeOrderInfoBean homeOrderInfoBean = new HomeOrderInfoBean();
                homeOrderInfoBean.setImages(getImages(obj.getJSONArray("detail")));
                homeOrderInfoBean.setCount(String.valueOf(obj.getJSONArray("detail").length()));
                homeOrderInfoBean.setMoney(obj.getString("total"));
                homeOrderInfoBean.setTime(obj.getString("time"));
                homeOrderInfoBean.setState(obj.getString("state"));
                homeOrderInfoBean.setUsestate(obj.getString("usestate"));
                homeOrderInfoBean.setPjstate(obj.getString("pjstate"));
                // list3 rows are built like list1 rows, with the same image join, detail-count and
                // fixed title, but are tagged orderType "3".
                homeOrderInfoBean.setOrderTitle("新零售");
                homeOrderInfoBean.setOrderid(obj.getString("id"));
                homeOrderInfoBean.setOrderType("3");
                homeOrderInfoBean.setPhoto(obj.getString("photo"));
                homeOrderInfoBean.setNickname(obj.getString("nickname"));
                homeOrderInfoBean.setUser_id(obj.getString("uid"));
                homeOrderInfoBean.setThird(obj.getString("mold"));
                homeOrderInfoBean.setBusiness_uid(obj.getString("business_uid"));
                homeOrderInfoBean.setType(obj.getString("businesstype"));
                homeOrderInfoBean.setJson(obj);
                homeOrderInfoBean.setTkstate(obj.getString("tkstate"));
                homeOrderInfoBean.setMoldtype(obj.getString("moldtype"));
                try {
                    homeOrderInfoBean.setCondition(obj.getString("condition"));
                    homeOrderInfoBean.setMobile(obj.getString("mobile"));
                }catch (Exception e){
                    e.printStackTrace();
                }
                datas.add(homeOrderInfoBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The merged rows are sorted across all three lists, so rows from different arrays
        // interleave by time. The comparator does not compare orderType.
        Collections.sort(datas,new DateComparator());
        // Hands the refilled list to the adapter; callers see the new rows only after this line.
        bNewOrdersListAdapter.setData(datas);
    }

    /**
     * Joins the "sptp" field of each detail object with commas and then removes the final comma.
     * For example, entries "a.jpg" and "b.jpg" build "a.jpg,b.jpg," and return "a.jpg,b.jpg". An
     * empty array returns an empty string. If an element fails partway, the exception skips the
     * trim, so the partial string keeps its trailing comma.
     */
    private String getImages(JSONArray detail) {
        StringBuilder imags = new StringBuilder();
        try {
            for (int i = 0; i < detail.length(); i++) {
                JSONObject object = detail.getJSONObject(i);
                imags.append(object.getString("sptp")).append(",");
            }
            if(imags.toString().endsWith(","))
                imags = new StringBuilder(imags.substring(0, imags.length() - 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imags.toString();
    }

    @Override
    public void onCancleClick(HomeOrderInfoBean homeOrderInfoBean) {
        // The row's orderType is passed straight through as the cancel request's type. A row whose
        // orderType is not "1", "2" or "3" triggers no request.
        if ("2".equals(homeOrderInfoBean.getOrderType())) {
            cancleBOrders(homeOrderInfoBean.getOrderid(),"2");
        }else if("1".equals(homeOrderInfoBean.getOrderType())){
            cancleBOrders(homeOrderInfoBean.getOrderid(),"1");
        }else if("3".equals(homeOrderInfoBean.getOrderType())){
            cancleBOrders(homeOrderInfoBean.getOrderid(),"3");
        }
    }

    /**
     * Posts the cancel request with a loading dialog shown on subscribe. On success it shows a
     * toast and reloads the list. A reply whose "sta" is not "1" closes the dialog with no message
     * and no reload.
     */
    private void cancleBOrders(String orderIds,String type) {
        Observable.just(ApiConfig.BTHIRD_CANCLE_ORDERS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid",preferenceConfig.getUid());
                    map.put("orderid",orderIds);
                    map.put("type",type);
                    String respose = OkHttpClientManager.post(s, map);
                    json = new JSONObject(respose);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // dismissDialog is reached from onNext, onCompleted and onError, so the dialog
                // closes on every path, including a failed network call that arrives as a null
                // reply.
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
                    if (json == null) {
                        // A null reply means the post or the JSON parse threw inside the map step.
                        showToast("订单取消失败！");
                        return;
                    }
                    if ("1".equals(json.getString("sta"))) {
                        T.show(getActivity(),"订单取消成功！",Toast.LENGTH_SHORT);
                        sfl_refresh.autoRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The row's "mold" value decides both the endpoint and the request fields. The third-party
     * retail branch sends uid and settlement_id. The self-run retail branch adds the token, empty
     * express fields and the business uid as shopid. The group-buy branch sends the order id as
     * purchase_id to a different endpoint. Any other mold value does nothing, and each branch
     * posts only after the user confirms the dialog.
     */
    @Override
    public void onSendOrder(final HomeOrderInfoBean homeOrderInfoBean) {
        if ("第三方零售".equals(homeOrderInfoBean.getThird())) {
            new AlertDialog.Builder(getActivity()).setTitle("订单发货").setMessage("确认该订单发货？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("settlement_id", homeOrderInfoBean.getOrderid());
                    bSendGoods(ApiConfig.BTHIRD_BSEND_GOODS, map,homeOrderInfoBean);
                }
            }).show();
        } else if ("自营零售".equals(homeOrderInfoBean.getThird())) {
            new AlertDialog.Builder(getActivity()).setTitle("订单发货").setMessage("确认该订单发货？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        Map<String,String> map = new HashMap<>();
                        map.put("uid",preferenceConfig.getUid());
                        map.put("tok",preferenceConfig.getToken());
                        map.put("settlement_id",homeOrderInfoBean.getOrderid());
                        // Express company and tracking number are posted as empty strings; this
                        // flow ships without collecting them.
                        map.put("express","");
                        map.put("couriernumber","");
                        // The shop id comes from the row's business_uid, which setDatas filled
                        // from the order JSON.
                        map.put("shopid",homeOrderInfoBean.getBusiness_uid());
                        bSendGoods(ApiConfig.SUBMIT_RETAIL_EXPRESS,map,homeOrderInfoBean);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).show();
        } else if ("团购".equals(homeOrderInfoBean.getThird())){
            new AlertDialog.Builder(getActivity()).setTitle("订单发货").setMessage("确认该订单发货？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Map<String,String> map = new HashMap<>();
                    map.put("uid",preferenceConfig.getUid());
                    map.put("tok",preferenceConfig.getToken());
                    map.put("purchase_id",homeOrderInfoBean.getOrderid());
                    map.put("express","");
                    map.put("couriernumber","");
                    bSendGoods(ApiConfig.SUBMIT_EXPRESS,map,homeOrderInfoBean);
                }
            }).show();
        }
    }

    /**
     * Shared poster for all three shipping branches. The caller builds the full request map, so
     * this method only adds the loading dialog, the IO-thread post and the success handling that
     * reloads the list.
     */
    private void bSendGoods(String url, final Map<String, String> map,final HomeOrderInfoBean homeOrderInfoBean) {
        Observable.just(url).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    // Posts the caller's map unchanged; no uid or token is added here.
                    String respose = OkHttpClientManager.post(s, map);
                    json = new JSONObject(respose);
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
                    if (json == null) {
                        showToast("订单发货失败！");
                        return;
                    }
                    if ("1".equals(json.getString("sta"))) {
                        T.show(getActivity(), "订单发货成功！",Toast.LENGTH_SHORT);
                        sfl_refresh.autoRefresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onReceiveClick(HomeOrderInfoBean homeOrderInfoBean) {
        receiveGood(homeOrderInfoBean);
    }

    /**
     * Marks an order as received. The mold-to-type mapping used here is "2" for third-party, "1"
     * for self-run and "3" for group-buy, and it is not the orderType tag from setDatas. A mold
     * outside these three sends the request with no type field. The chain is composed with the
     * base class's bindToLifecycle, which the list load and the cancel and ship chains do not use.
     */
    private void receiveGood(final HomeOrderInfoBean homeOrderInfoBean) {
        Observable.just(ApiConfig.B_RECEIVEGOOD).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("tok", preferenceConfig.getToken());
                    map.put("orderid", homeOrderInfoBean.getOrderid());
                    if ("第三方零售".equals(homeOrderInfoBean.getThird())) {
                        map.put("type", "2");
                    } else if ("自营零售".equals(homeOrderInfoBean.getThird())) {
                        map.put("type", "1");
                    } else if ("团购".equals(homeOrderInfoBean.getThird())){
                        map.put("type", "3");
                    }
                    String respose = OkHttpClientManager.post(s, map);
                    JSONObject json = new JSONObject(respose);
                    // Returning from inside the try means every failure path returns null
                    // explicitly, and onNext reports that as a failed receive.
                    return json;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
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
                    // Unlike cancel and ship, a reply whose "sta" is not "1" shows the server's
                    // "err" text. The null case is checked second because json.getString would
                    // throw on null.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        T.show(getActivity(),"订单收货成功！",Toast.LENGTH_SHORT);
                        sfl_refresh.autoRefresh();
                    } else if (json == null) {
                        showToast("订单收货失败！");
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
     * Forwards the select-all state to the parent. This requires the fragment to be nested inside
     * a NewOrdersFragment; any other parent makes the cast throw ClassCastException.
     */
    public void setAllCheck(boolean isAllCheck){
        ((NewOrdersFragment)getParentFragment()).setCheckAll(isAllCheck);
    }

    /**
     * The adapter's refund label picks the path. Exactly the literal "同意退款" asks for confirmation
     * and then posts the agreement. Any other label, including null, fetches the refund details
     * and opens the detail screen instead.
     */
    @Override
    public void agreeRefund(String tkstate, final String orderid,final String type) {
        if ("同意退款".equals(tkstate)) {
            new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("是否确认退货？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toBackMoney(orderid,type);
                }
            }).setNegativeButton("取消", null).show();
        } else {
            toBackMoneyDetail(orderid,type);
        }
    }

    /**
     * Fetches refund details and, on a "1" status, starts BackMoneyDetailActivity. The whole
     * response goes to it as a JSON string under "data", along with from = "b" and the same type.
     * A null or failed reply closes the dialog with no message.
     */
    private void toBackMoneyDetail(final String orderid, final String type) {
        Observable.just(ApiConfig.BACK_MONEY_DETAIL).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("orderid",orderid);
                    map.put("type",type);
                    map.put("uid",preferenceConfig.getUid());
                    String respose = OkHttpClientManager.post(s, map);
                    json = new JSONObject(respose);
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
                    if (json == null) return;
                    if ("1".equals(json.getString("sta"))) {
                        Intent intent = new Intent(getActivity(), BackMoneyDetailActivity.class);
                        intent.putExtra("data",json.toString());
                        intent.putExtra("from", "b");
                        intent.putExtra("type", type);
                        // Uses getActivity(), so this assumes the fragment is still attached when
                        // the reply arrives on the main thread.
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the refund agreement, bound to the lifecycle like receiveGood. It reports success, a
     * null reply or the server's "err" text in the same three-way pattern.
     */
    private void toBackMoney(final String orderid, final String type) {
        Observable.just(ApiConfig.AGREERE_FUND).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid",preferenceConfig.getUid());
                    map.put("orderid",orderid);
                    map.put("type",type);
                    String respose = OkHttpClientManager.post(s, map);
                    json = new JSONObject(respose);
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
                    // Refreshes before the toast so the list picks up the new refund state.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        sfl_refresh.autoRefresh();
                        showToast("同意退货成功！");
                    } else if (json == null) {
                        showToast("同意退货失败！");
                    } else {
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Orders by time, newest first; unparsable times compare as equal.
    @SuppressLint("SimpleDateFormat")
    public class DateComparator implements Comparator{
        /**
         * The pattern accepts one- or two-digit month, day and hour, so times with or without
         * leading zeros on those fields parse the same way. Each comparator instance owns its own
         * formatter.
         */
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:mm:ss");
        @Override
        public int compare(Object obj1, Object obj2) {
            // num stays 0 when either time fails to parse, which is what makes an unparsable pair
            // compare as equal.
            int num = 0;
            try {
                Date d1 = format.parse(((HomeOrderInfoBean) obj1).getTime());
                Date d2=format.parse(((HomeOrderInfoBean) obj2).getTime());
                // Equal instants compare as 0, so the order is consistent both ways round.
                num = d2.compareTo(d1);
                return num;
            } catch (ParseException e) {
                return num;
            }
        }
    }
}
