/*
 * Shows the free-purchase shopping cart. It loads the user's cart from the server into a
 * FreeCartAdapter and keeps the bottom bar (select-all icon, total and settle count) in step with
 * the adapter's selection. A browse mode can settle and an edit mode can delete, and the title
 * bar's right button switches between them. The adapter owns the item list and the selection: the
 * activity reads them back through getChoseList, isAllCheck, getSelectMoney and getGoodNumbers,
 * and the adapter reports changes through onCheckChange. Settling first fetches the user's
 * red-packet amount and then opens FreeCartOrderPreviewAct with that amount and the chosen items.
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
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.adapter.FreeCartAdapter;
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

public class FreeCartActivity extends BaseActivity implements FreeCartAdapter.OnCheckChangeLisener {

    private RelativeLayout rl_bottom;
    private ImageView iv_check;
    private TextView tv_delete;
    private TextView tv_settle_accounts;
    private TextView tv_total_schoolCar;
    /**
     * True while the cart is in edit mode, where the delete button replaces the settle button;
     * only the title bar's right button flips it.
     */
    private boolean isEdit = false;
    /**
     * Mirrors the select-all icon; the icon's own click toggles it, and it is resynced from the
     * adapter after each cart load and each selection change.
     */
    private boolean isAllCheck = false;
    private FreeCartAdapter carAdapter;
    private ImageView iv_no_data;

    /**
     * Set in onCreate to the most recently created instance.
     */
    public static FreeCartActivity activity;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_free_cart);
    }

    @Override
    protected void onDestroy() {
        if(activity==this){
            activity=null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购 购物车");
        setRight("修改");
        rl_bottom= (RelativeLayout) findViewById(R.id.rl_bottom);
        iv_check= (ImageView) findViewById(R.id.iv_check);
        final ListView swipe_target= (ListView) findViewById(R.id.swipe_target);
        tv_delete= (TextView) findViewById(R.id.tv_delete);
        iv_no_data= (ImageView) findViewById(R.id.iv_nodata);
        tv_settle_accounts= (TextView) findViewById(R.id.tv_settle_accounts);
        tv_total_schoolCar= (TextView) findViewById(R.id.tv_total_schoolCar);
        // The adapter is created and attached before the list request starts, so the reply in
        // getFreeCartList always has an adapter to fill; this activity registers as its
        // check-change listener.
        carAdapter=new FreeCartAdapter(this);
        carAdapter.setLisener(this);
        swipe_target.setAdapter(carAdapter);
        // The first load of the cart happens here, once per view setup.
        getFreeCartList();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_settle_accounts.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        iv_check.setOnClickListener(this);
        setRightClick(new BaseActivity.OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Leaving edit mode restores the settle button and the filled select-all icon and
                // calls setChangeAll(true). Entering it shows delete, hides settle, shows the
                // empty icon and calls setChangeAll(false). The right label switches text each
                // time, so the next tap goes the other way.
                if(isEdit){
                    isEdit=false;
                    tv_delete.setVisibility(View.GONE);
                    setRight("修改");
                    iv_check.setImageResource(R.mipmap.radio_enable);
                    carAdapter.setChangeAll(true);
                    tv_settle_accounts.setVisibility(View.VISIBLE);
                }else{
                    isEdit=true;
                    tv_delete.setVisibility(View.VISIBLE);
                    setRight("完成");
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                    carAdapter.setChangeAll(false);
                    tv_settle_accounts.setVisibility(View.GONE);
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_check:
                // Flips the select-all state. For example, false becomes true, the icon turns
                // filled and setChecked(true) is passed to the adapter.
                if(isAllCheck) {
                    isAllCheck=false;
                }else{
                    isAllCheck=true;
                }
                if(isAllCheck) {
                    iv_check.setImageResource(R.mipmap.radio_enable);
                }else{
                    iv_check.setImageResource(R.mipmap.radio_defaute);
                }
                carAdapter.setChecked(isAllCheck);
                break;
            case R.id.tv_delete:
                // An empty selection stops here with a toast, so the confirm dialog only appears
                // when there is something to delete.
                if(carAdapter.getChoseList().size()==0){
                    showToast("请选择要删除的商品");
                    break;
                }
                // Deletion happens only on the positive button; the negative button has no
                // listener and just closes the dialog.
                new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("删除选中商品？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        carAdapter.deleteChose();
                    }
                }).setNegativeButton("取消",null).show();
                break;
            case R.id.tv_settle_accounts:
                // Settling needs at least one chosen item. The list is captured now and carried
                // into the request callback, so the preview receives this exact selection.
                ArrayList<SchoolCarListVo.GoodsBean> choseList = carAdapter.getChoseList();
                if(choseList.size()==0){
                    showToast("请选择要结算的商品");
                    break;
                }
                getRedPackMoney(choseList);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the red-packet amount and starts the order preview only on a reply whose sta is "1".
     * Any other reply, or a failed request, leaves the user on the cart with the loading dialog
     * closed.
     */
    private void getRedPackMoney(final ArrayList<SchoolCarListVo.GoodsBean> choseList) {
        Observable.just(ApiConfig.GET_ALL_REDPACK_MONEY).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid",preferenceConfig.getUid());
                    object = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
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
                    if (json != null && "1".equals(json.getString("sta"))) {
                        // The amount arrives as a string and is parsed, so a reply of "3.50"
                        // becomes 3.5f. A non-numeric value throws and is caught below, so no
                        // screen opens.
                        float redenvelopes = Float.parseFloat(json.getString("redenvelopes"));
                        Intent intent=new Intent(FreeCartActivity.this,FreeCartOrderPreviewAct.class);
                        intent.putExtra("redenvelopes",redenvelopes);
                        // The list goes through the Serializable overload of putExtra, so its
                        // elements must be serializable too.
                        intent.putExtra("selectitems",choseList);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reloads the whole cart with the same threading and null-on-failure handling as
     * getRedPackMoney. It then hands the goods to the adapter and redraws the bottom bar from the
     * adapter's state.
     */
    public void getFreeCartList() {
        Observable.just(ApiConfig.FREE_MARKET_CART_LIST).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid",preferenceConfig.getUid());
                    object = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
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
                    if (json != null && "1".equals(json.getString("sta"))) {
                        SchoolCarListVo carListVo = new Gson().fromJson(json.toString(), SchoolCarListVo.class);
                        ArrayList<SchoolCarListVo.GoodsBean> goods = carListVo.getGoods();
                        carAdapter.setLists(goods);
                        // Select-all is read from the adapter after setLists, so the icon and
                        // isAllCheck match whatever selection the adapter holds for the new list.
                        if(carAdapter.isAllCheck()){
                            isAllCheck=true;
                            iv_check.setImageResource(R.mipmap.radio_enable);
                        }else{
                            iv_check.setImageResource(R.mipmap.radio_defaute);
                            isAllCheck=false;
                        }
                        // An empty cart hides the bottom bar and shows the no-data image.
                        // Otherwise the bar is shown with the chosen count and a two-decimal
                        // total: a selected sum of 12.5 displays as 12.50.
                        if(goods.size()==0){
                            rl_bottom.setVisibility(View.GONE);
                            iv_no_data.setVisibility(View.VISIBLE);
                            tv_settle_accounts.setText("去结算");
                            tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
                            tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
                        }else{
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

    /**
     * Called by the adapter with the selected money, which is formatted to two decimals. The
     * settle count and the select-all icon are read back from the adapter, and isAllCheck is
     * synced with the adapter's select-all state.
     */
    @Override
    public void onCheckChange(float money) {
        tv_total_schoolCar.setText(String.format("合计：￥%.2f", money));
        tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
        isAllCheck=carAdapter.isAllCheck();
        if(carAdapter.isAllCheck()){
            iv_check.setImageResource(R.mipmap.radio_enable);
        }else{
            iv_check.setImageResource(R.mipmap.radio_defaute);
        }
    }
}
