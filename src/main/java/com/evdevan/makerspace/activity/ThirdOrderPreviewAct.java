/*
 * Builds the order confirmation screen for a shop order and submits it. initIntent reads the
 * chosen cart items, delivery time slots, red packet balance, address JSON, delivery option JSON
 * and bag fee, and initView needs those fields, so it must run after initIntent. initView reads
 * the "商家自送" thresholds, sums the goods and calls setGroupData, which derives the payable amount
 * from goods total, delivery fee, red packet, bag fee and chosen cards. Results from the address,
 * card and delivery screens update the shared fields and call setGroupData again. Submitting
 * checks delivery data, asks for the pay password through checkPayPassword when a card or the red
 * packet is used, then submitOrders posts the order and sends any remaining amount to
 * WXPayEntryActivity.
 */
package com.evdevan.makerspace.activity;

import android.annotation.SuppressLint;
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
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.fragment.ThirdHomeFragment;
import com.evdevan.makerspace.market.activity.AddressListActivity;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeliveryDateUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.AddressBean;
import com.evdevan.makerspace.vo.CommonBean;
import com.evdevan.makerspace.vo.DefaultAddressVo;
import com.evdevan.makerspace.vo.OrderGood;
import com.evdevan.makerspace.vo.OrderPreviewBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Calendar;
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

public class ThirdOrderPreviewAct extends BaseActivity {
    /**
     * Public static handle to the current instance, set in onCreate and cleared in onDestroy; null
     * when no instance is alive.
     */
    public static ThirdOrderPreviewAct activity;
    /**
     * Selected cart items from the "selectitems" extra. Every item must have at least one entry in
     * getList(), because images, prices and order lines all read get(0).
     */
    private ArrayList<SchoolCarListVo.GoodsBean> choseList;
    /**
     * Goods total summed in initView as price, or vip price for members, times quantity. It
     * excludes delivery fee, red packet, bag fee and cards. It is accumulated with +=, so initView
     * must run once per instance.
     */
    private float total = 0;
    /**
     * timedatas drives the first delivery date label, and both lists are passed unchanged to
     * ThirdDeliveryActivity.
     */
    private ArrayList<CommonBean> timedatas, timedatas2;
    /**
     * Text of the delivery date label, set in initView and replaced by the value
     * ThirdDeliveryActivity returns.
     */
    private String deliveryDate;
    private TextView et_remark;
    private String tips;
    /**
     * Recipient fields start empty, and delivery mode refuses to submit while locationStr or
     * telStr is empty. setDefaultAddress or the address list result fills them.
     */
    private String nameStr = "", locationStr = "", telStr = "";
    private Gson gson = new Gson();
    /**
     * addressJson carries a "list" member holding the default address or JSON null. thirdExpress
     * carries a "list" array of delivery options.
     */
    private String addressJson, thirdExpress;
    /**
     * Card choice returned by MyCardListActivity: strs[0] holds comma-separated card ids and
     * strs[1] the card amount, parsed as a float. A null array or an empty strs[0] means no card.
     */
    private String[] strs;
    /**
     * false is pickup and true is the merchant delivery mode. Only the ThirdDeliveryActivity
     * result changes it.
     */
    private boolean isExpress = false;
    private String expressname="";
    /**
     * startingprice, freeprice and deliveryfee come from the "商家自送" entry in initView. deliveryfee
     * is later replaced by the chosen option's price in onActivityResult.
     */
    private float redenvelopes, startingprice, deliveryfee, freeprice, packagemoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdorder_preview);
        activity = this;
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points at this instance, so destroying an older
        // instance does not null out a newer one.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initIntent() {
        tips = getIntent().getStringExtra("tips");
        timedatas = getIntent().getParcelableArrayListExtra("timedatas");
        timedatas2 = getIntent().getParcelableArrayListExtra("timedatas2");
        redenvelopes = getIntent().getFloatExtra("redenvelopes", 0f);
        addressJson = getIntent().getStringExtra("addressJson");
        thirdExpress = getIntent().getStringExtra("thirdExpress");
        choseList = (ArrayList<SchoolCarListVo.GoodsBean>) getIntent().getSerializableExtra("selectitems");
        // The "packagemoney" extra must be a numeric string; if it is missing or not a number,
        // parseFloat throws.
        packagemoney = Float.parseFloat(getIntent().getStringExtra("packagemoney"));

    }

    private TextView tv_info, tv_date_time, tv_place, tv_self, tv_userName, tv_orderphone, tv_address_order, tv_submitorders, tv_total_money;
    private RelativeLayout rr_add_address, rr_address_detail, rr_packagemoney, rr_delivery, rr_ems, rr_money, rr_card;
    private TextView tv_package_money, tv_delivery_money, tv_redpack, tv_cardnum, tv_card;
    private CheckBox cb_redpack;

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        try {
            // Scans the option list for the entry whose dmnr is "商家自送". It takes xtbz as the
            // minimum order, zxbz as the threshold at which the fee stops and py as the fee. A
            // parse failure is only logged, and any value not yet read stays 0.
            JSONObject json = new JSONObject(thirdExpress);
            JSONArray list = json.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.getJSONObject(i);
                if ("商家自送".equals(obj.getString("dmnr"))) {
                    startingprice = Float.parseFloat(obj.getString("xtbz"));
                    freeprice = Float.parseFloat(obj.getString("zxbz"));
                    deliveryfee = Float.parseFloat(obj.getString("py"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setMiddleTitle("填写订单");
        tv_info = (TextView) findViewById(R.id.tv_info);
        if (!TextUtils.isEmpty(tips)) {
            tv_info.setText(tips);
            tv_info.setVisibility(View.VISIBLE);
        }
        cb_redpack = (CheckBox) findViewById(R.id.cb_redpack);
        rr_packagemoney = (RelativeLayout) findViewById(R.id.rr_packagemoney);
        rr_packagemoney.setVisibility(View.VISIBLE);
        rr_address_detail = (RelativeLayout) findViewById(R.id.rr_address_detail);
        rr_add_address = (RelativeLayout) findViewById(R.id.rr_add_address);
        tv_package_money = (TextView) findViewById(R.id.tv_package_money);
        tv_redpack = (TextView) findViewById(R.id.tv_redpack);
        tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_cardnum = (TextView) findViewById(R.id.tv_cardnum);
        rr_card = (RelativeLayout) findViewById(R.id.rr_card);

        TextView tv_shop_orderPreview = (TextView) findViewById(R.id.tv_shop_name);
        if (ThirdHomeFragment.getInstance().shopHeadDetailBean != null) {
            tv_shop_orderPreview.setText(ThirdHomeFragment.getInstance().shopHeadDetailBean.getAbbreviation());
        }
        // This local shadows the tv_date_time field, but both refer to the same view, so writes
        // through either reach the same label.
        TextView tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        tv_place = (TextView) findViewById(R.id.tv_place);
        rr_delivery = (RelativeLayout) findViewById(R.id.rr_delivery);
        tv_self = (TextView) findViewById(R.id.tv_self);
        LinearLayout ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        rr_ems = (RelativeLayout) findViewById(R.id.rr_ems);
        tv_delivery_money = (TextView) findViewById(R.id.tv_delivery_money);
        rr_money = (RelativeLayout) findViewById(R.id.rr_money);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_orderphone = (TextView) findViewById(R.id.tv_orderphone);
        tv_address_order = (TextView) findViewById(R.id.tv_address_order);
        tv_submitorders = (TextView) findViewById(R.id.tv_submitorders);
        TextView tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        TextView tv_sum_goods = (TextView) findViewById(R.id.tv_sum_goods);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        et_remark = (EditText) findViewById(R.id.et_remark);

        int num = 0;
        // Each item adds one thumbnail row and its line price to total. For a member (ifmember
        // "1") with vip price "9.5" and num "2", total grows by 19.0 and num by 2. Non-members use
        // getPrice the same way.
        for (SchoolCarListVo.GoodsBean item : choseList) {
            View view = View.inflate(this, R.layout.item_order_image, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(this)
                    .load("http://" + item.getList().get(0).getSptp())
                    .error(R.drawable.defaut_bg)
                    .placeholder(R.drawable.defaut_bg)
                    .into(iv_image);
            if ("1".equals(ThirdShopMainActivity.ifmember)) {
                total += Float.parseFloat(item.getList().get(0).getVipprice()) * Integer.parseInt(item.getNum());
            } else {
                total += Float.parseFloat(item.getList().get(0).getPrice()) * Integer.parseInt(item.getNum());
            }
            num += Integer.parseInt(item.getNum());
            ll_orders.addView(view);
        }
        tv_cardnum.setText("已选择0张");
        tv_cardnum.setVisibility(View.VISIBLE);
        tv_sum_goods.setText(String.format("￥%s", String.format("%.2f", total)));
        tv_total_money.setText(String.format("实付款：￥%s", String.format("%.2f", total)));
        tv_good_num.setText(String.format("%s件", String.valueOf(num)));
        tv_place.setText(ThirdShopMainActivity.place);
        // The label uses temps.get(0), so temps must not be empty. With todayM 4, todayD 12, week
        // "周三" and a first slot "11:00-12:00", the label reads "5月12日[周三] 11:00-12:00".
        DeliveryDateUtil deliveryDateUtil = new DeliveryDateUtil(timedatas, Calendar.getInstance()).computeNextDay();
        ArrayList<CommonBean> temps = deliveryDateUtil.getTemps();
        int todayM = deliveryDateUtil.getTodayM();
        int todayD = deliveryDateUtil.getTodayD();
        String week = deliveryDateUtil.getWeek();
        deliveryDate = String.format("%d月%d日[%s] %s", todayM + 1, todayD, week, temps.get(0).getDmnr());
        tv_date_time.setText(deliveryDate);
        // The red packet starts checked only when there is a balance and a nonzero goods total.
        // The label shows the smaller of the two: a total of 15 with a balance of 20 shows 15.00.
        // With no balance or a zero total, the box is disabled and unchecked. setGroupData below
        // rewrites this label.
        if (redenvelopes == 0) {
            cb_redpack.setEnabled(false);
            cb_redpack.setChecked(false);
            tv_redpack.setText("红包抵扣0元");
        } else {
            if (total != 0) {
                cb_redpack.setChecked(true);
                if (total < redenvelopes) {
                    tv_redpack.setText(String.format("红包抵扣%s元", String.format("%.2f", total)));
                } else {
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                }
            } else {
                cb_redpack.setEnabled(false);
                tv_redpack.setText("红包抵扣0元");
                cb_redpack.setChecked(false);
            }
        }

        tv_package_money.setText(String.format("￥%s", String.format("%.2f", packagemoney)));
        setGroupData();
    }

    /**
     * Computes the payable amount, updates the red packet, card and total labels, and returns the
     * amount that onNext in submitOrders uses to decide whether payment is still due. The order is
     * goods total, delivery fee, red packet, bag fee, then cards. In delivery mode with total 25,
     * fee 5, bag 1, red packet 8 and a card worth 10: 25 − 8 = 17, plus 5 is 22, plus bag 1 is 23,
     * minus card 10 gives 13.
     */
    private float setGroupData() {
        float allmoney = 0;
        if (isExpress) {
            float fee = (startingprice <= total && total < freeprice) ? deliveryfee : 0;
            if (cb_redpack.isChecked()) {
                // A balance above goods plus fee covers everything, and the label shows only total
                // + fee: a balance of 40 against 25 + 5 shows 30.00 and leaves 0. When the balance
                // equals total + fee, the else branch gives total − balance = −fee, and adding the
                // fee below brings it back to 0.
                if (redenvelopes > total + fee) {
                    allmoney = 0;
                    tv_redpack.setText(String.format("红包抵扣%s元", String.format("%.2f", total + fee)));
                } else {
                    allmoney = total - redenvelopes;
                    tv_redpack.setText(String.format("红包抵扣%s元", String.format("%.2f", redenvelopes)));
                }
            } else {
                allmoney = total;
            }
            // The delivery fee is added only when the goods total is at least startingprice and
            // below freeprice. With startingprice 10 and freeprice 30, a total of 10 or 20 pays
            // the fee, while exactly 30 does not. It is not added when the red packet covered it.
            if (!(cb_redpack.isChecked() && redenvelopes > total + fee)) {
                allmoney += fee;
            }
        } else {
            // Pickup mode has no fee. A balance above the total zeroes the goods part; otherwise
            // the balance is subtracted, so a total of 12 with a balance of 5 leaves 7.
            if (cb_redpack.isChecked()) {
                if (redenvelopes > total) {
                    allmoney = 0;
                    tv_redpack.setText(String.format("红包抵扣%s元", String.format("%.2f", total)));
                } else {
                    allmoney = total - redenvelopes;
                    tv_redpack.setText(String.format("红包抵扣%s元", String.format("%.2f", redenvelopes)));
                }
            } else {
                allmoney = total;
            }
        }
        // The bag fee is added after the red packet but before cards, so a card can cover it and
        // the red packet cannot.
        allmoney += packagemoney;
        if (strs == null || TextUtils.isEmpty(strs[0])) {
            tv_card.setText("￥0.00");
            tv_cardnum.setText("已选择0张");
        } else { //选中了卡
            // A card worth more than the amount due is capped at that amount: 6 due with a card
            // worth 10 shows -￥6.00 and leaves 0. The count is the number of comma-separated ids
            // in strs[0], so "3,8" shows 2.
            if (allmoney < Float.parseFloat(strs[1])) {
                tv_card.setText(String.format("-￥%s", String.format("%.2f", allmoney)));
                allmoney = 0;
            } else {
                tv_card.setText(String.format("-￥%s", String.format("%.2f", Float.parseFloat(strs[1]))));
                allmoney -= Float.parseFloat(strs[1]);
            }
            tv_cardnum.setText(String.format("已选择%d张", strs[0].split(",").length));
        }
        tv_total_money.setText(String.format("实付款￥%s", String.format("%.2f", allmoney)));
        return allmoney;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Toggling the red packet only recomputes the amounts; it sends no request.
        cb_redpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGroupData();
            }
        });

        // These clicks are handled in this class's onClick.
        rr_card.setOnClickListener(this);
        rr_delivery.setOnClickListener(this);
        rr_add_address.setOnClickListener(this);
        tv_submitorders.setOnClickListener(this);
        rr_address_detail.setOnClickListener(this);

        setBackEnable();
        // Back asks for confirmation: "去意已决" finishes the screen, and the other button just closes
        // the dialog.
        setBackEnable(new OnBackClickLisener() {
            @Override
            public void backClick() {
                new AlertDialog.Builder(ThirdOrderPreviewAct.this)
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request 1 opens the add-address screen. Its result returns a "defaultAddress" JSON
            // that replaces addressJson.
            case R.id.rr_add_address:
                Intent intent = new Intent(this, AddAddressActivity.class);
                intent.putExtra("from", "from");
                startActivityForResult(intent, 1);
                break;
            // Request 2 opens the address list. Its result is an AddressBean that fills the
            // recipient fields directly.
            case R.id.rr_address_detail:
                Intent intent2 = new Intent(this, AddressListActivity.class);
                intent2.putExtra("from", "group");
                startActivityForResult(intent2, 2);
                break;
            // Request 3000 passes the shop id, the goods total (not the payable amount) and, when
            // cards are already chosen, their ids.
            case R.id.rr_card:
                Intent intent3 = new Intent(this, MyCardListActivity.class);
                intent3.putExtra("bussnessuid", ThirdShopMainActivity.businessUid);
                intent3.putExtra("from", "from");
                intent3.putExtra("money", total);
                if (strs != null && !TextUtils.isEmpty(strs[0])) {
                    intent3.putExtra("ids", strs[0]);
                }
                startActivityForResult(intent3, 3000);
                break;
            // Request 1000 passes the current mode, both slot lists, the option array and the date
            // label. If thirdExpress does not parse, nothing opens.
            case R.id.rr_delivery:
                JSONArray array;
                try {
                    JSONObject json = new JSONObject(thirdExpress);
                    array = json.getJSONArray("list");
                    Intent intent1 = new Intent(this, ThirdDeliveryActivity.class);
                    intent1.putExtra("isExpress", isExpress);
                    intent1.putExtra("timedata2", timedatas2);
                    intent1.putExtra("express", array.toString());
                    intent1.putExtra("timedata", timedatas);
                    intent1.putExtra("deliveryDate", deliveryDate);
                    startActivityForResult(intent1, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_submitorders:
                // Delivery mode needs an address, a phone and a goods total of at least
                // startingprice. Pickup skips these checks.
                if (isExpress) { //判断配送信息
                    if (TextUtils.isEmpty(locationStr) || TextUtils.isEmpty(telStr)) {
                        showToast("收货地址不能为空！");
                        return;
                    } else {
                        if (total < startingprice) {
                            showToast("商品总额没有达到￥" + startingprice + "起送价！");
                            return;
                        }
                    }
                }

                // A card or the red packet draws on balances, so the pay password is checked
                // before the order goes out. Without either, the order is sent directly.
                if ((strs != null && !TextUtils.isEmpty(strs[0])) || isUseRedpackage()) { //如果选中了卡 || 选中使用红包
                    View dialogview = View.inflate(this, R.layout.dialog_password, null);
                    final EditText et_password = (EditText) dialogview.findViewById(R.id.et_password);
                    new AlertDialog.Builder(this).setTitle("请输入6位余额支付密码")
                            .setView(dialogview)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty entry only shows a toast; the dialog closes and the
                                    // user must tap submit again.
                                    if (TextUtils.isEmpty(et_password.getText().toString())) {
                                        T.show(ThirdOrderPreviewAct.this, "支付密码不能为空！", Toast.LENGTH_SHORT);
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
     * Posts tok, uid and pwd to the password check endpoint on an io thread. Back on the main
     * thread, it calls submitOrders only when the reply's "sta" is "1". A network or parse failure
     * leaves the reply null, which shows the same hint toast as a wrong password.
     */
    private void checkPayPassword(final String pwd) {
        Observable.just(ApiConfig.CHECKDEPOSIT_PASSWORD).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // doOnSubscribe runs where subscribe is called, the main thread here, before the
                // request starts.
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> temp = new HashMap<>();
                    temp.put("tok", preferenceConfig.getToken());
                    temp.put("uid", preferenceConfig.getUid());
                    temp.put("pwd", pwd);
                    json = new JSONObject(OkHttpClientManager.post(s, temp));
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
        // Only successful results that carry data are handled; a cancelled child screen leaves all
        // fields as they were.
        if (RESULT_OK == resultCode && null != data) {
            switch (requestCode) {
                case 1:
                    addressJson = data.getStringExtra("defaultAddress");
                    setDefaultAddress();
                    break;
                case 2:
                    AddressBean addressBean = data.getParcelableExtra("data");
                    nameStr = addressBean.getName();
                    telStr = addressBean.getTel();
                    // The address line joins province, city, area, college, dormitory and
                    // doorplate with no separators.
                    locationStr = addressBean.getProvince() + addressBean.getCity() + addressBean.getArea() + addressBean.getCollege() + addressBean.getDormitory() + addressBean.getDoorplate();
                    tv_userName.setText(nameStr);
                    tv_orderphone.setText(telStr);
                    tv_address_order.setText(locationStr);
                    break;
                case 1000:
                    // The mode and date come from ThirdDeliveryActivity. The "expressmoney" extra
                    // replaces deliveryfee, so if it is missing, parseFloat throws and the rest of
                    // this branch is skipped, with isExpress already set.
                    isExpress = data.getBooleanExtra("isExpress", false);
                    deliveryDate = data.getStringExtra("deliveryDate");
                    if (isExpress) {
                        try {
                            JSONObject json = new JSONObject(addressJson);
                            String list1 = json.getString("list");
                            deliveryfee = Float.parseFloat(data.getStringExtra("expressmoney"));
                            expressname = data.getStringExtra("expressname");
                            // The fee label follows the thresholds. Equal startingprice and
                            // freeprice means no fee; otherwise any total below freeprice pays it.
                            // With startingprice 10, freeprice 30 and fee 5, totals 10 and 20 show
                            // ￥5.00 and totals 15 and 25, while 30 shows ￥0. setDefaultAddress
                            // below ends in setGroupData, which rewrites tv_total_money
                            // afterwards.
                            if(startingprice == freeprice){
                                tv_delivery_money.setText("￥0");
                                tv_total_money.setText(String.format("￥%s", String.format("%.2f", total)));
                            }else if (startingprice < total && total < freeprice) {
                                tv_delivery_money.setText(String.format("￥%.2f", deliveryfee));
                                tv_total_money.setText(String.format("￥%s", String.format("%.2f", total + deliveryfee)));
                            } else if (total <= startingprice) {
                                tv_delivery_money.setText(String.format("￥%.2f", deliveryfee));
                                tv_total_money.setText(String.format("￥%s", String.format("%.2f", total + deliveryfee)));
                            } else {
                                tv_delivery_money.setText("￥0");
                                tv_total_money.setText(String.format("￥%s", String.format("%.2f", total)));
                            }
                            tv_self.setText(expressname);
                            rr_money.setVisibility(View.VISIBLE);
                            tv_place.setText("");
                            tv_place.setVisibility(View.GONE);
                            rr_delivery.setVisibility(View.VISIBLE);
                            // In delivery mode setDefaultAddress hides the add-address row, so
                            // with no saved address that row is shown again here after the call.
                            if (TextUtils.isEmpty(list1) || "null".equals(list1)) {
                                setDefaultAddress();
                                rr_address_detail.setVisibility(View.GONE);
                                rr_add_address.setVisibility(View.VISIBLE);
                            } else {
                                setDefaultAddress();
                            }
                            tv_date_time.setText(deliveryDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else { //进行了自提操作
                        // Pickup recomputes without a fee, restores the shop's place and hides the
                        // fee, delivery method and address rows.
                        rr_delivery.setVisibility(View.VISIBLE);
                        tv_place.setVisibility(View.VISIBLE);
                        setGroupData();
                        tv_place.setText(ThirdShopMainActivity.place);
                        tv_self.setText("上门自提");
                        rr_ems.setVisibility(View.GONE);
                        rr_money.setVisibility(View.GONE);
                        rr_address_detail.setVisibility(View.GONE);
                        rr_address_detail.setVisibility(View.GONE);
                        rr_add_address.setVisibility(View.GONE);
                        tv_date_time.setText(deliveryDate);
                    }
                    break;
                case 3000:
                    // Replaces the card choice and recomputes. strs is null when the result lacks
                    // the extra, and setGroupData treats null as no card.
                    strs = data.getStringArrayExtra("strs");
                    tv_cardnum.setVisibility(View.VISIBLE);
                    setGroupData();
                    break;
            }
        }
    }

    /**
     * 是否使用红包
     */
    private boolean isUseRedpackage() {
        return cb_redpack.isChecked();
    }

    /**
     * 设置默认地址
     */
    private void setDefaultAddress() {
        try {
            JSONObject json = new JSONObject(addressJson);
            String list1 = json.getString("list");
            // org.json's getString returns the text "null" for a JSON null, so both that text and
            // an empty string mean no saved address.
            if (TextUtils.isEmpty(list1) || "null".equals(list1)) {
                rr_address_detail.setVisibility(View.GONE);
                rr_add_address.setVisibility(View.VISIBLE);

            } else {
                rr_address_detail.setVisibility(View.VISIBLE);
                rr_add_address.setVisibility(View.GONE);
                // Gson maps the "list" text onto DefaultAddressVo, and its parts are joined
                // without separators as in the address list result.
                DefaultAddressVo defaultAddressVo = new Gson().fromJson(list1, DefaultAddressVo.class);
                nameStr = defaultAddressVo.getName();
                locationStr = defaultAddressVo.getProvince() + defaultAddressVo.getCity() + defaultAddressVo.getArea() + defaultAddressVo.getCollege() + defaultAddressVo.getDormitory() + defaultAddressVo.getDoorplate();
                telStr = defaultAddressVo.getTel();
                tv_userName.setText(defaultAddressVo.getName());
                tv_orderphone.setText(defaultAddressVo.getTel());
                tv_address_order.setText(locationStr);
            }
            //配送方式
            if (isExpress) {
                rr_money.setVisibility(View.VISIBLE);
                rr_add_address.setVisibility(View.GONE);
            } else {
                // Pickup hides the detail and fee rows and shows the add-address row even when an
                // address was parsed.
                rr_add_address.setVisibility(View.VISIBLE);
                rr_money.setVisibility(View.GONE);
                rr_address_detail.setVisibility(View.GONE);
            }
            setGroupData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //提交订单信息
    private void submitOrders() {
        // These view reads happen before the switch to Schedulers.io(), because the map below runs
        // off the main thread.
        final String remarks = et_remark.getText().toString();
        final String timeaera = tv_date_time.getText().toString();
        Observable.just(ApiConfig.URL_THIRD_ORDER3).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    Map<String, String> temp = new HashMap<>();
                    // One OrderGood per cart item, using the first entry's getPrice, the quantity
                    // and the first entry's id.
                    List<OrderGood> temps = new ArrayList<OrderGood>(); //商品
                    for (SchoolCarListVo.GoodsBean item : choseList) {
                        OrderGood orderGood = new OrderGood();
                        orderGood.setPrice((item.getList()).get(0).getPrice());
                        orderGood.setNumber(item.getNum());
                        orderGood.setRetailid((item.getList()).get(0).getId());
                        temps.add(orderGood);
                    }
                    //下单
                    OrderPreviewBean orderPreviewBean = new OrderPreviewBean();
                    orderPreviewBean.setUid(preferenceConfig.getUid());
                    orderPreviewBean.setRemarks(remarks);
                    orderPreviewBean.setTimearea(timeaera);
                    orderPreviewBean.setDetail(temps);
                    orderPreviewBean.setShopid(ThirdShopMainActivity.businessUid);
                    // The bag is sent as a single unit at the packagemoney amount.
                    orderPreviewBean.setShoppingbag(String.valueOf(packagemoney));
                    orderPreviewBean.setShoppingbagnum("1");
                    // "1" marks the red packet as used and "2" as not used.
                    if (cb_redpack.isChecked()) { //使用红包
                        orderPreviewBean.setIfredenvelopes("1");
                    } else {
                        orderPreviewBean.setIfredenvelopes("2");
                    }
                    if (strs == null) {
                        orderPreviewBean.setVcardid("");
                    } else {
                        if (TextUtils.isEmpty(strs[0])) {
                            orderPreviewBean.setVcardid("");
                        } else {
                            orderPreviewBean.setVcardid(strs[0]);
                        }
                    }


                    orderPreviewBean.setBusiness_uid(ThirdShopMainActivity.businessUid);
                    orderPreviewBean.setName(nameStr);
                    orderPreviewBean.setTel(telStr);
                    orderPreviewBean.setExpress(expressname);
                    // Delivery mode sends "商家自送" with the chosen fee and address. Pickup sends
                    // "上门自提", fee "0" and an empty location.
                    if (isExpress) { //快递配送，这里是商家自送
                        orderPreviewBean.setDistributiontype("商家自送");
                        orderPreviewBean.setDeliveryfee(String.valueOf(deliveryfee));
                        orderPreviewBean.setLocation(locationStr);
                    } else {
                        orderPreviewBean.setDistributiontype("上门自提");
                        orderPreviewBean.setDeliveryfee("0");
                        orderPreviewBean.setLocation("");
                    }
                    // Joins the cart ids with commas and strips the trailing comma, so ids 7 and 9
                    // give "7,9". With an empty choseList the substring end is −1, which throws,
                    // and the catch leaves json null.
                    StringBuilder temp1 = new StringBuilder();
                    for (int i = 0; i < choseList.size(); i++) {
                        SchoolCarListVo.GoodsBean goodsBean = choseList.get(i);
                        temp1.append(goodsBean.getId()).append(",");
                    }
                    temp1 = new StringBuilder(temp1.substring(0, temp1.length() - 1));
                    orderPreviewBean.setShoppingcartid(temp1.toString());
                    temp.put("result", gson.toJson(orderPreviewBean));
                    json = new JSONObject(OkHttpClientManager.post(s, temp));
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
            public void onNext(JSONObject jsonObject) {
                try {
                    dismissDialog();
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        // Refreshes the shop screen's cart list when that screen is still alive,
                        // since the ordered items came from that cart.
                        if (ThirdShopMainActivity.activity != null) {
                            ThirdShopMainActivity.activity.getCartList();
                        }
                        // The amount is recomputed from current state, not read from the reply. A
                        // nonzero amount opens WXPayEntryActivity with an order id built from
                        // CommonString.OLS() and "settlementid". Zero means cards or the red
                        // packet covered everything, and only a toast shows. The screen finishes
                        // in both cases.
                        float money = setGroupData();
                        if (money != 0) {
                            Intent intent4 = new Intent(ThirdOrderPreviewAct.this, WXPayEntryActivity.class);
                            intent4.putExtra("orderid", CommonString.OLS() + jsonObject.getString("settlementid"));
                            intent4.putExtra("type", "thirdgoods");
                            intent4.putExtra("data", money);
                            startActivity(intent4);
                        } else {
                            showToast("支付成功！");
                        }
                        finish();
                    } else {
                        // On failure the server's err text is shown, or a plain failure text
                        // when there is no reply.
                        showToast(jsonObject != null ? jsonObject.getString("err") : "下单失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
