/*
 * Shows the user's shopping-card cart, lets them tick items, delete ticked items in edit mode, and
 * submit ticked items as an order that is then paid on WXPayEntryActivity. initView attaches a
 * ShopCardCartAdapter and starts getCardCarts, which posts the uid on an IO thread, parses the
 * "goods" array into the static datas list and hands it to the adapter. The adapter holds all
 * selection state: the activity reads getChoseList, getSelectMoney and getGoodNumbers from it, and
 * the adapter reports checkbox changes through onCheckChange, which redraws the total and the
 * settle count. Both network calls count a response as a success only when its "sta" field is the
 * string "1".
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.ShopCardCartAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.ShopCardCartBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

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

public class CardShopCartActivity extends BaseActivity implements ShopCardCartAdapter.OnCheckChangeLisener {


    private TextView tv_delete;
    private ImageView iv_no_data;
    /**
     * Static, so the last loaded cart outlives this activity and is shared by its instances;
     * getCardCarts clears and refills it rather than replacing it, so the same list object stays
     * in use.
     */
    public static ArrayList<ShopCardCartBean> datas = new ArrayList<>();
    private ShopCardCartAdapter carAdapter;
    private TextView tv_settle_accounts;
    private TextView tv_total_schoolCar;
    private CheckBox cb_selectall;
    /**
     * Edit-mode flag toggled by the title-bar right button; it only controls whether the delete
     * button is visible.
     */
    private boolean isEdit = false;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardshop_cart);
    }

    @Override
    protected void initView() {
        setRight("修改");
        setMiddleTitle("购物卡");
        setBackEnable();
        ListView swipe_target = (ListView) findViewById(R.id.swipe_target);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        iv_no_data = (ImageView) findViewById(R.id.iv_nodata);
        tv_settle_accounts = (TextView) findViewById(R.id.tv_settle_accounts);
        tv_total_schoolCar = (TextView) findViewById(R.id.tv_total_schoolCar);
        cb_selectall = (CheckBox) findViewById(R.id.cb_selectall);
        carAdapter = new ShopCardCartAdapter(this);
        carAdapter.setLisener(this);
        swipe_target.setAdapter(carAdapter);

        // Called after the adapter is attached, so the response can be handed straight to
        // carAdapter.
        getCardCarts();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_settle_accounts.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        //全选按钮监听
        cb_selectall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all passes the checked state to the adapter, which holds all selection
                // state.
                carAdapter.setChecked(isChecked);
            }
        });
        // The right button switches between edit mode (label 完成, delete button shown) and normal
        // mode (label 修改, delete button hidden).
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                if(isEdit==true){
                    isEdit = false;
                    tv_delete.setVisibility(View.GONE);
                    setRight("修改");
                    tv_delete.setVisibility(View.GONE);
                }else{
                    isEdit = true;
                    tv_delete.setVisibility(View.VISIBLE);
                    setRight("完成");
                    tv_delete.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_settle_accounts:
                // Settling uses only the items the adapter reports as chosen; an empty selection
                // stops with a toast before any request is made.
                ArrayList<ShopCardCartBean> choseList = carAdapter.getChoseList();
                if (choseList.size() == 0) {
                    showToast("请选择要结算的购物卡");
                    return;
                }
                // Joins the chosen ids and keeps a trailing comma, e.g. ids 12 and 15 give
                // "12,15,", which is sent unchanged as the shoppingid parameter.
                String cartIds = "";
                for(int i = 0; i < choseList.size(); i++){
                    ShopCardCartBean shopCardCartBean = choseList.get(i);
                    cartIds = cartIds + shopCardCartBean.getId() + ",";
                }
                // The selected amount is passed along so the payment screen receives it as the
                // "data" extra.
                submitCart(cartIds, carAdapter.getSelectMoney());
                break;
            case R.id.tv_delete:
                if(carAdapter.getChoseList().size() == 0){
                    showToast("请选择要删除的购物卡");
                    return;
                }
                new AlertDialog.Builder(this).
                        setTitle("温馨提示")
                        .setMessage("删除选中购物卡？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion happens only after the user confirms, and the adapter's
                                // deleteChose does all of it.
                                carAdapter.deleteChose();
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();
                break;
        }
    }

    /**
     * Posts the selected cart ids with the uid to create a card order, then opens payment for it.
     * doOnSubscribe shows the loading dialog on the subscribing (main) thread before the work
     * moves to the IO scheduler.
     */
    private void submitCart(final String cartIds, final float money) {
        Observable.just(ApiConfig.SUBMIT_CARDCART_ORDER)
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
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("shoppingid", cartIds);
                            // Any network or JSON failure is caught and becomes a null result, so
                            // errors reach onNext as null instead of onError, and onNext must
                            // check for null.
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
                            // A null result (network or parse failure) shows a toast; only sta "1"
                            // goes on to payment, and any other response just closes the dialog
                            // and leaves the user on the cart.
                            if (json == null) {
                                showToast("提交失败，请检查网络后重试");
                                return;
                            }
                            if ("1".equals(json.getString("sta"))) {
                                Intent intent = new Intent(CardShopCartActivity.this, WXPayEntryActivity.class);
                                // The order id passed on is the response's vcardorderid prefixed
                                // with the value of CommonString.DZGWK(); type "card" tells the
                                // payment screen it is a card order.
                                intent.putExtra("orderid", CommonString.DZGWK()+json.getString("vcardorderid"));
                                intent.putExtra("type","card");
                                intent.putExtra("data",money);
                                startActivity(intent);
                                // The cart closes once payment is launched, so going back from
                                // payment does not return here.
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
        ;
    }

    /**
     * Fetches the cart for the current uid and fills datas and the adapter; it shows no loading
     * dialog, and on failure the list stays as it was.
     */
    private void getCardCarts() {
        Observable.just(ApiConfig.GET_SHOPCARD_CART)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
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

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            if (json != null&&"1".equals(json.getString("sta"))) {
                                JSONArray list = json.getJSONArray("goods");
                                Type type = new TypeToken<List<ShopCardCartBean>>() {
                                }.getType();
                                // The TypeToken makes Gson build ShopCardCartBean elements rather
                                // than generic maps; Gson returns an ArrayList for a List type,
                                // which the cast relies on.
                                ArrayList<ShopCardCartBean> shopCardBeanLists = (ArrayList<ShopCardCartBean>) gson.fromJson(list.toString(), type);
                                // Clear then addAll replaces the contents of the shared static
                                // list while keeping the same object.
                                datas.clear();
                                datas.addAll(shopCardBeanLists);
                                carAdapter.setLists(datas);
                                // Both branches write the same total and count text from the
                                // adapter; they differ only in whether the no-data image is shown.
                                if (datas.size() == 0) {
                                    iv_no_data.setVisibility(View.VISIBLE);

                                    tv_settle_accounts.setText("去结算");
                                    tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
                                    tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));

                                } else {
                                    iv_no_data.setVisibility(View.GONE);
                                    tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
                                    tv_total_schoolCar.setText(String.format("合计：￥%.2f", carAdapter.getSelectMoney()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
        ;

    }

    /**
     * Called by the adapter when the selection changes; money is formatted to two decimals, e.g.
     * 150.5 shows as ￥150.50, and the count is read again from the adapter.
     */
    @Override
    public void onCheckChange(float money) {
        tv_total_schoolCar.setText(String.format("合计：￥%.2f", money));
        tv_settle_accounts.setText(String.format("去结算(%d)", carAdapter.getGoodNumbers()));
    }
}
