/*
 * Shows an order confirmation screen for goods picked from a shop's cart, works out what the user
 * must pay, and submits the order. initView sums the goods prices from the intent's selected list.
 * The address, delivery and card pickers report back through onActivityResult, which updates
 * isExpress, deliveryFee, strs and the address strings. setGroupData reads those fields to work
 * out the amount again after each change, taking off the red packet and cards. Each server call
 * posts on an IO thread behind a loading dialog, turns failures into null and handles the JSON on
 * the main thread. Submitting checks the pay password first when cards are chosen, then opens
 * payment only if an amount remains.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.activity.AddressListActivity;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.AddressBean;
import com.evdevan.makerspace.vo.DefaultAddressVo;
import com.evdevan.makerspace.vo.OrderGood;
import com.evdevan.makerspace.vo.OrderPreviewBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Shop name, id and place come from static fields of DapengMarketActivity, so that screen must
 * have set them before this one opens.
 */
public class DaPengOrderPreviewAct extends BaseActivity {
    /**
     * ed_remark_orderPreview is declared as a TextView but is assigned an EditText, so only
     * TextView methods such as getText are used on it here.
     */
    private TextView tv_userName_orderPreview, tv_tell_orderPreview, tv_address_orderPreview, tv_settlement_orderPreview, ed_remark_orderPreview, tv_total_orderPreview, tv_delivery_money, tv_ems,
            tv_ems_hint, tv_place, tv_self, tv_date_time, tv_cardnum, tv_card, tv_redpack;
    private RelativeLayout rr_delivery, rr_add_address, rr_ems, rl_showAddress, rr_money, rr_card;
    /**
     * Cart entries passed in under "selectitems"; each entry's first list element supplies the
     * price, image and retail id, and getNum supplies the quantity as a string.
     */
    private ArrayList<SchoolCarListVo.GoodsBean> choseList;
    /**
     * Receiver name, joined address text and phone, filled from the default address or from the
     * picked one; submitOrders sends them as they stand, and they stay empty until an address is
     * loaded.
     */
    private String nameStr = "", locationStr = "", telStr = "", deliveryDate;
    /**
     * Goods total only, with no delivery fee and no deductions; it is built once in initView and
     * then passed to the card picker and to the delivery fee check.
     */
    private float totalMoney = 0;
    /**
     * Red packet amount from the intent, defaulting to 0; a value of 0 disables the checkbox in
     * initView.
     */
    private float redenvelopes;
    private CheckBox cb_redpack;
    private Gson gson = new Gson();
    /**
     * True after the delivery picker returns express delivery; false means self pick-up, which
     * adds no fee and needs no address.
     */
    private boolean isExpress = false;
    /**
     * Fee added to the goods total by setGroupData, but only while isExpress is true;
     * getDeliveryMoney sets it to either the fee or 0.
     */
    private float deliveryFee = 0;
    /**
     * Cleared at the start of each fee request and set only after a fee response parses, so
     * express orders cannot be submitted while the fee is unknown or after a failed request.
     */
    private boolean deliveryFeeReady = false;
    /**
     * Static handle to the live screen; onCreate sets it and onDestroy clears it.
     */
    public static DaPengOrderPreviewAct activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_preview);
        activity = this;
    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance that is destroyed late from clearing the
        // handle of a newer instance.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setBackEnable();
        // Read before the views are bound; the checkbox setup at the end of this method depends on
        // it.
        redenvelopes = getIntent().getFloatExtra("redenvelopes", 0);
        cb_redpack = (CheckBox) findViewById(R.id.cb_redpack);
        tv_redpack = (TextView) findViewById(R.id.tv_redpack);
        rr_card = (RelativeLayout) findViewById(R.id.rr_card);
        tv_cardnum = (TextView) findViewById(R.id.tv_cardnum);
        tv_card = (TextView) findViewById(R.id.tv_card);
        TextView tv_shop_orderPreview = (TextView) findViewById(R.id.tv_shop_name);
        tv_shop_orderPreview.setText(DapengMarketActivity.shopName);
        tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_self = (TextView) findViewById(R.id.tv_self);
        // The loops below call size() on this list, so the intent must carry "selectitems".
        choseList = (ArrayList<SchoolCarListVo.GoodsBean>) getIntent().getSerializableExtra("selectitems");
        int num = 0;
        setMiddleTitle("填写订单");
        LinearLayout ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        rr_delivery = (RelativeLayout) findViewById(R.id.rr_delivery);
        rr_add_address = (RelativeLayout) findViewById(R.id.rr_add_address);
        rr_ems = (RelativeLayout) findViewById(R.id.rr_ems);
        rl_showAddress = (RelativeLayout) findViewById(R.id.rr_address_detail);
        tv_delivery_money = (TextView) findViewById(R.id.tv_delivery_money);
        rr_money = (RelativeLayout) findViewById(R.id.rr_money);
        tv_userName_orderPreview = (TextView) findViewById(R.id.tv_userName);
        tv_tell_orderPreview = (TextView) findViewById(R.id.tv_orderphone);
        tv_ems = (TextView) findViewById(R.id.tv_ems);
        tv_address_orderPreview = (TextView) findViewById(R.id.tv_address_order);
        tv_settlement_orderPreview = (TextView) findViewById(R.id.tv_submitorders);
        tv_ems_hint = (TextView) findViewById(R.id.tv_ems_hint);
        TextView tv_goods_orderPreview = (TextView) findViewById(R.id.tv_good_num);
        TextView tv_sum_orderPreview = (TextView) findViewById(R.id.tv_sum_goods);
        tv_total_orderPreview = (TextView) findViewById(R.id.tv_total_money);
        ed_remark_orderPreview = (EditText) findViewById(R.id.et_remark);
        for (int i = 0; i < choseList.size(); i++) {
            SchoolCarListVo.GoodsBean goodsBean = choseList.get(i);
            View view = View.inflate(DaPengOrderPreviewAct.this, R.layout.item_order_image, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(App.getAppContext()).load("http://" + goodsBean.getList().get(0).getSptp()).error(R.drawable.dp_defaut_bg).placeholder(R.drawable.dp_defaut_bg).into(iv_image);
            // Adds price times quantity for each entry, both parsed from strings. Example: price
            // "12.50" with num "2" adds 25.00, and a second entry at "3.00" with num "1" makes
            // totalMoney 28.00.
            totalMoney = totalMoney + Float.parseFloat(goodsBean.getList().get(0).getPrice()) * (Integer.parseInt(goodsBean.getNum()));
            num = num + Integer.parseInt(goodsBean.getNum());
            ll_orders.addView(view);
        }
        tv_sum_orderPreview.setText("￥" + String.format("%.2f", (totalMoney)));
        tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", (totalMoney)));
        tv_goods_orderPreview.setText(String.valueOf(num) + "件");
        tv_place.setText(DapengMarketActivity.place);
        // The card count starts at zero; setGroupData below rewrites it from strs, which is still
        // null here.
        tv_cardnum.setText("已选择0张");
        tv_cardnum.setVisibility(View.VISIBLE);
        getDaPengDateTime(tv_date_time, null, null, null);
        // With no red packet the checkbox is disabled and unchecked; otherwise it starts checked,
        // so the packet is used unless the user turns it off.
        if (redenvelopes == 0) {
            cb_redpack.setEnabled(false);
            tv_redpack.setText("红包抵扣0元");
        } else {
            cb_redpack.setChecked(true);
        }
        // Runs last so the labels show the deducted amount using the checkbox state set just
        // above.
        setGroupData();
    }



    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Any toggle of the red packet works out the amount again, so the shown total always
        // follows the checkbox.
        cb_redpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGroupData();
            }
        });
        rr_card.setOnClickListener(this);
        rr_delivery.setOnClickListener(this);
        rr_add_address.setOnClickListener(this);
        tv_settlement_orderPreview.setOnClickListener(this);
        rl_showAddress.setOnClickListener(this);
        setBackEnable();
        // Replaces the plain back action with a confirm dialog; only the negative button finishes
        // the screen, and the positive button just closes the dialog.
        setBackEnable(new OnBackClickLisener() {
            @Override
            public void backClick() {
                new AlertDialog.Builder(DaPengOrderPreviewAct.this)
                        .setTitle("温馨提示")
                        .setMessage("便宜等人,请三思而行~")
                        .setNegativeButton("去意已决", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton("我的想想", null)
                        .show();

            }
        });
    }
    /**
     * Result of the card picker: strs[0] is a comma-separated list of card ids and strs[1] is
     * their combined value as a number string. It stays null until the picker first returns.
     */
    private String[] strs;
    /**
     * Works out the amount the user still has to pay, refreshes the discount and total labels, and
     * returns that amount. The amount starts at the goods total, plus the delivery fee for express
     * delivery. The red packet is taken off first and the card value second, and neither can push
     * the amount below zero. Example: goods 50.00, red packet 10.00 and card 30.00 give
     * 50 − 10 = 40, then 40 − 30 = 10.00. With goods of 5.00 and a red packet of 10.00, only 5.00
     * is shown as deducted and the amount becomes 0.
     */
    public float setGroupData() {
        // The fee is added only for express delivery, before any deduction, so the red packet and
        // cards can also cover the fee.
        float temp = isExpress ? totalMoney + deliveryFee : totalMoney;
        if (cb_redpack.isChecked()) {
            // The red packet deduction is capped at the amount due, so the label shows the part
            // actually used, not the whole packet.
            if (redenvelopes > temp) {
                tv_redpack.setText("红包抵扣" + String.format("%.2f", (temp)) + "元");
                temp = 0;
            } else {
                temp = temp - redenvelopes;
                tv_redpack.setText("红包抵扣" + String.format("%.2f", (redenvelopes)) + "元");
            }
        } else {
            tv_redpack.setText("红包抵扣0.00元");
        }
        // Cards count only when an id list is present; the count is the number of comma-separated
        // ids, so "4,9" shows 2 cards.
        if (strs != null && !TextUtils.isEmpty(strs[0])) {
            // Card value is capped like the red packet: with 10.00 due and cards worth 30.00, the
            // label shows -￥10.00 and the amount becomes 0.
            if (temp < Float.parseFloat(strs[1])) {
                tv_card.setText("-￥" + String.format("%.2f", (temp)));
                temp = 0;
            } else {
                tv_card.setText("-￥" + String.format("%.2f", (Float.parseFloat(strs[1]))));
                temp = temp - Float.parseFloat(strs[1]);
            }
            tv_cardnum.setText(String.format("已选择%d张", strs[0].split(",").length));
        } else {
            tv_card.setText("￥0.00");
            tv_cardnum.setText("已选择0张");
        }
        tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", (temp)));
        return temp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rr_add_address:
                //跳转到添加地址
                Intent intent = new Intent(this, AddAddressActivity.class);
                // Request code 1 leads back to getDefaultAddress in onActivityResult, so a newly
                // added address is loaded from the server rather than from the result intent.
                startActivityForResult(intent, 1);
                break;
            case R.id.rr_address_detail:
                intent = new Intent(this, AddressListActivity.class);
                // Code 2 expects the picked AddressBean back under "data".
                intent.putExtra("from", "group");
                startActivityForResult(intent, 2);
                break;
            case R.id.rr_card:
                intent = new Intent(this, MyCardListActivity.class);
                // The picker gets the shop id and the goods total without the fee, plus the ids
                // already chosen, if any, under "ids".
                intent.putExtra("bussnessuid", DapengMarketActivity.shopId);
                intent.putExtra("money", totalMoney);
                if (strs != null && !TextUtils.isEmpty(strs[0])) {
                    intent.putExtra("ids", strs[0]);
                }
                startActivityForResult(intent, 3000);
                break;
            case R.id.rr_delivery:
                //配送相关
                intent = new Intent(this, DaPengDeliveryActivity.class);
                // The current choice is passed in, and code 1000 returns the new isExpress flag
                // and date.
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("deliveryDate", deliveryDate);
                startActivityForResult(intent, 1000);
                break;
            case R.id.tv_submitorders:
                // Express delivery needs an address, a phone number and a loaded delivery fee. Self
                // pick-up skips this check.
                if (isExpress) {
                    if (!deliveryFeeReady) {
                        showToast("配送费获取失败，请重新选择配送方式");
                        break;
                    }
                    //检查邮寄地址是否已经填写了
                    if (TextUtils.isEmpty(locationStr) || TextUtils.isEmpty(telStr)) {
                        showToast("收货地址不能为空！");
                        break;
                    }
                }
                //时间区域
                String timeArea = tv_date_time.getText().toString();
                if (TextUtils.isEmpty(timeArea)) {
                    showToast("时间不能为空！");
                    break;
                }
                // Using cards needs the balance pay password first; with no cards the order goes
                // straight to submitOrders.
                if (strs != null && !TextUtils.isEmpty(strs[0])) {
                    View dialogview = View.inflate(this, R.layout.dialog_password, null);
                    final EditText et_password = (EditText) dialogview.findViewById(R.id.et_password);
                    new AlertDialog.Builder(this)
                            .setTitle("请输入6位余额支付密码")
                            .setView(dialogview)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty password only shows a toast, and the dialog still
                                    // closes, so the user taps submit again to retry.
                                    if (TextUtils.isEmpty(et_password.getText().toString())) {
                                        T.show(DaPengOrderPreviewAct.this, "支付密码不能为空！", Toast.LENGTH_SHORT);
                                    } else {
                                        checkPayPassword(et_password.getText().toString());
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    submitOrders();
                }
                break;
        }
    }

    /**
     * Posts token, uid and the typed password; only a response whose "sta" is "1" goes on to
     * submitOrders.
     */
    private void checkPayPassword(final String pwd) {
        // Observable.just carries the URL into map, and doOnSubscribe shows the loading dialog on
        // the subscribing thread before the request starts.
        Observable.just(ApiConfig.CHECKDEPOSIT_PASSWORD)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("pwd", pwd);
                            JSONObject jsonObject = new JSONObject(OkHttpClientManager.post(url, map));
                            return jsonObject;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                submitOrders();
                            } else {
                                showToast("请检查密码是否正确或者是否设置支付密码，如没有设置请到“我的钱包”里设置");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs RESULT_OK and a non-null intent, so cancelling a picker leaves the
        // current state as it is.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 1:
                        //添加地址后重新获取默认地址
                        getDefaultAddress();
                        break;
                    case 1000:
                        if (data != null) {
                            deliveryDate = data.getStringExtra("deliveryDate");
                            // isExpress is updated before either branch, and setGroupData reads
                            // it, so pick-up totals drop the fee at once.
                            isExpress = data.getBooleanExtra("isExpress", false);
                            tv_date_time.setText(deliveryDate);
                            if (isExpress) {
                                tv_self.setText("自营快递");
                                rr_money.setVisibility(View.VISIBLE);
                                tv_place.setText("");
                                // Express needs an address and a fee; both load asynchronously,
                                // and deliveryFeeReady stays false until the fee arrives.
                                getDefaultAddress();
                                // The fee threshold is checked against the goods total only,
                                // without deductions.
                                getDeliveryMoney(totalMoney);
                            } else {
                                // Switching to pick-up works out the shown total again without the
                                // delivery fee and hides the fee and address rows.
                                setGroupData();
                                tv_place.setText(DapengMarketActivity.place + "（" + DapengMarketActivity.shopName + "）");
                                tv_self.setText("上门自提");
                                rr_ems.setVisibility(View.GONE);
                                rr_money.setVisibility(View.GONE);
                                rl_showAddress.setVisibility(View.GONE);
                                rl_showAddress.setVisibility(View.GONE);
                                rr_add_address.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 2:
                        // The address is joined from province to doorplate with no separator and
                        // replaces the default address fields; the visible rows are not switched
                        // here.
                        AddressBean addressBean = data.getParcelableExtra("data");

                        nameStr = addressBean.getName();
                        telStr = addressBean.getTel();
                        locationStr = addressBean.getProvince() + addressBean.getCity() +
                                addressBean.getArea() + addressBean.getCollege()
                                + addressBean.getDormitory() + addressBean.getDoorplate();
                        tv_userName_orderPreview.setText(nameStr);
                        tv_tell_orderPreview.setText(telStr);
                        tv_address_orderPreview.setText(locationStr);
                        break;
                    case 3000:
                        // A new card choice replaces the old one completely, and the amount and
                        // card count are then worked out again.
                        strs = data.getStringArrayExtra("strs");
                        tv_cardnum.setVisibility(View.VISIBLE);
                        setGroupData();
                        break;
                }
            }
        }
    }

    //获取默认地址
    private void getDefaultAddress() {
        // Posts only the uid; the response's "list" field holds the default address as a JSON
        // object string.
        Observable.just(ApiConfig.DEFAULT_ADDRESS)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            JSONObject jsonObject = new JSONObject(OkHttpClientManager.post(url, params));
                            return jsonObject;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }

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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            if (jsonObject != null && ("1").equals(jsonObject.getString("sta"))) {

                                String result = jsonObject.getString("list");

                                // org.json returns "null" as text for a JSON null, so that string
                                // is treated like an empty result and the add-address row is shown
                                // instead.
                                if (!TextUtils.isEmpty(result) && !("null").equals(result)) {
                                    rl_showAddress.setVisibility(View.VISIBLE);
                                    rr_add_address.setVisibility(View.GONE);
                                    DefaultAddressVo defaultAddressVo = new Gson().fromJson(result, DefaultAddressVo.class);

                                    nameStr = defaultAddressVo.getName();
                                    // Built the same way as in the address picker result, so
                                    // submitOrders sends the same location format from either
                                    // source.
                                    locationStr = defaultAddressVo.getProvince() + defaultAddressVo.getCity() +
                                            defaultAddressVo.getArea() + defaultAddressVo.getCollege()
                                            + defaultAddressVo.getDormitory() + defaultAddressVo.getDoorplate();
                                    telStr = defaultAddressVo.getTel();
                                    tv_userName_orderPreview.setText(defaultAddressVo.getName());
                                    tv_tell_orderPreview.setText(defaultAddressVo.getTel());
                                    tv_address_orderPreview.setText(locationStr);
                                } else {
                                    rl_showAddress.setVisibility(View.GONE);
                                    rr_add_address.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取配送费
    private void getDeliveryMoney(final float totalMoney) {
        // Cleared before the request so submit is blocked until this response has been handled.
        deliveryFeeReady = false;
        Observable.just(ApiConfig.DAPENG_ELIVERY_MONEY)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("shopid", DapengMarketActivity.shopId);
                            JSONObject jsonObject = new JSONObject(OkHttpClientManager.post(url, map));
                            return jsonObject;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // "dmnr" is the goods total that earns free delivery and "py" is the
                            // fee charged below it. A null response or a missing field throws
                            // here, and the catch shows the failure toast and leaves
                            // deliveryFeeReady false.
                            float deliveryMoney = Float.parseFloat(jsonObject.getJSONObject("result").getString("dmnr"));
                            float py = Float.parseFloat(jsonObject.getJSONObject("result").getString("py"));
                            // Example: threshold 30.00 and goods 22.00 show "还差￥8.00" and charge
                            // py; goods of 30.00 or more hide the hint and charge 0.
                            if (totalMoney < deliveryMoney) {
                                tv_ems.setText("还差￥" + String.format("%.2f", (deliveryMoney - totalMoney)));
                                tv_ems_hint.setText("满" + String.format("%.2f", (deliveryMoney)) + "配送");
                                tv_delivery_money.setText("￥" + String.format("%.2f", (py)));
                                deliveryFee = py;
                                // The total is worked out again with the fee added before any red
                                // packet or card deduction.
                                setGroupData();
                                rr_ems.setVisibility(View.VISIBLE);
                            } else {
                                rr_ems.setVisibility(View.GONE);
                                tv_delivery_money.setText("￥0");
                                deliveryFee = 0;
                                setGroupData();
                            }
                            // Set only after both branches have updated the fee and total, so
                            // submit sees a consistent fee.
                            deliveryFeeReady = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("获取配送费失败");
                        }
                    }
                });
    }

    private void submitOrders() {
        // The date, remark and fee label are read on the main thread before the request, because
        // map runs on the IO thread.
        deliveryDate = tv_date_time.getText().toString();
        final String remarks = ed_remark_orderPreview.getText().toString();
        // For express orders this label was set by getDeliveryMoney, since deliveryFeeReady must
        // be true to reach here; its first character, the currency sign, is stripped below, so
        // "￥5.00" is sent as "5.00".
        final String deliveryPay = tv_delivery_money.getText().toString();
        Observable.just(ApiConfig.DAPENG_SUBMIT_ORDER)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(DaPengOrderPreviewAct.this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        try {

                            Map<String, String> map = new HashMap<>();
                            // Each cart entry becomes one order line with the price, quantity and
                            // retail id of its first list element, matching what initView summed.
                            List<OrderGood> temps = new ArrayList<>();
                            for (int i = 0; i < choseList.size(); i++) {
                                OrderGood orderGood = new OrderGood();
                                SchoolCarListVo.GoodsBean goodsBean = choseList.get(i);
                                orderGood.setPrice(goodsBean.getList().get(0).getPrice());
                                orderGood.setNumber(goodsBean.getNum());
                                orderGood.setRetailid(goodsBean.getList().get(0).getId());
                                temps.add(orderGood);
                            }
                            OrderPreviewBean orderPreviewBean = new OrderPreviewBean();
                            orderPreviewBean.setUid(preferenceConfig.getUid());
                            orderPreviewBean.setLocation(locationStr);
                            orderPreviewBean.setName(nameStr);
                            orderPreviewBean.setRemarks(remarks);
                            orderPreviewBean.setTel(telStr);
                            // The red packet flag is sent as "1" when checked and "2" when not;
                            // the server gets only the flag, not the amount.
                            if (cb_redpack.isChecked()) {
                                orderPreviewBean.setIfredenvelopes("1");
                            } else {
                                orderPreviewBean.setIfredenvelopes("2");
                            }
                            // With no card choice or an empty id list, an empty card id string is
                            // sent.
                            if (strs != null) {
                                if (TextUtils.isEmpty(strs[0])) {
                                    orderPreviewBean.setVcardid("");
                                } else {
                                    orderPreviewBean.setVcardid(strs[0]);
                                }
                            } else {
                                orderPreviewBean.setVcardid("");
                            }
                            orderPreviewBean.setDetail(temps);
                            orderPreviewBean.setShopid(DapengMarketActivity.shopId);
                            orderPreviewBean.setTimearea(deliveryDate);
                            // The shop id is sent both as shopid and as business_uid.
                            orderPreviewBean.setBusiness_uid(DapengMarketActivity.shopId);
                            if (isExpress) {
                                orderPreviewBean.setDistributiontype("自营快递");
                                orderPreviewBean.setDeliveryfee(deliveryPay.substring(1, deliveryPay.length()));
                            } else {
                                // Pick-up sends a zero fee and clears the location, while the name
                                // and phone are still sent.
                                orderPreviewBean.setDistributiontype("上门自提");
                                orderPreviewBean.setDeliveryfee("0");
                                orderPreviewBean.setLocation("");
                            }
                            // Joins the cart entry ids with commas and drops the trailing comma,
                            // so ids 3 and 7 give "3,7".
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < choseList.size(); i++) {
                                SchoolCarListVo.GoodsBean goodsBean = choseList.get(i);
                                stringBuilder.append(goodsBean.getId() + ",");
                            }
                            StringBuilder sb = new StringBuilder(stringBuilder.substring(0, stringBuilder.length() - 1));
                            orderPreviewBean.setShoppingcartid(sb.toString());
                            // The whole order goes as one JSON string in the "result" form field.
                            map.put("result", gson.toJson(orderPreviewBean));
                            JSONObject jsonObject = new JSONObject(OkHttpClientManager.post(url, map));
                            return jsonObject;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            if (jsonObject != null && ("1").equals(jsonObject.getString("sta"))) {
                                // Refreshes the cart in the market screen, which is reached
                                // through its static reference while that screen exists.
                                if (DapengMarketActivity.activity != null)
                                    DapengMarketActivity.activity.getCartList();
                                // The payable amount is worked out again from the current state
                                // instead of trusting the server; if red packet and cards cover
                                // everything, no payment screen opens.
                                float money = setGroupData();
                                if (money != 0) {
                                    Intent intent = new Intent(DaPengOrderPreviewAct.this, WXPayEntryActivity.class);
                                    // The order id passed to payment is CommonString.DPLS()
                                    // followed by the returned settlementid, with the type
                                    // "dpgoods" and the amount.
                                    intent.putExtra("orderid", CommonString.DPLS() + jsonObject.getString("settlementid"));
                                    intent.putExtra("type", "dpgoods");
                                    intent.putExtra("data", money);
                                    startActivity(intent);
                                }
                                // The screen closes after any successful submit, whether or not
                                // payment was opened.
                                finish();
                            } else if (jsonObject == null) {
                                showToast("提交订单失败，请重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
