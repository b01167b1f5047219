/*
 * Shows the shopping cart held in ThirdShopMainActivity.lists through a ThirdCarAdapter, and keeps
 * the total, the selected count and the select-all icon in step with that adapter. A "cartchange"
 * broadcast makes setCartDatas reload the shared list, and adapter check changes come back through
 * onCheckChange. The title bar's right button switches between checkout mode and edit mode, where
 * a delete button replaces the settle button. Settling posts the uid and business uid to the
 * order-preview endpoint on an io thread. On a "1" status it packs time lists, address, express
 * options and money fields into extras for ThirdOrderPreviewAct.
 */
package com.evdevan.makerspace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.ThirdGoodsDetailAct;
import com.evdevan.makerspace.activity.ThirdOrderPreviewAct;
import com.evdevan.makerspace.activity.ThirdShopMainActivity;
import com.evdevan.makerspace.adapter.ThirdCarAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.CommonBean;

import java.lang.reflect.Type;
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

public class ThirdCarFragment extends BaseFragment implements ThirdCarAdapter.OnCheckChangeLisener {
    /**
     * Single cached instance shared by getInstance and getInstance1; onDestroy clears it only when
     * it still points at the instance being destroyed.
     */
    private static ThirdCarFragment carFragment;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_thirdcart, null);
    }

    /**
     * Creates an instance only when none is cached, so repeated calls return the same object until
     * onDestroy clears the field.
     */
    public static ThirdCarFragment getInstance() {
        if (carFragment == null) {
            carFragment = new ThirdCarFragment();
        }
        return carFragment;
    }

    private ListView swipe_target;
    private TextView tv_delete;
    private ImageView iv_no_data;
    private View rl_bottom;
    private TextView tv_settle_accounts;//结算
    private TextView tv_total_schoolCar;//合计
    private ImageView iv_check_all;
    /**
     * True while in edit mode, where the delete button is shown and the total and settle button
     * are hidden; flipped only by the right-button handler.
     */
    private boolean isEdit = false;
    /**
     * Drives the select-all icon and the next toggle in onClick; setCartDatas and onCheckChange
     * copy it from the adapter so a tap starts from the adapter's real state.
     */
    private boolean isAllCheck = false;
    private ThirdCarAdapter carAdapter;

    @Override
    protected void initView(View view) {
        rl_bottom = view.findViewById(R.id.rl_bottom);
        // The top bar's height is replaced with the value Util.getWindowStateHeight returns for
        // this context before the other views are looked up.
        RelativeLayout view_top = view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        swipe_target = (ListView) view.findViewById(R.id.swipe_target);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_nodata);
        tv_settle_accounts = (TextView) view.findViewById(R.id.tv_settle_accounts);
        tv_total_schoolCar = (TextView) view.findViewById(R.id.tv_total_schoolCar);
        iv_check_all = (ImageView) view.findViewById(R.id.iv_check_all);
        setRight("修改");
        setMiddleTitle("购物车");
        carAdapter = new ThirdCarAdapter(getActivity());
        carAdapter.setLisener(this);
        swipe_target.setAdapter(carAdapter);
        // The receiver is registered on the host activity here and unregistered in onDestroy; the
        // two must stay paired, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter("cartchange");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Hands the shared list to the adapter, then shows either the empty image or the bottom bar;
     * the total and count labels are refreshed in both cases, and the select-all icon and flag are
     * resynced from the adapter.
     */
    private void setCartDatas() {
        carAdapter.setLists(ThirdShopMainActivity.lists);
        if (ThirdShopMainActivity.lists.size() == 0) {
            iv_no_data.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);
            tv_settle_accounts.setText("去结算");
            tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
            tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
        } else {
            rl_bottom.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.GONE);
            tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
            tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
        }
        isAllCheck = carAdapter.isAllCheck();
        if (carAdapter.isAllCheck()) {
            iv_check_all.setImageResource(R.mipmap.radio_enable);
        } else {
            iv_check_all.setImageResource(R.mipmap.radio_defaute);
            isAllCheck = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
        // Guards against an older instance clearing the field after getInstance1 has already
        // cached a newer one.
        if (carFragment == this) {
            carFragment = null;
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        // The fragment itself is the click listener, so onClick below tells these views apart by
        // id.
        tv_settle_accounts.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first entry of the item's inner list supplies the id sent as "orderid", so
                // each cart item needs at least one entry or get(0) throws
                // IndexOutOfBoundsException.
                SchoolCarListVo.GoodsBean goodsBean = (SchoolCarListVo.GoodsBean) carAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), ThirdGoodsDetailAct.class);
                intent.putExtra("orderid", goodsBean.getList().get(0).getId());
                startActivity(intent);
            }
        });
        iv_check_all.setOnClickListener(this);
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Leaving edit mode restores the total and settle button, calls
                // setChangeAll(true), and redraws the icon from isAllCheck; entering edit mode
                // shows the icon unchecked but leaves isAllCheck unchanged, so leaving edit mode
                // restores the earlier icon.
                if (isEdit) {
                    isEdit = false;
                    setRight("修改");
                    tv_total_schoolCar.setVisibility(View.VISIBLE);
                    carAdapter.setChangeAll(true);
                    tv_settle_accounts.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.GONE);
                    if (isAllCheck) {
                        iv_check_all.setImageResource(R.mipmap.radio_enable);
                    } else {
                        iv_check_all.setImageResource(R.mipmap.radio_defaute);
                    }
                    tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
                } else {
                    tv_total_schoolCar.setVisibility(View.GONE);
                    isEdit = true;
                    setRight("完成");
                    carAdapter.setChangeAll(false);
                    tv_delete.setVisibility(View.VISIBLE);
                    tv_settle_accounts.setVisibility(View.GONE);
                    iv_check_all.setImageResource(R.mipmap.radio_defaute);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_check_all://全选
                // Flips the flag, redraws the icon, and pushes the new state to every item through
                // the adapter's setChecked.
                isAllCheck = !isAllCheck;
                if (isAllCheck) {
                    iv_check_all.setImageResource(R.mipmap.radio_enable);
                } else {
                    iv_check_all.setImageResource(R.mipmap.radio_defaute);
                }
                carAdapter.setChecked(isAllCheck);
                break;
            case R.id.tv_delete:
                // Deleting needs at least one chosen item, and the adapter removes items only
                // after the dialog's positive button is pressed; the negative button just closes
                // the dialog.
                if (carAdapter.getChoseList().size() == 0) {
                    showToast("请选择要删除的商品");
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("温馨提示")
                            .setMessage("删除选中商品？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    carAdapter.deleteChose();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
                break;
            case R.id.tv_settle_accounts:
                ArrayList<SchoolCarListVo.GoodsBean> choseList = carAdapter.getChoseList();
                if (choseList.size() == 0) {
                    showToast("请选择要结算的商品");
                } else {
                    // Settling goes ahead only when ThirdHomeFragment's shopHeadDetailBean is set;
                    // otherwise the tap does nothing and shows no message.
                    if(null!=ThirdHomeFragment.getInstance().shopHeadDetailBean){
                        // Becomes 1 as soon as any chosen item's first entry has type "1"; for
                        // types "2", "1", "2" the loop stops at the second item and passes "1".
                        int hasPhysical=0;
                        for(int i = 0;i<choseList.size();i++){
                            if("1".equals(choseList.get(i).getList().get(0).getType())){
                                hasPhysical=1;
                                break;
                            }
                        }
                        toOrderDetail(choseList,String.valueOf(hasPhysical));
                    }
                }
                break;
        }
    }


    /**
     * Shared Gson used to turn the pickup and delivery time arrays into CommonBean lists.
     */
    private Gson gson = new Gson();

    /**
     * Calls the order-preview endpoint off the main thread, then builds the extras
     * ThirdOrderPreviewAct reads. A failed request reaches onError, which tells the user.
     */
    private void toOrderDetail(final ArrayList<SchoolCarListVo.GoodsBean> choseList, final String hasPhysical) {
        // doOnSubscribe shows the loading dialog when subscribed, bindToLifecycle ties the chain
        // to the fragment's lifecycle, the first observeOn runs the blocking post on an io thread,
        // and the second brings the result back to the main thread for UI work.
        Observable.just(ApiConfig.TO_ORDER_PREVIEW)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("business_uid",ThirdShopMainActivity.businessUid);
                            // A response body that is not a JSON object also throws here, and the
                            // wrap below sends it to onError, so map never emits a half-built
                            // result.
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                        return jsonObject;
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
                        showToast("结算失败");
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            // The dialog is dismissed here and again in onCompleted, since both
                            // run after a successful response.
                            dismissDialog();
                            // Success needs "sta" to be the string "1"; anything else falls to the
                            // "err" branch below.
                            if (jsonObject != null && ("1".equals(jsonObject.getString("sta")))) {
                                Type type = new TypeToken<List<CommonBean>>() {
                                }.getType();
                                // A missing "pickuptime" or "deliverytime" key throws
                                // JSONException into the outer catch, so no screen opens and no
                                // message is shown.
                                ArrayList<CommonBean> list = gson.fromJson(jsonObject.getJSONArray("pickuptime").toString(), type);
                                ArrayList<CommonBean> list2 = gson.fromJson(jsonObject.getJSONArray("deliverytime").toString(), type);
                                Intent intent = new Intent(getActivity(), ThirdOrderPreviewAct.class);
                                // The tips text is optional; a missing "tips" object or "dmnr" key
                                // only skips this one extra.
                                try {
                                    intent.putExtra("tips", jsonObject.getJSONObject("tips").getString("dmnr"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                intent.putExtra("timedatas", list);
                                intent.putExtra("timedatas2", list2);
                                // A "redenvelopes" value that is not numeric throws
                                // NumberFormatException into the outer catch and stops the
                                // navigation.
                                intent.putExtra("redenvelopes", Float.parseFloat(jsonObject.getString("redenvelopes")));//红包
                                intent.putExtra("selectitems", choseList);
                                String location = jsonObject.getString("location");
                                // An empty location or the literal string "null" gives an envelope
                                // with a null list; otherwise the location is parsed as an object
                                // and wrapped in the same err, sta and list envelope.
                                if (!TextUtils.isEmpty(location) && !"null".equals(location)) {
                                    JSONObject addressObject = new JSONObject();
                                    addressObject.put("err", "");
                                    addressObject.put("sta", "1");
                                    addressObject.put("list", new JSONObject(location));
                                    intent.putExtra("addressJson", addressObject.toString());
                                } else {
                                    intent.putExtra("addressJson", "{\"err\": \"\",\"sta\": \"1\", \"list\": null}");
                                }
                                // The express options are wrapped in the same err, sta and list
                                // envelope shape as the address.
                                JSONObject thirdExpressObject = new JSONObject();
                                JSONArray expressArray = jsonObject.getJSONArray("express");
                                String dispatching = jsonObject.getString("dispatching");
                                // Index 1 is passed to removeJsonObject when no chosen item is
                                // physical, or when one is and dispatching is "0"; for hasPhysical
                                // "1" and dispatching "1" the array is kept whole.
                                if("1".equals(hasPhysical)){
                                    if ("0".equals(dispatching)) {
                                        expressArray = removeJsonObject(expressArray, 1);
                                    }
                                }else{
                                    expressArray = removeJsonObject(expressArray, 1);
                                }
                                thirdExpressObject.put("err", "");
                                thirdExpressObject.put("sta", "1");
                                thirdExpressObject.put("list", expressArray);
                                intent.putExtra("thirdExpress", thirdExpressObject.toString());
                                // Unlike tips, the buyingbag amount is required; a missing key
                                // aborts the whole step through the outer catch.
                                intent.putExtra("packagemoney", jsonObject.getJSONObject("buyingbag").getString("dmnr"));
                                // Only the pickup list is checked: an empty one blocks navigation
                                // with a toast, while an empty delivery list still opens the
                                // preview.
                                if (list.size() == 0) {
                                    showToast("配送时间不能为空！");
                                } else {
                                    startActivity(intent);
                                }
                            } else {
                                // Any other status shows the server's "err" text to the user.
                                showToast(jsonObject.getString("err"));
                            }
                        } catch (Exception e) {
                            // Errors in building the extras are only printed; the dialog is
                            // already gone and no screen opens.
                            e.printStackTrace();
                        }
                    }
                });
    }


    //自定义广播
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every "cartchange" broadcast received while registered reloads the cart from the
            // shared list.
            setCartDatas();
        }
    };

    @Override
    public void onCheckChange(float money) {
        tv_total_schoolCar.setText(String.format("合计：￥%.2f", money));
        tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
        if (carAdapter.isAllCheck()) {
            isAllCheck = true;
            iv_check_all.setImageResource(R.mipmap.radio_enable);
        } else {
            iv_check_all.setImageResource(R.mipmap.radio_defaute);
        }
    }

    /**
     * Always builds a fresh instance and replaces the cached one, so later getInstance calls
     * return this new object.
     */
    public static ThirdCarFragment getInstance1() {
        carFragment = new ThirdCarFragment();
        return carFragment;
    }
}
