/*
 * Shows the cart held in DapengMarketActivity.lists in a ListView through DaPengCarAdapter, and
 * keeps the bottom bar (total price, selected count, select-all icon) in step with the adapter's
 * selection. initView wires the adapter and registers a receiver for the "cartchange" broadcast,
 * which reloads the list through setCartDatas. onDestroy unregisters that receiver, so the two
 * calls must stay paired. The title's right button switches between a settle mode and an edit
 * mode, which swaps the settle button for a delete button. Settling first posts the user id off
 * the main thread to fetch a red-packet amount, then opens the order preview with the selected
 * goods and that amount.
 */
package com.evdevan.makerspace.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.DaPengGoodsDetailAct;
import com.evdevan.makerspace.activity.DaPengOrderPreviewAct;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.adapter.DaPengCarAdapter;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DaPengCarFragment extends BaseFragment implements DaPengCarAdapter.OnCheckChangeLisener {

    private ListView swipe_target;
    private DaPengCarAdapter carAdapter;
    private TextView tv_delete, tv_total_schoolCar, tv_settle_accounts;
    private ImageView iv_no_data, iv_check;
    /**
     * False means settle mode with the settle button shown; true means edit mode with the delete
     * button shown instead.
     */
    private boolean isEdit = false;
    /**
     * Mirrors the select-all icon. Clicks flip it, and setCartDatas and onCheckChange reset it
     * from the adapter so the next click flips from the real state.
     */
    private boolean isAllCheck = false;
    private View rl_bottom;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // With a null parent, the layout's root LayoutParams are not resolved against a container
        // at inflation time.
        return inflater.inflate(R.layout.school_fragment_car, null);
    }

    /**
     * Each call builds a new fragment; earlier instances are not reused.
     */
    public static DaPengCarFragment getInstance() {
        return new DaPengCarFragment();
    }

    @Override
    protected void initView(View view) {
        rl_bottom = view.findViewById(R.id.rl_bottom);
        RelativeLayout view_top = (RelativeLayout) view.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = Util.getWindowStateHeight(getContext());
        view_top.setLayoutParams(params);
        swipe_target = (ListView) view.findViewById(R.id.swipe_target);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        iv_no_data = (ImageView) view.findViewById(R.id.iv_nodata);
        tv_settle_accounts = (TextView) view.findViewById(R.id.tv_settle_accounts);
        tv_total_schoolCar = (TextView) view.findViewById(R.id.tv_total_schoolCar);
        iv_check = (ImageView) view.findViewById(R.id.iv_check);
        setRight("修改");
        setMiddleTitle("购物车");
        carAdapter = new DaPengCarAdapter(getActivity());
        carAdapter.setLisener(this);
        swipe_target.setAdapter(carAdapter);

        // Refresh the cart whenever its contents change elsewhere
        IntentFilter intentFilter = new IntentFilter("cartchange");
        // The receiver is registered on the host activity rather than the fragment, so it must be
        // unregistered on that same activity in onDestroy, or the activity keeps a registered
        // receiver after the fragment is gone.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setCartDatas();

        }
    };

    /**
     * In this class it is only called from the cartchange receiver. The adapter is handed the same
     * list object the market activity holds, so later changes to that list only show up after the
     * next call.
     */
    public void setCartDatas() {
        carAdapter.setLists(DapengMarketActivity.lists);


        // An empty cart hides the bottom bar and shows the no-data image. Both branches still
        // write the total and count from the adapter, formatted so that a total of 12.5 reads
        // "合计：￥12.50".
        if (DapengMarketActivity.lists.size() == 0) {
            rl_bottom.setVisibility(View.GONE);
            iv_no_data.setVisibility(View.VISIBLE);
            tv_settle_accounts.setText("去结算");
            tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
            tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
        } else {
            iv_no_data.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
            tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
            tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
        }
        // The select-all icon is recomputed from the adapter because a reload may add items that
        // are not selected or remove ones that were.
        if (carAdapter.isAllCheck()) {
            isAllCheck = true;
            iv_check.setImageResource(R.mipmap.radio_enable);
        } else {
            iv_check.setImageResource(R.mipmap.radio_defaute);
            isAllCheck = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView. A second unregister on the same receiver would
        // throw, so this must not be repeated elsewhere.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void initData() {
    }


    @Override
    protected void initLisener() {
        tv_settle_accounts.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        swipe_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with the id of the first entry in the bean's inner list,
                // so each bean is expected to hold at least one entry.
                SchoolCarListVo.GoodsBean schoolHomeItemBean = (SchoolCarListVo.GoodsBean) carAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), DaPengGoodsDetailAct.class);
                intent.putExtra("orderid", schoolHomeItemBean.getList().get(0).getId());
                startActivity(intent);
            }
        });
        iv_check.setOnClickListener(this);
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Leaving edit mode selects everything again with setChangeAll(true) and marks the
                // icon checked. Entering edit mode clears the selection, so deletions start from
                // nothing chosen.
                if (isEdit) {
                    isEdit = false;
                    setRight("修改");
                    carAdapter.setChangeAll(true);
                    isAllCheck = true;
                    iv_check.setImageResource(R.mipmap.radio_enable);
                    tv_settle_accounts.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.GONE);
                } else {
                    isEdit = true;
                    setRight("完成");
                    carAdapter.setChangeAll(false);
                    isAllCheck = false;
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                    tv_settle_accounts.setVisibility(View.GONE);
                    tv_delete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_check:
                // The flag is flipped first, then the icon and the adapter's selection both follow
                // the new value.
                if (isAllCheck)
                    isAllCheck = false;
                else
                    isAllCheck = true;
                if (isAllCheck) {
                    iv_check.setImageResource(R.mipmap.radio_enable);
                } else {
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                }
                carAdapter.setChecked(isAllCheck);
                break;
            case R.id.tv_delete:
                // Nothing is deleted without confirmation. Only the positive button calls
                // deleteChose, and the null negative listener just closes the dialog.
                if (carAdapter.getChoseList().size() == 0) {
                    showToast("请选择要删除的商品");
                } else {
                    new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("删除选中商品？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            carAdapter.deleteChose();
                        }
                    }).setNegativeButton("取消", null).show();
                }
                break;
            case R.id.tv_settle_accounts:
                // Declared final because the subscriber in getRedPackMoney captures it and sends
                // it on after the network reply arrives.
                final ArrayList<SchoolCarListVo.GoodsBean> choseList = carAdapter.getChoseList();
                if (choseList.size() == 0) {
                    showToast("请选择要结算的商品");
                } else {
                    getRedPackMoney(choseList);
                }
                break;
        }
    }

    private void getRedPackMoney(final ArrayList<SchoolCarListVo.GoodsBean> choseList) {
        // doOnSubscribe shows the loading dialog when subscription starts, and bindToLifecycle
        // ties the chain to the fragment's lifecycle. The first observeOn moves the map and its
        // blocking post onto the io scheduler. The second returns delivery to the main thread for
        // UI work.
        Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY)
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

                        // Any failure in the post or in JSON parsing is swallowed and yields null.
                        // That null reaches onNext as a network-error toast instead of going
                        // through onError.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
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
                        // Each terminal path dismisses the loading dialog, and onNext dismisses it
                        // too before acting on the reply.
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
                                showToast("网络异常，请稍后重试");
                                return;
                            }
                            // Only a "sta" of "1" continues; any other value does nothing. For
                            // example, a "redenvelopes" value of "3.50" becomes 3.5f, while a
                            // non-numeric value throws NumberFormatException, which the catch
                            // below swallows.
                            if ("1".equals(json.getString("sta"))) {
                                float redenvelopes = Float.parseFloat(json.getString("redenvelopes"));
                                Intent intent = new Intent(getActivity(), DaPengOrderPreviewAct.class);
                                // The selected beans travel through the ArrayList putExtra
                                // overload, so they are written into the Intent rather than shared
                                // by reference.
                                intent.putExtra("selectitems", choseList);
                                intent.putExtra("redenvelopes", redenvelopes);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCheckChange(float money) {
        isAllCheck = carAdapter.isAllCheck();
        tv_total_schoolCar.setText(String.format("合计：￥%.2f", money));
        tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
        if (carAdapter.isAllCheck()) {
            iv_check.setImageResource(R.mipmap.radio_enable);
        } else {
            iv_check.setImageResource(R.mipmap.radio_defaute);
        }
    }

}
