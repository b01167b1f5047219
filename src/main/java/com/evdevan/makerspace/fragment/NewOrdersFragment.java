/*
 * Shows the order screen as one of two tabbed ViewPager sets, B lists or C lists, chosen by the
 * client state stored in preferences. The B set adds a school/dormitory filter, whose options are
 * fetched from the server and shown in a popup, and a batch-ship mode that appears only on B page
 * index 3. Batch shipping posts the checked orders and, on success, offers to send a receipt for
 * each order. The C set's first tab gets a dropdown icon whose popup reloads the first C list. The
 * index and isAllprint fields carry the current B page and batch-mode state between the page
 * listener, the click handler and the network callbacks.
 */
package com.evdevan.makerspace.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ConvertUtils;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.adapter.CallSelectAdapter;
import com.evdevan.makerspace.adapter.OrderFragmentAdapter;
import com.evdevan.makerspace.adapter.SelectOrderAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.HomeOrderInfoBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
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

public class NewOrdersFragment extends BaseFragment implements CallSelectAdapter.CallSelectLisener {

    /**
     * Holds the most recently created instance from newInstance; onDestroy clears it only when it
     * still points to the instance being destroyed, so destroying an older instance leaves a newer
     * one in place.
     */
    public static NewOrdersFragment fragment;
    private TabLayout tl_orderlistsb;
    private ViewPager vp_orderlistsb;
    private TextView tv_allprint;
    private ViewPager vp_orderlistsc;
    private TabLayout tl_orderlistsc;
    /**
     * Title and fragment lists are parallel: the title at position i labels the fragment at
     * position i in the matching OrderFragmentAdapter.
     */
    private ArrayList<String> bTitleList = new ArrayList<>();
    private ArrayList<Fragment> bFragments = new ArrayList<>();
    private ArrayList<String> cTitleList = new ArrayList<>();
    private ArrayList<Fragment> cFragments = new ArrayList<>();
    /**
     * True while not in batch-select mode; the tv_allprint click toggles it and
     * setPrintVisibleGone resets it to true.
     */
    private boolean isAllprint = true;
    private View rr_bottom;
    private ImageView iv_checkall;
    private View tv_print;
    private View view_bline;
    private View view_cline;
    private View view_line;
    private SelectOrderAdapter selectOrderAdapter;
    /**
     * Only the C-order popup from alertAllPop is kept here, so onCallSelect can dismiss it; the
     * school popup uses its own local window.
     */
    private PopupWindow popupWindow;
    /**
     * Position of the selected B page, updated only by the B pager listener and 0 until the first
     * page change; filter, print and check-all actions all target bFragments.get(index).
     */
    private int index;
    private OrderFragmentAdapter bOrderFragmentAdapter;
    private OrderFragmentAdapter cOrderFragmentAdapter;


    /**
     * 创建新实例并保存到静态字段 fragment
     */
    public static NewOrdersFragment newInstance(String param) {
        fragment = new NewOrdersFragment();
        Bundle args = new Bundle();
        args.putString("agrs1", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment == this) {
            fragment = null;
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Inflated with no parent, so the layout's root layout params are not applied against a
        // container.
        return inflater.inflate(R.layout.fragment_neworders, null);
    }

    @Override
    protected void initView(View view) {
        tv_print = view.findViewById(R.id.tv_print);
        iv_checkall = (ImageView) view.findViewById(R.id.iv_checkall);
        rr_bottom = view.findViewById(R.id.rr_bottom);
        tv_allprint = (TextView) view.findViewById(R.id.tv_allprint);
        view_bline = view.findViewById(R.id.view_bline);
        view_bline = view.findViewById(R.id.view_bline);
        view_cline = view.findViewById(R.id.view_cline);
        view_line = view.findViewById(R.id.view_line);
        //处理沉浸式状态栏
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams layoutParams = view_top.getLayoutParams();
        // Makes the top bar exactly as tall as Util.getWindowStateHeight reports, for the
        // immersive status bar.
        layoutParams.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(layoutParams);
        setRight("筛选");
        setMiddleTitle("订单");
        tv_allprint.setText("批量发货");
        //B端订单列表
        tl_orderlistsc = (TabLayout) view.findViewById(R.id.tl_orderlistsc);
        vp_orderlistsc = (ViewPager) view.findViewById(R.id.vp_orderlistsc);
        vp_orderlistsb = (ViewPager) view.findViewById(R.id.vp_orderlistsb);
        // With eight B pages, a limit of 6 keeps at least seven pages attached around the current
        // one, so most list fragments keep their loaded state while swiping.
        vp_orderlistsb.setOffscreenPageLimit(6);
        tl_orderlistsb = (TabLayout) view.findViewById(R.id.tl_orderlistsb);
        bTitleList.add("全部");
        bTitleList.add("待付款");
        bTitleList.add("待取货");
        bTitleList.add("待发货");
        bTitleList.add("已发货");
        bTitleList.add("已完成");
        bTitleList.add("已取消");
        bTitleList.add("退款/售后");
        // Each list fragment gets a status code as its argument, in the same order as bTitleList;
        // page 3 (code "2") is the page where the batch-ship controls appear, so reordering these
        // shifts that behaviour.
        bFragments.add(BNewOrdersListFragment.newInstance(""));
        bFragments.add(BNewOrdersListFragment.newInstance("1"));
        bFragments.add(BNewOrdersListFragment.newInstance("3"));
        bFragments.add(BNewOrdersListFragment.newInstance("2"));
        bFragments.add(BNewOrdersListFragment.newInstance("7"));
        bFragments.add(BNewOrdersListFragment.newInstance("6"));
        bFragments.add(BNewOrdersListFragment.newInstance("5"));
        bFragments.add(BNewOrdersListFragment.newInstance("8"));
        // Both adapters are built here on the child fragment manager but are attached to a pager
        // only by setBHome or setCHome.
        bOrderFragmentAdapter = new OrderFragmentAdapter(getChildFragmentManager(), bTitleList, bFragments);

        //C端订单列表
        cTitleList.add("全部订单");
        cTitleList.add("待付款");
        cTitleList.add("待取货");
        cTitleList.add("待收货");
        cTitleList.add("已完成");
        cTitleList.add("已取消");
        // The fragment at position 0 is the one onCallSelect reloads.
        cFragments.add(CNewOrdersListFragment.newInstance("1"));
        cFragments.add(CNewOrdersListFragment.newInstance("2"));
        cFragments.add(CNewOrdersListFragment.newInstance("6"));
        cFragments.add(CNewOrdersListFragment.newInstance("3"));
        cFragments.add(CNewOrdersListFragment.newInstance("4"));
        cFragments.add(CNewOrdersListFragment.newInstance("5"));
        cOrderFragmentAdapter = new OrderFragmentAdapter(getChildFragmentManager(), cTitleList, cFragments);
        // "1" shows the C set and "2" the B set; any other value leaves neither pager with an
        // adapter.
        if ("1".equals(preferenceConfig.getClientState())) {
            setCHome();
        } else if ("2".equals(preferenceConfig.getClientState())) {
            setBHome();
        }
    }

    private void alertSchool() {
        // The loading dialog opens on subscribe, bindToLifecycle drops results once the fragment's
        // lifecycle ends, observeOn(io) moves the POST and parsing off the main thread, and the
        // result is delivered back on the main thread.
        Observable.just(ApiConfig.GET_ALL_SCHOOL_V3).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject json = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    // Posts an empty form; any network or parse exception is caught here, so null
                    // is emitted instead of an error.
                    String post = OkHttpClientManager.post(url, map);
                    json = new JSONObject(post);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // Both completion and error close the loading dialog; since map catches its own
                // exceptions, a failed request normally reaches onNext with null and then
                // completes.
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    // A null json from a failed request throws here and the catch shows a failure
                    // toast instead of the pop; each school's "list" becomes its dormitory group,
                    // keeping schools and dormitorys index-aligned.
                    JSONArray resultSchools = json.getJSONArray("result");
                    ArrayList<String> schools = new ArrayList<>();
                    ArrayList<ArrayList<String>> dormitorys = new ArrayList<>();
                    for (int i = 0; i < resultSchools.length(); i++) {
                        // For example, result [{dmnr:"A", list:[{dmnr:"X"},{dmnr:"Y"}]}] yields
                        // schools ["A"] and dormitorys [["X","Y"]].
                        String dmnr = resultSchools.getJSONObject(i).getString("dmnr");
                        schools.add(dmnr);
                        ArrayList<String> dormitorysTemp = new ArrayList<>();
                        JSONArray list = resultSchools.getJSONObject(i).getJSONArray("list");
                        for (int j = 0; j < list.length(); j++) {
                            String dmnr1 = list.getJSONObject(j).getString("dmnr");
                            dormitorysTemp.add(dmnr1);
                        }
                        dormitorys.add(dormitorysTemp);
                    }
                    //弹出选择类别的框
                    alertSelectPop(schools, dormitorys);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取学校列表失败");
                }
            }
        });
    }

    private void alertSelectPop(final ArrayList<String> schools, final ArrayList<ArrayList<String>> dormitorys) {
        View popView = View.inflate(getActivity(), R.layout.pop_bselect, null);
        ExpandableListView elv_select = (ExpandableListView) popView.findViewById(R.id.elv_select);
        View tv_ok = popView.findViewById(R.id.tv_ok);
        View tv_cancle = popView.findViewById(R.id.tv_cancle);
        // The field is replaced each time the popup opens, so the OK handler reads the selection
        // of the popup currently shown.
        selectOrderAdapter = new SelectOrderAdapter(getActivity(), schools, dormitorys);
        elv_select.setAdapter(selectOrderAdapter);
        elv_select.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                int[] groupChildPosition = selectOrderAdapter.getGroupChildPosition();
                // Single selection: tapping the already selected child clears it with (-1,-1), and
                // any other child becomes the selection; returning false does not mark the click
                // as consumed.
                if (groupChildPosition[0] == groupPosition && groupChildPosition[1] == childPosition) {
                    selectOrderAdapter.setPosition(-1, -1);
                } else {
                    selectOrderAdapter.setPosition(groupPosition, childPosition);
                }
                return false;
            }
        });
        // Kept local and final so the button listeners below dismiss this particular full-screen
        // window.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // Anchored below view_line and shifted horizontally by sp2px(-85), which is a negative
        // offset.
        popupWindow.showAsDropDown(view_line, ConvertUtils.sp2px(-85), 0);
        //取消按钮
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //确定按钮
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> groupChildName = selectOrderAdapter.getGroupChildName();
                // An empty name list means no dormitory is selected, and OK only closes the popup;
                // otherwise elements 0 and 1 go to getBOrders on the current B page as the two
                // filter arguments.
                if (groupChildName.size() != 0) {
                    //按选择的学校和宿舍刷新当前页的订单
                    ((BNewOrdersListFragment) bFragments.get(index)).getBOrders(groupChildName.get(0), groupChildName.get(1));
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 初始化为B端订单列表
     */
    void setBHome() {
        // The right-hand filter button starts hidden and is shown again only when the B pager
        // selects page 3.
        tv_right.setVisibility(View.GONE);
        if (vp_orderlistsb != null || tl_orderlistsb != null) {
            tl_orderlistsc.setVisibility(View.GONE);
            vp_orderlistsc.setVisibility(View.GONE);
            view_cline.setVisibility(View.GONE);
            tl_orderlistsb.setVisibility(View.VISIBLE);
            vp_orderlistsb.setVisibility(View.VISIBLE);
            view_bline.setVisibility(View.VISIBLE);
            // Calling this again, as restart does, reattaches the same adapter and rebuilds the
            // tabs from it.
            vp_orderlistsb.setAdapter(bOrderFragmentAdapter);
            tl_orderlistsb.setupWithViewPager(vp_orderlistsb);
        }
    }

    /**
     * 初始化为C端的订单列表
     */
    void setCHome() {
        // Filtering is B-only, so the right button stays hidden in C mode.
        tv_right.setVisibility(View.GONE);
        if (vp_orderlistsc != null || tl_orderlistsc != null) {
            tl_orderlistsc.setVisibility(View.VISIBLE);
            vp_orderlistsc.setVisibility(View.VISIBLE);
            view_cline.setVisibility(View.VISIBLE);
            tl_orderlistsb.setVisibility(View.GONE);
            vp_orderlistsb.setVisibility(View.GONE);
            view_bline.setVisibility(View.GONE);
            vp_orderlistsc.setAdapter(cOrderFragmentAdapter);
            tl_orderlistsc.setupWithViewPager(vp_orderlistsc);
            // Reads the private "view" field of TabLayout.Tab, expects a LinearLayout whose child
            // 1 is the title TextView, and adds the pull-down icon; any failure is caught and
            // printed, leaving the first tab without the icon and click handler.
            try {
                //获取整个tab布局
                TabLayout.Tab tab = tl_orderlistsc.getTabAt(0);
                // Reads the tab's "view" field (the design library's TabView) by reflection to
                // reach the whole tab row.
                Field field = tab.getClass().getDeclaredField("view");
                field.setAccessible(true);
                final LinearLayout mView = (LinearLayout) field.get(tab);
                //设置标题右边的图标
                TextView childAt = (TextView) mView.getChildAt(1);
                Drawable nav_up = getResources().getDrawable(R.mipmap.pull_down);
                // setCompoundDrawables draws with the drawable's own bounds, so they must be set
                // first; here they use the drawable's minimum size.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                childAt.setCompoundDrawables(null, null, nav_up, null);
                childAt.setCompoundDrawablePadding(5);
                // Clicking the first C tab's row opens the call-select popup.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //全部订单
                        alertAllPop();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void alertAllPop() {
        View popView = View.inflate(getActivity(), R.layout.pop_call, null);
        RecyclerView rv_call = (RecyclerView) popView.findViewById(R.id.rv_call);
        rv_call.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passing this as the listener routes a chosen row to onCallSelect with its position.
        CallSelectAdapter callSelectAdapter = new CallSelectAdapter(getActivity(), this);
        rv_call.setAdapter(callSelectAdapter);
        // Stored in the field so onCallSelect can close it after a choice.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(view_line, ConvertUtils.sp2px(-85), 0);
    }

    /**
     * 弹出框选着按钮
     */
    @Override
    public void onCallSelect(int position) {
        // Relies on alertAllPop having stored the popup; the chosen position always goes to the
        // first C list fragment, whatever C page is showing.
        popupWindow.dismiss();
        CNewOrdersListFragment fragment = (CNewOrdersListFragment) cFragments.get(0);
        fragment.getCOrders(position);
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // All three views share this fragment as click listener, dispatched by id in onClick.
        tv_print.setOnClickListener(this);
        tv_allprint.setOnClickListener(this);
        // Only the B pager is observed, so index always refers to a B page even while the C set is
        // shown.
        vp_orderlistsb.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index = position;
                // Page 3 shows the batch-ship and filter buttons; the bottom bar comes back only
                // if batch mode is still on, detected by the button text "完成". The listed
                // identities lose the batch-ship button but keep the filter.
                if (position == 3) {
                    tv_allprint.setVisibility(View.VISIBLE);
                    tv_right.setVisibility(View.VISIBLE);
                    if ("完成".equals(tv_allprint.getText().toString())) {
                        rr_bottom.setVisibility(View.VISIBLE);
                    } else {
                        rr_bottom.setVisibility(View.GONE);
                    }
                    if ("校园经理".equals(preferenceConfig.getIdentity()) || "楼长".equals(preferenceConfig.getIdentity()) || "客服".equals(preferenceConfig.getIdentity())) {
                        tv_allprint.setVisibility(View.GONE);
                    }
                } else {
                    tv_allprint.setVisibility(View.GONE);
                    rr_bottom.setVisibility(View.GONE);
                    tv_right.setVisibility(View.GONE);
                }
            }
        });
        // The right button ("筛选") fetches the school list and then opens the school/dormitory
        // popup.
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                alertSchool();
            }
        });
        iv_checkall.setOnClickListener(this);
    }

    /**
     * Reapplies the pager set for the current client state, using the same rule as initView.
     */
    public void restart() {
        if ("1".equals(preferenceConfig.getClientState())) {
            setCHome();
        } else if ("2".equals(preferenceConfig.getClientState())) {
            setBHome();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_print:
                // Passes the current page's whole list; printAllOrders sends only the orders whose
                // isCheck is true.
                final ArrayList<HomeOrderInfoBean> checkOrderIds = ((BNewOrdersListFragment) bFragments.get(index)).getPrintOrderIds();
                printAllOrders(checkOrderIds);
                break;
            case R.id.tv_allprint:
                // With no orders on the page, a toast is shown and batch mode is left unchanged;
                // otherwise the click toggles between batch mode ("完成") and normal mode ("批量发货").
                if (((BNewOrdersListFragment) bFragments.get(index)).getCount() == 0) {
                    showToast("暂时无订单可以打印");
                } else {
                    // Entering batch mode shows the bottom bar and the list's check boxes, and
                    // resets the check-all icon to the enabled image.
                    if (isAllprint) {
                        isAllprint = false;
                        rr_bottom.setVisibility(View.VISIBLE);
                        tv_allprint.setText("完成");
                        ((BNewOrdersListFragment) bFragments.get(index)).setCheckVisibleGone(true);
                        iv_checkall.setImageResource(R.mipmap.radio_enable);
                    } else {
                        isAllprint = true;
                        rr_bottom.setVisibility(View.GONE);
                        tv_allprint.setText("批量发货");
                        ((BNewOrdersListFragment) bFragments.get(index)).setCheckVisibleGone(false);
                        iv_checkall.setImageResource(R.mipmap.radio_defaute);
                    }
                }
                break;
            case R.id.iv_checkall:
                // Flips the whole page between all checked and none checked based on isAllCheck,
                // and keeps the check-all icon in step.
                boolean allCheck = ((BNewOrdersListFragment) bFragments.get(index)).isAllCheck();
                if (allCheck) {
                    ((BNewOrdersListFragment) bFragments.get(index)).notifyDataSetChanged(false);
                    iv_checkall.setImageResource(R.mipmap.radio_defaute);
                } else {
                    ((BNewOrdersListFragment) bFragments.get(index)).notifyDataSetChanged(true);
                    iv_checkall.setImageResource(R.mipmap.radio_enable);
                }
                break;
        }
    }

    private void printAllOrders(final ArrayList<HomeOrderInfoBean> checkOrderIds) {
        // Same threading and lifecycle pattern as alertSchool: the loading dialog opens on
        // subscribe, the POST runs on the IO thread and the result is handled on the main thread.
        Observable.just(ApiConfig.PRINT_ALL_ORDERS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject json = null;
                try {
                    StringBuilder temps = new StringBuilder();
                    // Builds "type|orderid" entries for checked orders, with type 2, 1 or 3 taken
                    // from getThird, and skips any order whose type matches none of these. For
                    // example, a checked self-operated order 10 and a checked group order 20 give
                    // "1|10,3|20," before trimming.
                    for (int i = 0; i < checkOrderIds.size(); i++) {
                        HomeOrderInfoBean homeOrderInfoBean = checkOrderIds.get(i);
                        if (homeOrderInfoBean.isCheck()) {
                            //订单类型前缀 2第三方零售 1自营零售 3团购
                            if ("第三方零售".equals(homeOrderInfoBean.getThird())) {
                                temps.append("2").append("|").append(homeOrderInfoBean.getOrderid()).append(",");
                            } else if ("自营零售".equals(homeOrderInfoBean.getThird())) {
                                temps.append("1").append("|").append(homeOrderInfoBean.getOrderid()).append(",");
                            } else if ("团购".equals(homeOrderInfoBean.getThird())) {
                                temps.append("3").append("|").append(homeOrderInfoBean.getOrderid()).append(",");
                            }
                        }
                    }
                    // Drops the trailing comma; when nothing is checked, the parameter is empty
                    // and is still posted.
                    if (temps.toString().endsWith(",")) {
                        temps = new StringBuilder(temps.substring(0, temps.length() - 1));
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("parameter", temps.toString());
                    String post = OkHttpClientManager.post(url, map);
                    // Any network or parse failure leaves json null; the null check below turns
                    // that into the error branch, where a failure toast is shown.
                    json = new JSONObject(post);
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
                    // "sta" equal to "1" is the success case.
                    if (json != null && "1".equals(json.getString("sta"))) {
                        //发货成功后退出批量选择状态
                        setPrintVisibleGone();
                        ((BNewOrdersListFragment) bFragments.get(index)).setCheckVisibleGone(false);
                        showToast("批量发货成功！");
                        ((BNewOrdersListFragment) bFragments.get(index)).getBOrders("", "");
                        new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("确认打印吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, the loop covers every order returned by
                                // getPrintOrderIds, not only the checked ones, setting each
                                // order's JSON "condition" to "已发货" before passing it to
                                // sendReceipt.
                                for (HomeOrderInfoBean checkOrder : checkOrderIds) {
                                    try {
                                        checkOrder.getJson().put("condition", "已发货");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    sendReceipt((MainActivity) getActivity(), checkOrder.getJson());
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                    } else {
                        // A null json, from a failed request, shows a generic failure toast;
                        // otherwise the server's "err" text is shown.
                        showToast(json == null ? "批量发货失败" : json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets only the batch-mode flag, the bottom bar and the button text; the list's check boxes
     * and the check-all icon are left for the caller to handle.
     */
    private void setPrintVisibleGone() {
        isAllprint = true;
        rr_bottom.setVisibility(View.GONE);
        tv_allprint.setText("批量发货");
    }

    /**
     * Sets the check-all icon to the enabled or default image to match the given all-checked
     * state.
     */
    void setCheckAll(boolean isAllCheck) {
        if (isAllCheck) {
            iv_checkall.setImageResource(R.mipmap.radio_enable);
        } else {
            iv_checkall.setImageResource(R.mipmap.radio_defaute);
        }
    }

}
