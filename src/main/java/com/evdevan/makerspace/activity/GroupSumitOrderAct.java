/*
 * Builds the order-confirmation screen for a group-buy item and submits the order. Intent extras
 * and the address JSON set the prices, the delivery thresholds and the default address. The item
 * type in typeId decides which rows show and how the amount is computed: "1" uses a delivery date,
 * an address and a bag fee, and "2" uses a deposit. The shared fields total, isExpress, strs and
 * the red-envelope checkbox feed setGroupData, which every quantity, delivery, card or envelope
 * change calls to recompute the amount due. Submitting may first check a payment password, then
 * posts the order and opens payment when money is still owed.
 */
package com.evdevan.makerspace.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.activity.AddressListActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeliveryDateUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.AddressBean;
import com.evdevan.makerspace.vo.CommonBean;
import com.evdevan.makerspace.vo.DefaultAddressVo;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressLint("DefaultLocale")
public class GroupSumitOrderAct extends BaseActivity {

    /**
     * Holds the most recently created instance; onCreate assigns it and onDestroy clears it.
     */
    @SuppressLint("StaticFieldLeak")
    public static GroupSumitOrderAct activity;


    /**
     * et_num holds the quantity as text and is parsed with Integer.parseInt and Float.parseFloat,
     * so it is expected to contain digits only.
     */
    private EditText et_bz, et_num;
    private LinearLayout ll_add_address,ll_delivery;
    private TextView tv_add_address, tv_rec_uname, tv_rec_phone, tv_address_detail, tv_place, tv_date_time, tv_groupname, tv_submit_order, tv_delivery_money, tv_plan,
            tv_total_money, tv_package_money,tv_group_money, tv_deposit,tv_card,tv_cardnum,tv_redpack, tv_self, tv_info;
    private View iv_minus, iv_plus, view2;
    private ImageView iv_address_line;
    private RelativeLayout rr_total_money, rr_address_detail, rr_money, rr_plan, rr_packagemoney, rr_group_money,rr_deposit,rr_card;
    private CheckBox cb_redpack;
    /**
     * Quantity last read from et_num by the minus/plus buttons or its text watcher; submitOrders
     * sends this value, not the field's text.
     */
    private int number = 1;
    /**
     * groupPrice is the unit price as a string and is parsed on every recalculation; typeId
     * chooses the pricing branch; xg equal to "1" caps the quantity at one; stock is compared with
     * the quantity only for typeId "1".
     */
    private String groupPrice = "0", orderId, groupName, deliveryDate, typeId, xg, addressJson, businessplace, stock = "0",tips;
    /**
     * total is the goods amount before envelope, card, bag fee or delivery fee; startingprice,
     * freeprice and deliveryfee come from the "dispatching" object of addressJson and stay 0 if
     * parsing fails.
     */
    private float total = 0f,freeprice, startingprice, deliveryfee, packagemoney, serviceGroupPrice,redenvelopes;
    /**
     * Receiver fields start empty so the express checks can tell when no address has been chosen
     * yet.
     */
    private String nameStr = "",locationStr = "",telStr = "",business_uid = "";
    /**
     * False means self-pickup; only the result of GroupDeliveryActivity (request 1000) changes it.
     */
    private boolean isExpress = false;
    /**
     * Delivery time slots passed through to DeliveryDateUtil and GroupDeliveryActivity.
     */
    private ArrayList<CommonBean> timedatas,timedatas2;
    /**
     * Card selection returned for request 3000: strs[0] is a comma-separated id list and strs[1]
     * the amount the cards cover; it is null when no card is chosen.
     */
    private String[] strs;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The instance is stored before the layout is set, so activity is non-null even while the
        // view is being built.
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_group_submitorder);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initIntent() {

        tips = getIntent().getStringExtra("tips");
        // The "packagemoney" extra must be present and numeric, otherwise parseFloat throws and
        // the screen fails to start.
        packagemoney = Float.parseFloat(getIntent().getStringExtra("packagemoney"));
        // The address JSON arrives as a Serializable extra and is cast back to a String; initView
        // and setDefaultAddress both parse it again.
        addressJson = (String) getIntent().getSerializableExtra("addressJson");
        groupPrice = getIntent().getStringExtra("data");
        serviceGroupPrice = getIntent().getFloatExtra("serviceGroupPrice",0.00f);
        // Envelope balance; 0 disables the envelope checkbox in initView.
        redenvelopes = getIntent().getFloatExtra("redenvelopes",0.00f);

        business_uid = getIntent().getStringExtra("ID");

        orderId = getIntent().getStringExtra("orderid");
        groupName = getIntent().getStringExtra("TITLE");
        stock = getIntent().getStringExtra("stock");
        typeId = getIntent().getStringExtra("type_id");
        xg = getIntent().getStringExtra("xg");
        // Both slot lists may be null if the caller omitted them; typeId "1" then needs timedatas
        // for the date label.
        timedatas = getIntent().getParcelableArrayListExtra("timedatas");
        timedatas2 = getIntent().getParcelableArrayListExtra("timedatas2");
    }

    @Override
    protected void initView() {
        setMiddleTitle("填写订单");
        setBackEnable();
        // Any missing key or non-numeric value leaves the three thresholds at 0; with
        // startingprice equal to freeprice, setDeliveryfee then shows no fee.
        try {
            JSONObject jsonObject = new JSONObject(addressJson);
            startingprice = Float.valueOf(jsonObject.getJSONObject("dispatching").getString("startingprice"));
            freeprice = Float.valueOf(jsonObject.getJSONObject("dispatching").getString("freeprice"));
            deliveryfee = Float.valueOf(jsonObject.getJSONObject("dispatching").getString("deliveryfee"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_info = findViewById(R.id.tv_info);
        if (!TextUtils.isEmpty(tips)){
            tv_info.setText(tips);
            tv_info.setVisibility(View.VISIBLE);
        }
        rr_plan = findViewById(R.id.rr_plan);
        rr_group_money = findViewById(R.id.rr_group_money);
        rr_packagemoney = findViewById(R.id.rr_packagemoney);
        rr_packagemoney.setVisibility(View.VISIBLE);
        tv_package_money = findViewById(R.id.tv_package_money);
        tv_group_money = findViewById(R.id.tv_group_money);
        tv_package_money.setText("￥" + packagemoney);
        rr_deposit = findViewById(R.id.rr_deposit);
        tv_total_money = findViewById(R.id.tv_total_money);
        tv_deposit = findViewById(R.id.tv_deposit);
        tv_self = findViewById(R.id.tv_self);
        ll_delivery = findViewById(R.id.ll_delivery);
        ll_delivery = findViewById(R.id.ll_delivery);
        rr_total_money = findViewById(R.id.rr_total_money);
        rr_money = findViewById(R.id.rr_money);
        rr_card = findViewById(R.id.rr_card);
        tv_plan = findViewById(R.id.tv_plan);
        view2 = findViewById(R.id.view2);
        iv_address_line = findViewById(R.id.iv_address_line);
        tv_add_address = findViewById(R.id.tv_add_address);
        tv_place = findViewById(R.id.tv_place);
        tv_card = findViewById(R.id.tv_card);
        tv_cardnum = findViewById(R.id.tv_cardnum);
        tv_date_time = findViewById(R.id.tv_date_time);
        tv_delivery_money = findViewById(R.id.tv_delivery_money);
        tv_delivery_money.setText("￥0");
        et_bz = findViewById(R.id.et_bz);
        tv_groupname = findViewById(R.id.tv_groupname);
        iv_minus = findViewById(R.id.iv_minus);
        et_num = findViewById(R.id.et_num);
        iv_plus = findViewById(R.id.iv_plus);
        tv_submit_order = findViewById(R.id.tv_submit_order);
        ll_add_address = findViewById(R.id.rr_add_address);
        tv_add_address = findViewById(R.id.tv_add_address);
        tv_rec_uname = findViewById(R.id.tv_rec_uname);
        tv_rec_phone = findViewById(R.id.tv_rec_phone);

        tv_address_detail = findViewById(R.id.tv_address_detail);
        rr_address_detail = findViewById(R.id.rr_address_detail);
        if ("2".equals(typeId)) {//定金商品
            rr_deposit.setVisibility(View.VISIBLE);
            rr_group_money.setVisibility(View.VISIBLE);

            // A float equality test against 0 catches a price string such as "0" or "0.00";
            // groupPrice is then replaced by the service price so later quantity changes multiply
            // that price instead.
            if (Float.parseFloat(groupPrice) == 0){//如果定金为0，则按服务价计算
                total = serviceGroupPrice * number;
                groupPrice = String.valueOf(serviceGroupPrice);
                tv_deposit.setText("￥0.00");
            }else {//是服务型定金商品
                // Example: deposit "20" and number 1 give total 20 and the deposit label "￥20.00".
                total = Float.parseFloat(groupPrice) * number;
                tv_deposit.setText(String.format("￥%s", String.format("%.2f", total)));
            }
            // Deposit items hide the bag-fee row, which the non-deposit branch shows again.
            rr_packagemoney.setVisibility(View.GONE);
            tv_group_money.setText("￥" + String.format("%.2f",serviceGroupPrice));
        }else {//普通商品
            total = Float.parseFloat(groupPrice) * number;
            rr_deposit.setVisibility(View.GONE);
            rr_packagemoney.setVisibility(View.VISIBLE);
        }
        if ("1".equals(typeId)) {//计划商品
            rr_plan.setVisibility(View.VISIBLE);
            tv_plan.setText("￥" + String.format("%.2f", Float.parseFloat(groupPrice)));
            ll_delivery.setVisibility(View.VISIBLE);
            // The first slot of temps becomes the default; temps must not be empty or get(0)
            // throws.
            DeliveryDateUtil dateUtil = new DeliveryDateUtil(timedatas, Calendar.getInstance()).computeNextDay();
            ArrayList<CommonBean> temps = dateUtil.getTemps();
            int todayM =  dateUtil.getTodayM();
            int todayD = dateUtil.getTodayD();
            String week = dateUtil.getWeek();

            // The label holds the month as todayM + 1, then the day, the weekday and the slot
            // text; this same string is later sent as timearea.
            deliveryDate = String.format("%d月%d日[%s] %s",todayM + 1,todayD,week,temps.get(0).getDmnr());

            tv_date_time.setText(deliveryDate);
        }
        cb_redpack = findViewById(R.id.cb_redpack);
        tv_redpack = findViewById(R.id.tv_redpack);
        // The checkbox starts checked only when both the balance and the total are non-zero;
        // otherwise it is disabled and unchecked, so the user can never use the envelope.
        if (redenvelopes != 0){
            if (total != 0){
                cb_redpack.setChecked(true);
                // The label shows the smaller of total and balance: total 30 with balance 50 shows
                // 30.00, total 80 with balance 50 shows 50.00.
                if (total < redenvelopes)
                    tv_redpack.setText(String.format("红包抵扣%s元",String.format("%.2f",total)));
                else
                    tv_redpack.setText(String.format("红包抵扣%s元",String.format("%.2f",redenvelopes)));
            }else {
                cb_redpack.setEnabled(false);
                tv_redpack.setText("红包抵扣0元");
                cb_redpack.setChecked(false);
            }
        }else {
            cb_redpack.setEnabled(false);
            tv_redpack.setText("红包抵扣0元");
            cb_redpack.setChecked(false);
        }
        tv_cardnum.setText("已选择0张");
        et_num.setText(String.format("%d",number));
        // Only plan goods show the address block; setDefaultAddress also calls setDeliveryfee and
        // setGroupData, so those labels are filled twice for this type.
        if ("1".equals(typeId)){
            setDefaultAddress(addressJson);//显示默认地址
            ll_add_address.setVisibility(View.VISIBLE);
        }else{
            ll_add_address.setVisibility(View.GONE);
        }
        // Fills the card, envelope and amount labels for the starting quantity; its return value
        // is not needed yet.
        setGroupData();
        tv_groupname.setText(groupName);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        ll_delivery.setOnClickListener(this);
        rr_card.setOnClickListener(this);
        ll_add_address.setOnClickListener(this);
        iv_minus.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
        tv_add_address.setOnClickListener(this);
        tv_submit_order.setOnClickListener(this);
        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field resets it to "1"; setText re-enters this watcher, so the
                // second pass parses "1".
                String s = editable.toString();
                if (TextUtils.isEmpty(s)){
                    et_num.setText("1");
                }
                // Only number and total are refreshed here; the labels update when minus or plus is
                // pressed or setGroupData runs for another reason.
                number = Integer.parseInt(et_num.getText().toString());
                total = Float.parseFloat(et_num.getText().toString()) * Float.valueOf(groupPrice);
            }
        });
        cb_redpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling the envelope only recomputes the labels; the checked state is read
                // again at submit time.
                setGroupData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_minus:
                // With xg "1" the minus button does nothing, since the quantity is already capped
                // at one.
                if (!"1".equals(xg)){
                    // Re-reads the field so typed edits are counted; a non-numeric field makes
                    // parseInt throw.
                    number = Integer.parseInt(et_num.getText().toString());
                    if (number <= 1) {
                        T.showShort(GroupSumitOrderAct.this, "不能比'1'再小");
                    } else {
                        number--;
                        et_num.setText(String.format("%d",number));
                        // Example: unit price "12.5" and number 3 give total 37.5 and deposit
                        // label "￥37.50".
                        total = number * Float.valueOf(groupPrice);
                        tv_deposit.setText(String.format("￥%s", String.format("%.2f", total)));
                        if ("1".equals(typeId)){
                            // setDeliveryfee writes tv_total_money, which the next line
                            // overwrites; setGroupData then overwrites it again for plan goods.
                            setDeliveryfee();
                        }
                        tv_total_money.setText(String.format("￥%s", String.format("%.2f", total + deliveryfee)));
                        setGroupData();
                    }
                }
                break;
            case R.id.iv_plus:
                if ("1".equals(xg)) {
                    showToast("最多只能购买一件！");
                } else {
                    number = Integer.parseInt(et_num.getText().toString());
                    number++;
                    et_num.setText(String.valueOf(number));
                    total = number * Float.valueOf(groupPrice);
                    tv_deposit.setText(String.format("￥%s", String.format("%.2f", total)));
                    if ("1".equals(typeId)){
                        setDeliveryfee();
                        // The stock test runs after the new count is already shown; when it
                        // exceeds stock the toast shows and the break skips the total and
                        // setGroupData refresh.
                        if (Integer.parseInt(et_num.getText().toString()) > Integer.parseInt(stock)) {
                            showToast("库存不足！");
                            break;
                        }
                    }

                    tv_total_money.setText(String.format("￥%s", String.format("%.2f", total + deliveryfee)));
                    setGroupData();
                }
                break;
            // Passes the current mode, slots, chosen date and pickup place; the result comes back
            // as request 1000.
            case R.id.ll_delivery:
                intent = new Intent(GroupSumitOrderAct.this, GroupDeliveryActivity.class);
                intent.putExtra("isExpress", isExpress);
                intent.putExtra("timedata", timedatas);
                intent.putExtra("timedata2", timedatas2);
                intent.putExtra("deliveryDate", deliveryDate);
                intent.putExtra("businessplace", businessplace);
                intent.putExtra("express", getIntent().getStringExtra("express"));
                startActivityForResult(intent, 1000);
                break;
            // Result comes back as request 2 carrying an AddressBean.
            case R.id.rr_add_address:
                Intent intent1 = new Intent(GroupSumitOrderAct.this, AddressListActivity.class);
                intent1.putExtra("from", "group");
                startActivityForResult(intent1, 2);
                break;
            // Result comes back as request 3000 with the strs array.
            case R.id.rr_card:
                // A checked envelope whose balance exceeds the goods total leaves nothing to pay,
                // so the card list is not opened.
                if (cb_redpack.isChecked() && total < redenvelopes){
                    showToast("红包余额充足，无法使用购物卡！");
                }else {
                    intent = new Intent(GroupSumitOrderAct.this,MyCardListActivity.class);
                    intent.putExtra("bussnessuid",business_uid);
                    intent.putExtra("from", "from");
                    intent.putExtra("money", total);
                    // Ids chosen earlier are sent back to the card list; total is sent as the
                    // money the cards may cover.
                    if (strs != null && !TextUtils.isEmpty(strs[0]))
                        intent.putExtra("ids",strs[0]);
                    startActivityForResult(intent,3000);
                }

                break;
            // Result comes back as request 1 with the new address JSON.
            case R.id.tv_add_address:
                Intent addressiItent = new Intent(GroupSumitOrderAct.this, AddAddressActivity.class);
                addressiItent.putExtra("from", "from");
                startActivityForResult(addressiItent, 1);
                break;
            case R.id.tv_submit_order:
                if (isExpress)//是否为商家配送
                {
                    // Express orders need all three receiver fields before the minimum-order
                    // check; both return early, so no dialog or request follows.
                    if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(locationStr) || TextUtils.isEmpty(telStr)) {
                        T.showShort(GroupSumitOrderAct.this, getString(R.string.add_address));
                        return;
                    } else {
                        // Example: startingprice 20 and total 15 block the order with a toast.
                        if (total < startingprice) {
                            showToast("商品总额没有达到￥" + startingprice + "起送价！");
                            return;
                        }
                    }
                }
                // Paying with cards or an enabled, checked envelope requires the payment password
                // first; checkPayPassword then repeats the stock and address checks before
                // submitting.
                if ((strs != null && !TextUtils.isEmpty(strs[0])) || (cb_redpack.isEnabled() &&  cb_redpack.isChecked())){
                    View dialogview = View.inflate(this, R.layout.dialog_password, null);
                    final EditText et_password = dialogview.findViewById(R.id.et_password);

                    new AlertDialog.Builder(GroupSumitOrderAct.this)
                            .setTitle("请输入6位支付密码")
                            .setView(dialogview)//加载密码输入布局
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // An empty entry only shows a toast, and the dialog still
                                    // closes.
                                    if (TextUtils.isEmpty(et_password.getText().toString())) {
                                        T.show(GroupSumitOrderAct.this, "支付密码不能为空！", Toast.LENGTH_SHORT);
                                    } else {
                                        checkPayPassword(et_password.getText().toString());
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }else {
                    // Without cards or envelope, plan goods are checked for stock and, when
                    // delivered, for address and minimum amount; other types submit directly.
                    if ("1".equals(typeId)){
                        // stock must be numeric or parseInt throws.
                        if (Integer.parseInt(stock) < Integer.parseInt(et_num.getText().toString())){
                            showToast("库存不足！");
                        }else if (isExpress){//快递配送
                            if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(locationStr) || TextUtils.isEmpty(telStr)) {
                                T.showShort(GroupSumitOrderAct.this, getString(R.string.add_address));
                            } else {
                                if (total < startingprice) {//检查是否达到起送价
                                    showToast("起送金额不足");
                                    return;
                                }else submitOrders();//提交订单
                            }
                        }else
                            submitOrders();
                    }else
                        submitOrders();
                }
                break;
        }
    }

    /**
     * Verifies the payment password on a background thread, then, on success, runs the same stock
     * and address checks as onClick and calls submitOrders.
     */
    private void checkPayPassword(final String pwd) {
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
                    public JSONObject call(String s) {
                        // Any network or parsing failure leaves this null instead of erroring the
                        // stream, so onNext receives null.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("pwd", pwd);
                            // Uses the blocking post; this is why the call sits after
                            // observeOn(Schedulers.io()).
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {

                    // The dialog is dismissed in onNext, onCompleted and onError so every path
                    // closes it.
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
                            // A null response shows a network-error toast; any "sta" other than
                            // "1" shows the password-error toast.
                            if (json == null) {
                                showToast("网络异常，请稍后重试");
                            } else if ("1".equals(json.getString("sta"))) {
                                if ("1".equals(typeId)){
                                    if (Integer.parseInt(stock) < Integer.parseInt(et_num.getText().toString())){
                                        showToast("库存不足！");
                                    }else if (isExpress){//快递配送
                                        if (TextUtils.isEmpty(nameStr) || TextUtils.isEmpty(locationStr) || TextUtils.isEmpty(telStr)) {
                                            T.showShort(GroupSumitOrderAct.this, getString(R.string.add_address));
                                        } else {
                                            submitOrders();//提交订单
                                        }
                                    }else
                                        submitOrders();
                                }else
                                    submitOrders();
                            }else {
                                showToast(getString(R.string.passwd_tips1));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the order with quantity, receiver, remark, bag fee, delivery mode, card ids and
     * envelope flag, then opens payment for any amount still owed.
     */
    private void submitOrders() {
        // Remark and time label are read on the main thread before the work moves to the io
        // scheduler.
        final String bz = et_bz.getText().toString();
        final String timeaera = tv_date_time.getText().toString();
        //进行网络请求
        Observable.just(ApiConfig.C_PAY_BANLANCE)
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
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("tok", preferenceConfig.getToken());
                            params.put("buying_id", orderId);
                            params.put("number", String.valueOf(number));
                            params.put("name", nameStr);
                            params.put("tel", telStr);
                            params.put("bz", bz);
                            // The bag is always sent as one unit at packagemoney.
                            params.put("shoppingbag", String.valueOf(packagemoney));
                            params.put("shoppingbagnum", "1");
                            // Self-pickup sends an empty location and a zero fee; only express
                            // sends locationStr and deliveryfee.
                            if (isExpress) {
                                params.put("distributiontype", "商家自送");
                                params.put("location", locationStr);
                                params.put("deliveryfee", String.valueOf(deliveryfee));
                            } else {
                                params.put("distributiontype", "上门自提");
                                params.put("location", "");
                                params.put("deliveryfee", "0");
                            }

                            params.put("timearea", timeaera);
                            // Sends strs[0], which onActivityResult only keeps when non-empty;
                            // otherwise an empty string is sent.
                            if (strs != null)
                                params.put("vcardid",strs[0]);
                            else
                                params.put("vcardid","");
                            // "1" means use the envelope and "2" means do not.
                            if (cb_redpack.isChecked())
                                params.put("ifredenvelopes","1");
                            else
                                params.put("ifredenvelopes","2");
                            // Deposit items overwrite the delivery and receiver fields put above,
                            // since HashMap.put replaces earlier values.
                            if ("2".equals(typeId)) {
                                params.put("timearea","");
                                params.put("distributiontype","");
                                params.put("location","");
                                params.put("deliveryfee","0");
                                params.put("name","");
                                params.put("tel","");
                            }
                            // As in checkPayPassword, failures leave jsonObject null for onNext to
                            // handle.
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                        }catch (Exception e){
                            e.printStackTrace();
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
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // On "sta" "1", the screen closes whether or not payment opens; "4"
                            // also closes the screen, and the server's "err" text is then shown.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                // Recomputes the amount due from the current state rather than
                                // trusting the server, and uses it both to decide whether to pay
                                // and as the amount.
                                float money = setGroupData();
                                if (money != 0) {//有支付金额，跳转到支付界面
                                    String purchaseid = jsonObject.getString("purchaseid");
                                    Intent intent = new Intent(GroupSumitOrderAct.this, WXPayEntryActivity.class);
                                    // The order id is the CommonString.TG() prefix joined to the
                                    // returned purchaseid.
                                    intent.putExtra("orderid", CommonString.TG()+purchaseid);
                                    intent.putExtra("type", "group");
                                    intent.putExtra("data", money);
                                    startActivity(intent);
                                }
                                finish();
                            }else if (jsonObject == null) {
                                showToast("网络异常，请稍后重试");
                            }else {
                                if ("4".equals(jsonObject.getString("sta"))) {
                                    finish();
                                }
                                showToast(jsonObject.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });



    }

    @SuppressLint("DefaultLocale")
    private float setGroupData() {

        float money = 0f;

        // Plan goods subtract the envelope, add a delivery fee when the total lies between the two
        // thresholds, add the bag fee, then subtract cards; other types only subtract envelope and
        // cards.
        if ("1".equals(typeId)) {//计划商品
            if (isExpress) {//快递配送
                float fee = (startingprice < total && total < freeprice) ? deliveryfee : 0;
                if (cb_redpack.isChecked())
                {//是否勾选了红包
                    // The fee counts toward what the envelope can cover: total 30 and fee 5 with
                    // balance 40 shows 35.00 and money 0.
                    if (redenvelopes > total + fee){
                        money = 0;
                        tv_redpack.setText(String.format("红包抵扣%s元",String.format("%.2f",total + fee)));
                    }else {
                        // Example: total 30 and balance 10 give money 20.
                        money = total - redenvelopes;
                        tv_redpack.setText(String.format("红包抵扣%s元",String.format("%.2f",redenvelopes)));
                    }
                }else {
                    money = total;
                }
                // Both bounds are strict: with startingprice 20 and freeprice 50, total 30 adds
                // the fee, while totals of 20 or 50 do not. Example: 20 after the envelope plus
                // fee 5 gives 25. The fee is not added again when the envelope already covered it.
                if (!(cb_redpack.isChecked() && redenvelopes > total + fee)) {
                    money = money + fee;
                }
            } else {//自提
                if (cb_redpack.isChecked()){
                    if (redenvelopes > total){
                        money = 0;
                        tv_redpack.setText(String.format("红包抵扣%s元",String.format("%.2f",total)));
                    }else {
                        money = total - redenvelopes;
                        tv_redpack.setText(String.format("红包抵扣%s元",String.format("%.2f",redenvelopes)));
                    }
                }else {
                    money = total;
                }
            }
            // The bag fee is added after the envelope, so the envelope never covers it on the
            // self-pickup path.
            money += packagemoney;//加包装费

            // strs[1] must be numeric. Example: money 22 and card amount 5 give 17 and label
            // "-￥5.00"; card amount 30 gives 0 and label "-￥22.00".
            if (strs != null && !TextUtils.isEmpty(strs[0])){
                if (money < Float.parseFloat(strs[1])){
                    tv_card.setText(String.format("-￥%s",String.format("%.2f",money)));
                    money = 0;
                }else{
                    tv_card.setText(String.format("-￥%s",String.format("%.2f",Float.parseFloat(strs[1]))));
                    money = money - Float.parseFloat(strs[1]);
                }
                // The count is the number of comma-separated ids: "a,b" shows 2.
                tv_cardnum.setText(String.format("已选择%d张",strs[0].split(",").length));
            }else{
                tv_card.setText("￥0.00");
            }
            tv_total_money.setText(String.format("￥%s", String.format("%.2f", money)));
        } else {//非计划商品
            // Non-plan items ignore the bag fee and delivery fee.
            money = total;
            if (cb_redpack.isChecked()) {
                // Example: total 30 with balance 40 gives money 0 and label 30.00; balance 10
                // gives 20.
                if (redenvelopes > total){
                    money = 0;
                    tv_redpack.setText(String.format("红包抵扣%s元",String.format("%.2f",total)));
                }else {
                    money = total - redenvelopes;
                    tv_redpack.setText(String.format("红包抵扣%s元",String.format("%.2f",redenvelopes)));
                }
            }
            // Same card rule as plan goods; the field strs[1] caps what is subtracted.
            if (strs != null && !TextUtils.isEmpty(strs[0])){
                if (money < Float.parseFloat(strs[1])){
                    tv_card.setText(String.format("-￥%s",String.format("%.2f",money)));
                    money = 0.00f;
                }else{
                    tv_card.setText(String.format("-￥%s",String.format("%.2f",Float.parseFloat(strs[1]))));
                    money = money - Float.parseFloat(strs[1]);
                }
                tv_cardnum.setText(String.format("已选择%d张",strs[0].split(",").length));
            }else{
                tv_card.setText("￥0.00");
                tv_cardnum.setText("已选择0张");
            }
            // For non-plan items the deposit label shows the final amount, not tv_total_money.
            tv_deposit.setText(String.format("￥%s", String.format("%.2f", money)));
        }
        return money;
    }

    /**
     * Parses the address JSON for the pickup place and the default receiver, fills or hides the
     * address rows for the current mode, then refreshes the fee and amount.
     */
    private void setDefaultAddress(String addressjson) {
        try {
            JSONObject jsonObject = new JSONObject(addressjson);

            // The default address that AddAddressActivity returns has no "businessplace", so the
            // pickup place stays; a missing "list" key throws and skips the rest of this method,
            // including the fee and amount refresh.
            businessplace = jsonObject.optString("businessplace", businessplace);//显示自提地址
            tv_place.setText(businessplace);
            String list = jsonObject.getString("list");
            // A literal "null" string counts as no saved address.
            if (!TextUtils.isEmpty(list) && !"null".equals(list)) {
                Gson gson = new Gson();
                DefaultAddressVo defaultAddressVo = gson.fromJson(list, DefaultAddressVo.class);

                nameStr = defaultAddressVo.getName();

                // The full location joins the address parts with no separator between them.
                locationStr = defaultAddressVo.getProvince() + defaultAddressVo.getCity() + defaultAddressVo.getArea() + defaultAddressVo.getCollege() + defaultAddressVo.getDormitory() + defaultAddressVo.getDoorplate();
                telStr = defaultAddressVo.getTel();
                tv_rec_uname.setText(defaultAddressVo.getName());
                tv_rec_phone.setText(defaultAddressVo.getTel());

                tv_address_detail.setText(locationStr);
                rr_address_detail.setVisibility(View.VISIBLE);
                tv_add_address.setVisibility(View.GONE);
            }else {
                rr_address_detail.setVisibility(View.GONE);
                tv_add_address.setVisibility(View.VISIBLE);
            }

            // This block runs after the address block and overrides its visibility: express always
            // hides the add-address link, and pickup hides both the address row and the link.
            if (isExpress) {//是否为快递配送
                rr_money.setVisibility(View.VISIBLE);
                tv_add_address.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                iv_address_line.setVisibility(View.VISIBLE);
                tv_self.setText("商家自送");
                tv_place.setVisibility(View.GONE);
            } else {
                tv_place.setVisibility(View.VISIBLE);
                tv_self.setText("上门自提");
                rr_money.setVisibility(View.GONE);
                rr_address_detail.setVisibility(View.GONE);
                tv_add_address.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                iv_address_line.setVisibility(View.GONE);
            }
            rr_total_money.setVisibility(View.VISIBLE);
            // Called before setGroupData, so setGroupData's tv_total_money text is the one that
            // remains for plan goods.
            setDeliveryfee();
            setGroupData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the delivery fee row and a total including the fee; the same strict band as
     * setGroupData decides whether the fee applies.
     */
    private void setDeliveryfee() {
        try {
            // Equal thresholds mean no band, so no fee; this also covers both being 0 when
            // addressJson had no dispatching data.
            if (startingprice == freeprice) {//起送价与免运费价相同时不收运费
                tv_delivery_money.setText("￥0");
                tv_total_money.setText(String.format("￥%s", String.format("%.2f", total)));
            }else if (startingprice < total && total < freeprice) {//商品总额大于起送价，小于免运费价
                tv_delivery_money.setText(String.format("￥%s",deliveryfee));
                tv_total_money.setText(String.format("￥%s", String.format("%.2f", total + deliveryfee)));
            }else {
                tv_delivery_money.setText("￥0");
                tv_total_money.setText(String.format("￥%s", String.format("%.2f", total)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1://添加地址
                    // Replaces addressJson so later delivery-mode changes re-read the new default.
                    addressJson = data.getStringExtra("defaultAddress");
                    setDefaultAddress(addressJson);
                    break;
                case 2:
                    // Updates only the receiver fields and labels; addressJson still holds the
                    // earlier default address.
                    AddressBean addressBean = data.getParcelableExtra("data");
                    nameStr = addressBean.getName();
                    telStr = addressBean.getTel();
                    locationStr = addressBean.getProvince() + addressBean.getCity() + addressBean.getArea() + addressBean.getCollege() + addressBean.getDormitory() + addressBean.getDoorplate();
                    tv_rec_uname.setText(nameStr);
                    tv_rec_phone.setText(telStr);
                    tv_address_detail.setText(locationStr);
                    setGroupData();
                    rr_address_detail.setVisibility(View.VISIBLE);
                    tv_add_address.setVisibility(View.GONE);

                    break;
                case 1000:
                    // A missing extra means self-pickup.
                    isExpress = data.getBooleanExtra("isExpress", false);
                    deliveryDate = data.getStringExtra("deliveryDate");
                    tv_date_time.setText(deliveryDate);

                    if (isExpress) {
                        try {
                            JSONObject jsonObject = new JSONObject(addressJson);
                            String list = jsonObject.getString("list");
                            // A saved address shows the address rows before setDefaultAddress;
                            // without one, the add-address link is forced visible after
                            // setDefaultAddress has hidden it.
                            if (!TextUtils.isEmpty(list) && !"null".equals(list)){
                                ll_delivery.setVisibility(View.VISIBLE);
                                rr_money.setVisibility(View.VISIBLE);
                                rr_address_detail.setVisibility(View.VISIBLE);
                                setDefaultAddress(addressJson);//显示默认地址
                            }else {
                                ll_delivery.setVisibility(View.VISIBLE);
                                setDefaultAddress(addressJson);
                                rr_address_detail.setVisibility(View.GONE);
                                tv_add_address.setVisibility(View.VISIBLE);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else
                        setDefaultAddress(addressJson);
                    break;
                case 3000:
                    // The card list must return a non-null array, since strs[0] is read at once.
                    strs = data.getStringArrayExtra("strs");
                    tv_cardnum.setText(String.format("已选择%d张",strs[0].split(",").length));
                    // An empty id list is stored as null so setGroupData and submitOrders treat it
                    // as no card chosen.
                    if (TextUtils.isEmpty(strs[0]))
                        strs = null;
                    setGroupData();
                    break;
                default:
                    break;
            }
        }
    }

}
