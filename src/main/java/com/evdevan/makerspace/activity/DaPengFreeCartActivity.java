/*
 * Runs the free-purchase cart for one section, identified by the "shopid" extra. It loads the cart
 * from the server, fills DaPengFreeCartAdapter, and keeps the bottom bar's total and count in step
 * through the adapter's onCheckChange callback. A toggle in the right title switches between
 * checkout mode and edit mode, where the delete button replaces the settle button. Settling first
 * fetches the user's red-packet amount, then opens DaPengFreeCartOrderPreviewAct with that amount,
 * the chosen goods and the section id. getFreeCartList is public, and the most recently created
 * instance is held in the static activity field.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.DaPengFreeCartAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;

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

public class DaPengFreeCartActivity extends BaseActivity implements DaPengFreeCartAdapter.OnCheckChangeLisener {

    private RelativeLayout rl_bottom;
    private TextView tv_delete, tv_total_schoolCar, tv_settle_accounts;
    /**
     * True while in edit mode, where the right title reads "完成" and the delete button is shown.
     */
    private boolean isEdit = false;
    private ImageView iv_check, iv_no_data;
    private DaPengFreeCartAdapter carAdapter;
    /**
     * Mirrors the select-all icon; it is flipped by the icon's click and resynced from the adapter
     * whenever the cart reloads.
     */
    private boolean isAllCheck = false;
    /**
     * Set in onCreate to the most recently created instance and cleared in onDestroy.
     */
    public static DaPengFreeCartActivity activity;
    private String shopid;// 专区id

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_free_cart);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购 购物车");
        setRight("修改");
        ListView swipe_target = (ListView) findViewById(R.id.swipe_target);

        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        tv_settle_accounts = (TextView) findViewById(R.id.tv_settle_accounts);
        tv_total_schoolCar = (TextView) findViewById(R.id.tv_total_schoolCar);
        iv_check = (ImageView) findViewById(R.id.iv_check);

        carAdapter = new DaPengFreeCartAdapter(DaPengFreeCartActivity.this);
        carAdapter.setLisener(DaPengFreeCartActivity.this);
        swipe_target.setAdapter(carAdapter);

        // Uses shopid, so initIntent must have run before initView for the request to carry the
        // section id.
        getFreeCartList();

    }

    @Override
    protected void initIntent() {
        shopid = getIntent().getStringExtra("shopid");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        // The activity itself handles these clicks in onClick, switching on the view id.
        tv_settle_accounts.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        iv_check.setOnClickListener(this);
        setRightClick(new BaseActivity.OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Leaving edit mode restores the "修改" label, hides delete, shows settle and calls
                // the adapter's setChangeAll(true).
                if (isEdit) {
                    isEdit = false;
                    isAllCheck = true;
                    tv_delete.setVisibility(View.GONE);
                    setRight("修改");
                    tv_delete.setVisibility(View.GONE);
                    iv_check.setImageResource(R.mipmap.radio_enable);
                    carAdapter.setChangeAll(true);
                    tv_settle_accounts.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.GONE);
                } else {
                    // Entering edit mode hides the settle button so only delete applies, shows the
                    // select-all icon unchecked and calls the adapter's setChangeAll(false).
                    isEdit = true;
                    isAllCheck = false;
                    setRight("完成");
                    tv_delete.setVisibility(View.VISIBLE);
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                    carAdapter.setChangeAll(false);
                    tv_settle_accounts.setVisibility(View.GONE);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_check:
                // Toggles select-all, updates the icon to match, then pushes the new state to the
                // adapter, which decides which rows become checked.
                if (isAllCheck) {
                    isAllCheck = false;
                } else {
                    isAllCheck = true;
                }
                if (isAllCheck) {
                    iv_check.setImageResource(R.mipmap.radio_enable);
                } else {
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                }
                carAdapter.setChecked(isAllCheck);
                break;
            case R.id.tv_delete:
                // An empty selection shows a toast and returns before any dialog opens.
                if (carAdapter.getChoseList().size() == 0) {
                    showToast("请选择要删除的商品");
                    return;
                }
                new AlertDialog.Builder(DaPengFreeCartActivity.this)
                        .setTitle("温馨提示")
                        .setMessage("删除选中商品？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion is left to the adapter and happens only after the user
                                // confirms; cancelling does nothing.
                                carAdapter.deleteChose();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();

                break;
            case R.id.tv_settle_accounts:
                // Settling with nothing chosen only shows a toast; otherwise the red-packet amount
                // is fetched before navigating.
                final ArrayList<SchoolCarListVo.GoodsBean> choseList = carAdapter.getChoseList();
                if (choseList.size() == 0) {
                    showToast("请选择要结算的商品");
                } else {
                    getRedPackMoney(choseList);
                }
                break;
        }
    }

    /**
     * Posts only the user id; the chosen goods are held by the closure and forwarded once the
     * reply arrives.
     */
    private void getRedPackMoney(final ArrayList<SchoolCarListVo.GoodsBean> choseList) {
        Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on subscription, before the IO-thread post, so the loading dialog
                        // covers the whole request.
                        showLoadDialog();
                    }
                })
                .compose(DaPengFreeCartActivity.this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // A network or JSON failure becomes null, which onNext reports to the
                        // user after closing the dialog.
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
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
                            // The dialog is dismissed here and again on completion; navigation
                            // happens only on a reply whose "sta" is "1".
                            dismissDialog();
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // A missing or non-numeric "redenvelopes" throws and is caught
                                // below, so the preview screen is not opened.
                                float redenvelopes = Float.parseFloat(json.getString("redenvelopes"));// 总共能领取的红包金额
                                Intent intent = new Intent(DaPengFreeCartActivity.this, DaPengFreeCartOrderPreviewAct.class);
                                intent.putExtra("redenvelopes", redenvelopes);
                                // An ArrayList goes through the Serializable overload of putExtra,
                                // so each GoodsBean has to serialize for the preview screen to
                                // receive the selection.
                                intent.putExtra("selectitems", choseList);
                                intent.putExtra("shopid", shopid);
                                startActivity(intent);
                            } else if (json == null) {
                                showToast("获取红包信息失败，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the user id and the section id; on a reply whose "sta" is "1", it replaces the
     * adapter's rows with the whole cart.
     */
    public void getFreeCartList() {
        Observable.just(ApiConfig.DAPENG_FREE_MARKET_CART_LIST)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(DaPengFreeCartActivity.this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("shopid", shopid);
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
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
                                // The whole reply is mapped onto SchoolCarListVo, and its goods
                                // list is used as is.
                                SchoolCarListVo carListVo = new Gson().fromJson(json.toString(), SchoolCarListVo.class);
                                ArrayList<SchoolCarListVo.GoodsBean> goods = carListVo.getGoods();
                                carAdapter.setLists(goods);
                                // The select-all flag and icon are resynced from the adapter after
                                // the new rows are set, so they reflect the rows just loaded.
                                if (carAdapter.isAllCheck()) {
                                    isAllCheck = true;
                                    iv_check.setImageResource(R.mipmap.radio_enable);
                                } else {
                                    iv_check.setImageResource(R.mipmap.radio_defaute);
                                    isAllCheck = false;
                                }
                                // An empty cart hides the bottom bar and shows the no-data image.
                                // Otherwise the bar shows the total to two decimals, so 12.5
                                // becomes ￥12.50, next to the chosen count.
                                if (goods.size() == 0) {
                                    rl_bottom.setVisibility(View.GONE);
                                    iv_no_data.setVisibility(View.VISIBLE);
                                    tv_settle_accounts.setText("去结算");
                                    tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
                                    tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
                                } else {
                                    rl_bottom.setVisibility(View.VISIBLE);
                                    iv_no_data.setVisibility(View.GONE);
                                    tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
                                    tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onCheckChange(float money) {
        tv_total_schoolCar.setText(String.format("合计：￥%.2f", money));
        tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
        if (carAdapter.isAllCheck()) {
            isAllCheck = true;
            iv_check.setImageResource(R.mipmap.radio_enable);
        } else {
            isAllCheck = false;
            iv_check.setImageResource(R.mipmap.radio_defaute);
        }
    }
}
