/*
 * Builds an order confirmation screen from a cart selection passed in by intent, shows the goods
 * thumbnails and their total, and works out what the user must pay. initIntent fills the fields
 * that initView then reads (delivery, choseList, timedatas, redenvelopes, addressJson), so it must
 * run first. User choices made in other screens come back through onActivityResult under request
 * codes 1, 2, 1000 and 3000, update the shared fields and call setGroupData, which applies the
 * delivery fee, red packet and card deduction, rewrites the money labels and returns the payable
 * amount. Submitting checks the inputs, asks for a pay password when a card or red packet is in
 * use, and posts the order on an io thread before opening payment.
 */
package com.evdevan.makerspace.market.activity;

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
import com.evdevan.makerspace.activity.AddAddressActivity;
import com.evdevan.makerspace.activity.MyCardListActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressLint("SetTextI18n")
public class OrderPreviewAct extends BaseActivity {

    /**
     * Tappable rows. rr_ems holds the minimum-order notice and rr_money the delivery fee row; both
     * are hidden in pickup mode.
     */
    private RelativeLayout rr_card, rr_delivery, rr_add_address, rr_address_detail, rr_ems, rr_money;
    /**
     * Card choice returned under request 3000, null until then. strs[0] is a comma-separated id
     * list whose part count is shown as the number of cards, and strs[1] is parsed as the amount
     * to deduct.
     */
    private String[] strs;
    private TextView tv_card, tv_date_time, tv_ems, tv_self, tv_submitorders, tv_shop_name;
    private TextView tv_delivery_money, tv_userName, tv_orderphone, tv_address_order, tv_cardnum, tv_ems_hint, tv_place;
    private TextView tv_total_money, tv_redpack;
    /**
     * Declared as a TextView but bound to an EditText; only getText is used, to read the order
     * remarks.
     */
    private TextView et_remark;
    private CheckBox cb_redpack;
    /**
     * Start empty, so an express order is refused at submit until an address with location and tel
     * has been loaded or picked.
     */
    private String nameStr = "", locationStr = "", telStr = "";
    /**
     * totalMoney is the goods sum, startPrice, py and endPrice come from the "dmnr", "py" and
     * "zxbz" fields of delivery, and redenvelopes is the red packet balance; each stays 0 when its
     * source is missing or fails to parse.
     */
    private float totalMoney = 0, startPrice, py, endPrice, redenvelopes;
    /**
     * JSON whose "list" field carries the default address, or is empty or the text "null" when
     * there is none.
     */
    private String addressJson;
    private ArrayList<SchoolCarListVo.GoodsBean> choseList;
    /**
     * Time slots; each slot's dmnr text holds the hour at characters 6 to 8 and the minute at 9 to
     * 11.
     */
    private ArrayList<CommonBean> timedatas;
    /**
     * Display text of the chosen date and slot; submitOrders re-reads it from tv_date_time before
     * sending.
     */
    private String deliveryDate;
    private String delivery;
    private Gson gson = new Gson();
    /**
     * Starts true and changes only when a request 1000 result comes back.
     */
    private boolean isExpress = true;
    /**
     * Static handle on the live instance for other screens; set in onCreate and cleared in
     * onDestroy.
     */
    public static OrderPreviewAct activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_preview);
        activity = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the handle only when it still points here, so a newer instance that registered
        // itself before this one is destroyed keeps its entry.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initIntent() {
        // Unchecked cast of the serialized cart groups; every later step reads only the first
        // entry of each group's getList.
        choseList = (ArrayList<SchoolCarListVo.GoodsBean>) getIntent().getSerializableExtra("selectitems");
        timedatas = getIntent().getParcelableArrayListExtra("timedatas");
        // Defaults to 0 when absent, which disables the red packet checkbox in initView.
        redenvelopes = getIntent().getFloatExtra("redenvelopes", 0);
        addressJson = getIntent().getStringExtra("addressJson");
        delivery = getIntent().getStringExtra("delivery");
    }

    @Override
    protected void initView() {
        // On any parse failure the remaining prices keep their current value of 0, and the
        // exception is only printed.
        try {
            JSONObject object = new JSONObject(delivery);
            startPrice = Float.parseFloat(object.getJSONObject("result").getString("dmnr"));
            py = Float.parseFloat(object.getJSONObject("result").getString("py"));
            endPrice = Float.parseFloat(object.getJSONObject("result").getString("zxbz"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_shop_name.setText(SchoolMainActivity.shopName);

        rr_card = (RelativeLayout) findViewById(R.id.rr_card);
        cb_redpack = (CheckBox) findViewById(R.id.cb_redpack);
        tv_redpack = (TextView) findViewById(R.id.tv_redpack);
        tv_cardnum = (TextView) findViewById(R.id.tv_cardnum);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_place = (TextView) findViewById(R.id.tv_place);

        rr_delivery = (RelativeLayout) findViewById(R.id.rr_delivery);
        tv_date_time = (TextView) findViewById(R.id.tv_date_time);
        tv_self = (TextView) findViewById(R.id.tv_self);
        setMiddleTitle("填写订单");
        LinearLayout ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        rr_add_address = (RelativeLayout) findViewById(R.id.rr_add_address);
        rr_ems = (RelativeLayout) findViewById(R.id.rr_ems);
        rr_address_detail = (RelativeLayout) findViewById(R.id.rr_address_detail);
        tv_delivery_money = (TextView) findViewById(R.id.tv_delivery_money);
        rr_money = (RelativeLayout) findViewById(R.id.rr_money);

        tv_userName = (TextView) findViewById(R.id.tv_userName);
        tv_orderphone = (TextView) findViewById(R.id.tv_orderphone);
        tv_ems = (TextView) findViewById(R.id.tv_ems);
        tv_address_order = (TextView) findViewById(R.id.tv_address_order);

        tv_submitorders = (TextView) findViewById(R.id.tv_submitorders);
        tv_ems_hint = (TextView) findViewById(R.id.tv_ems_hint);
        TextView tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        TextView tv_sum_goods = (TextView) findViewById(R.id.tv_sum_goods);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        et_remark = (EditText) findViewById(R.id.et_remark);
        // For each cart group, adds a thumbnail and accumulates price times count; for example
        // price "12.5" with num "2" adds 25 to totalMoney and 2 to num.
        int num = 0;
        for (int i = 0; i < choseList.size(); i++) {
            SchoolCarListVo.GoodsBean bean = choseList.get(i);
            View view = View.inflate(this, R.layout.item_order_image, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            Glide.with(App.getAppContext()).load("http://" + bean.getList().get(0).getSptp()).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).into(iv_image);
            totalMoney += Float.parseFloat(bean.getList().get(0).getPrice()) * Integer.parseInt(bean.getNum());
            num += Integer.parseInt(bean.getNum());
            ll_orders.addView(view);
        }
        tv_sum_goods.setText(String.format("￥%s", String.format("%.2f", totalMoney)));
        // Shows the plain goods sum for now; setGroupData rewrites this label with the deducted
        // amount at the end of initView.
        tv_total_money.setText(String.format("实付款：￥%s", String.format("%.2f", totalMoney)));
        tv_good_num.setText(String.format("%s件", String.valueOf(num)));
        tv_cardnum.setText("已选择0张");
        tv_cardnum.setVisibility(View.VISIBLE);

        // Keeps only today's slots whose start time is not before now, by setting temp's hour and
        // minute from each slot; temp's seconds come from a later getInstance call, so a slot at
        // the current hour and minute still counts.
        Calendar now = Calendar.getInstance();
        Calendar temp = Calendar.getInstance();
        Iterator<CommonBean> iterator = timedatas.iterator();
        ArrayList<CommonBean> times = new ArrayList<>();
        while (iterator.hasNext()) {
            CommonBean bean = iterator.next();
            temp.set(Calendar.HOUR_OF_DAY, Integer.parseInt(bean.getDmnr().substring(6, 8)));
            temp.set(Calendar.MINUTE, Integer.parseInt(bean.getDmnr().substring(9, 11)));
            if (!temp.before(now)) {
                times.add(bean);
            }
        }
        // When every slot today has passed, all slots are offered again and the date moves to
        // tomorrow.
        if (times.size() == 0) {
            times.addAll(timedatas);
            now.add(Calendar.DATE, 1);
        }
        // With no balance the checkbox is disabled and shows the zero deduction label; otherwise
        // the red packet is applied by default.
        if (redenvelopes == 0) {
            cb_redpack.setEnabled(false);
            tv_redpack.setText("红包抵扣0.00元");
        } else {
            cb_redpack.setChecked(true);
        }
        // Calendar months are zero-based, hence the +1; the text combines month, day, weekday and
        // the first remaining slot, and submit sends it as the time area.
        deliveryDate = String.format("%d月%d日[%s] %s", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), getWeekByCal(now), times.get(0).getDmnr());
        // Express mode loads the default address and sets the fee and minimum-order rows; pickup
        // mode shows the shop's pickup place instead.
        if (isExpress) {
            tv_self.setText("商家自送");
            rr_money.setVisibility(View.VISIBLE);
            tv_place.setText("");
            tv_date_time.setText(deliveryDate);
            setDefaultAddress();
            setDeliveryMoney(totalMoney);
        } else {
            tv_self.setText("上门自提");
            tv_place.setText(SchoolMainActivity.place);
            tv_date_time.setText(deliveryDate);
        }
        // Runs last so the total label reflects the fee, red packet and any card.
        setGroupData();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Toggling the red packet recomputes the payable amount and the deduction label.
        cb_redpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGroupData();
            }
        });
        rr_card.setOnClickListener(this);
        rr_delivery.setOnClickListener(this);
        rr_add_address.setOnClickListener(this);
        tv_submitorders.setOnClickListener(this);
        rr_address_detail.setOnClickListener(this);
        setBackEnable();
        // Back asks for confirmation; the negative button finishes the screen and the positive one
        // only closes the dialog.
        setBackEnable(new BaseActivity.OnBackClickLisener() {
            @Override
            public void backClick() {
                new AlertDialog.Builder(OrderPreviewAct.this)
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
            // Request 1; the result returns the new address as JSON in "defaultAddress".
            case R.id.rr_add_address://添加地址
                Intent intent = new Intent(OrderPreviewAct.this, AddAddressActivity.class);
                intent.putExtra("from", "from");
                startActivityForResult(intent, 1);
                break;
            // Request 2; the result returns the picked address as an AddressBean in "data".
            case R.id.rr_address_detail://地址详情
                Intent intent1 = new Intent(OrderPreviewAct.this, AddressListActivity.class);
                intent1.putExtra("from", "group");
                startActivityForResult(intent1, 2);
                break;
            // Passes the goods sum only, before fee and red packet, as the amount the cards are
            // checked against, plus the previously chosen ids so the list can show them.
            case R.id.rr_card://选择卡券
                Intent intent3 = new Intent(OrderPreviewAct.this, MyCardListActivity.class);
                intent3.putExtra("bussnessuid", SchoolMainActivity.shopId);
                intent3.putExtra("money", totalMoney);
                intent3.putExtra("from", "from");
                if (strs != null && !TextUtils.isEmpty(strs[0])) {
                    intent3.putExtra("ids", strs[0]);
                }
                startActivityForResult(intent3, 3000);
                break;
            // Sends the full slot list, not the filtered one, along with the current mode and date
            // text.
            case R.id.rr_delivery://选择时间
                Intent intent2 = new Intent(OrderPreviewAct.this, DeliveryActivity.class);
                intent2.putExtra("isExpress", isExpress);
                intent2.putExtra("deliveryDate", deliveryDate);
                intent2.putExtra("timedata", timedatas);
                startActivityForResult(intent2, 1000);
                break;
            // Checks run in order: express orders need an address and tel and a goods sum of at
            // least startPrice, then the time text must not be empty. For example, with startPrice
            // 20 and goods worth 15, express submit stops with the minimum-price toast.
            case R.id.tv_submitorders:
                if (isExpress) {
                    if (TextUtils.isEmpty(locationStr) || TextUtils.isEmpty(telStr)) {
                        showToast("收货地址不能为空！");
                        break;
                    } else if (isExpress && totalMoney < startPrice) {
                        showToast("商品总额没有达到￥" + startPrice + "起送价！");
                        break;
                    }
                }
                if (TextUtils.isEmpty(tv_date_time.getText().toString())) {
                    showToast("时间不能为空！");
                    break;
                }
                // A password is required only when a card is chosen or the red packet label shows
                // a non-zero deduction; checkPayPassword then calls submitOrders on success.
                if ((strs != null && !TextUtils.isEmpty(strs[0])) || isUseRedpackage()) {
                    View dialogview = View.inflate(this, R.layout.dialog_password, null);
                    final EditText et_password = (EditText) dialogview.findViewById(R.id.et_password);
                    new AlertDialog.Builder(OrderPreviewAct.this)
                            .setTitle("请输入6位余额支付密码")
                            .setView(dialogview)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog button closes the dialog even when the password
                                    // is empty, so the user has to tap submit again.
                                    if (TextUtils.isEmpty(et_password.getText().toString())) {
                                        T.show(OrderPreviewAct.this, "支付密码不能为空！", Toast.LENGTH_SHORT);
                                    } else {
                                        checkPayPassword(et_password.getText().toString());
                                    }
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    break;
                }
                submitOrders();
                break;
        }
    }

    /**
     * Relies on the label text that setGroupData last wrote, so it reflects the state only after
     * setGroupData has run for the latest change.
     */
    private boolean isUseRedpackage() {
        return !tv_redpack.getText().toString().equals("红包抵扣0.00元");
    }

    /**
     * Verifies the pay password with a POST of token, uid and pwd; the loading dialog opens on
     * subscribe, the request runs on an io thread, and the reply is handled on the main thread.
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
                        // Any network or parse exception is caught here, so null is passed on to
                        // onNext instead of an error.
                        JSONObject json = null;
                        try {
                            Map<String, String> parmeters = new HashMap<>();
                            parmeters.put("tok", preferenceConfig.getToken());
                            parmeters.put("uid", preferenceConfig.getUid());
                            parmeters.put("pwd", pwd);
                            String result = OkHttpClientManager.post(s, parmeters);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
                            // A null json means the request or parse failed, and it shows a
                            // network-error toast.
                            if (json == null) {
                                showToast("网络异常，请稍后重试");
                            } else if ("1".equals(json.getString("sta"))) {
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
        // Cancelled results or results without data leave all state unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // Re-reads the new JSON through setDefaultAddress, which switches the address
                    // rows to the detail view.
                    addressJson = data.getStringExtra("defaultAddress");
                    setDefaultAddress();
                    break;
                case 2:
                    AddressBean addressBean = data.getParcelableExtra("data");
                    nameStr = addressBean.getName();
                    telStr = addressBean.getTel();
                    // Joins the address parts with no separator into the location text that an
                    // express order sends.
                    locationStr = addressBean.getProvince() + addressBean.getCity() + addressBean.getArea() + addressBean.getCollege() + addressBean.getDormitory() + addressBean.getDoorplate();
                    tv_userName.setText(nameStr);
                    tv_orderphone.setText(telStr);
                    tv_address_order.setText(locationStr);
                    break;
                case 1000:
                    deliveryDate = data.getStringExtra("deliveryDate");
                    // Defaults to pickup when the extra is missing.
                    isExpress = data.getBooleanExtra("isExpress", false);
                    tv_date_time.setText(deliveryDate);
                    // Express restores the address from addressJson and rebuilds the fee rows,
                    // which also recomputes the total.
                    if (isExpress) {
                        tv_self.setText("商家自送");
                        rr_money.setVisibility(View.VISIBLE);
                        tv_place.setText("");
                        setDefaultAddress();
                        setDeliveryMoney(totalMoney);
                    } else {
                        tv_place.setText(SchoolMainActivity.place);
                        tv_self.setText("上门自提");
                        rr_ems.setVisibility(View.GONE);
                        rr_money.setVisibility(View.GONE);
                        rr_address_detail.setVisibility(View.GONE);
                        rr_add_address.setVisibility(View.GONE);
                        setGroupData();
                    }
                    break;
                case 3000:
                    // Stores the card choice, and setGroupData applies its deduction and count.
                    strs = data.getStringArrayExtra("strs");
                    tv_cardnum.setVisibility(View.VISIBLE);
                    setGroupData();
                    break;
            }

        }
    }

    /**
     * Shows the default address when "list" is present and not the text "null", filling nameStr,
     * telStr and locationStr for submit; otherwise it shows the add-address row. Parse errors
     * leave the rows and fields as they were.
     */
    private void setDefaultAddress() {
        try {
            JSONObject object = new JSONObject(addressJson);
            String list = object.getString("list");
            if (!TextUtils.isEmpty(list) && !"null".equals(list)) {
                rr_address_detail.setVisibility(View.VISIBLE);
                rr_add_address.setVisibility(View.GONE);
                DefaultAddressVo defaultAddressVo = new Gson().fromJson(list, DefaultAddressVo.class);
                nameStr = defaultAddressVo.getName();
                locationStr = defaultAddressVo.getProvince() + defaultAddressVo.getCity() + defaultAddressVo.getArea() + defaultAddressVo.getCollege() + defaultAddressVo.getDormitory() + defaultAddressVo.getDoorplate();
                telStr = defaultAddressVo.getTel();
                tv_userName.setText(defaultAddressVo.getName());
                tv_orderphone.setText(defaultAddressVo.getTel());
                tv_address_order.setText(locationStr);
            } else {
                rr_address_detail.setVisibility(View.GONE);
                rr_add_address.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads startPrice and py, then sets the rows for the band allp falls in. For example, with
     * startPrice 20 and allp 15 the notice shows a shortfall of 5.00 and the fee py. Between
     * startPrice and endPrice only the threshold and fee show, and above endPrice the fee label
     * reads zero.
     */
    private void setDeliveryMoney(float allp) {
        try {
            JSONObject object = new JSONObject(delivery);
            startPrice = Float.parseFloat(object.getJSONObject("result").getString("dmnr"));
            py = Float.parseFloat(object.getJSONObject("result").getString("py"));
            if (allp < startPrice) {
                rr_ems.setVisibility(View.VISIBLE);
                tv_ems.setText(String.format("还差￥%s", String.format("%.2f", startPrice - allp)));
                tv_ems_hint.setText(String.format("满%s配送", String.format("%.2f", startPrice)));
                tv_delivery_money.setText(String.format("￥%s", String.format("%.2f", py)));
                // The total comes from setGroupData, which adds the fee itself, so the label and
                // the returned amount match.
                tv_total_money.setText("实付款：￥" + String.format("%.2f", setGroupData()));
            } else if (allp >= startPrice && allp < endPrice) {
                rr_ems.setVisibility(View.VISIBLE);
                tv_ems_hint.setText(String.format("满%s配送", String.format("%.2f", startPrice)));
                tv_delivery_money.setText(String.format("￥%s", String.format("%.2f", py)));
                tv_total_money.setText("实付款：￥" + String.format("%.2f", setGroupData()));
            } else if (allp > endPrice) {
                tv_delivery_money.setText("￥0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitOrders() {
        // Reads the view values here on the main thread, because the map below runs on an io
        // thread.
        deliveryDate = tv_date_time.getText().toString();
        final String remarks = et_remark.getText().toString();
        // The fee label text is kept so its currency prefix can be stripped below.
        final String deliveryPay = tv_delivery_money.getText().toString();
        Observable.just(ApiConfig.URL_SCHOOL_ORDER)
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
                        JSONObject json = null;
                        try {
                            Map<String, String> parmeters = new HashMap<>();
                            List<OrderGood> temps = new ArrayList<>();
                            // Each cart group becomes one order line with the price, count and
                            // retail id of its first entry.
                            for (SchoolCarListVo.GoodsBean goodsBean : choseList) {
                                OrderGood orderGood = new OrderGood();
                                orderGood.setPrice(goodsBean.getList().get(0).getPrice());
                                orderGood.setNumber(goodsBean.getNum());
                                orderGood.setRetailid(goodsBean.getList().get(0).getId());
                                temps.add(orderGood);
                            }
                            OrderPreviewBean previewBean = new OrderPreviewBean();
                            previewBean.setUid(preferenceConfig.getUid());
                            previewBean.setRemarks(remarks);
                            // The card id list is sent as is, or as empty text when no card is
                            // chosen.
                            if (strs != null) {
                                if (TextUtils.isEmpty(strs[0])) {
                                    previewBean.setVcardid("");
                                } else {
                                    previewBean.setVcardid(strs[0]);
                                }
                            } else {
                                previewBean.setVcardid("");
                            }
                            // The red packet flag is "1" when checked and "2" otherwise.
                            if (cb_redpack.isChecked()) {
                                previewBean.setIfredenvelopes("1");
                            } else {
                                previewBean.setIfredenvelopes("2");
                            }
                            previewBean.setDetail(temps);
                            // The shop id fills both the shop and business uid fields.
                            previewBean.setShopid(SchoolMainActivity.shopId);
                            previewBean.setTimearea(deliveryDate);
                            previewBean.setBusiness_uid(SchoolMainActivity.shopId);
                            previewBean.setName(nameStr);
                            previewBean.setTel(telStr);
                            // Express sends the location and the fee label without its first
                            // character, so "￥3.00" becomes "3.00"; pickup sends an empty location
                            // and a fee of "0".
                            if (isExpress) {
                                previewBean.setLocation(locationStr);
                                previewBean.setDistributiontype("商家自送");
                                previewBean.setDeliveryfee(deliveryPay.substring(1));
                            } else {
                                previewBean.setDistributiontype("上门自提");
                                previewBean.setLocation("");
                                previewBean.setDeliveryfee("0");
                            }
                            // Collects each group's cart id so the server can identify the cart
                            // entries being ordered.
                            StringBuilder temp = new StringBuilder();
                            for (int i = 0; i < choseList.size(); i++) {
                                SchoolCarListVo.GoodsBean bean = choseList.get(i);
                                temp.append(bean.getId()).append(",");
                            }
                            // Removes the trailing comma. For example, "11,12," becomes "11,12".
                            // An empty cart makes this throw, so json stays null and the
                            // failure toast shows.
                            temp = new StringBuilder(temp.substring(0, temp.length() - 1));
                            previewBean.setShoppingcartid(temp.toString());
                            // The whole order is serialized to JSON and sent as the single
                            // "result" parameter.
                            parmeters.put("result", gson.toJson(previewBean));
                            String result = OkHttpClientManager.post(s, parmeters);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
                            // On success the cart on the main screen is refreshed if that screen
                            // is still alive, and the payment screen opens only when a non-zero
                            // amount remains. The screen finishes either way, so a fully covered
                            // order skips payment.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                if (SchoolMainActivity.activity != null) {
                                    SchoolMainActivity.activity.getCartList();
                                }
                                if (setGroupData() != 0) {
                                    Intent intent = new Intent(OrderPreviewAct.this, WXPayEntryActivity.class);
                                    // The order id sent to payment is CommonString.OLS() followed
                                    // by the returned settlementid; the amount is the float from
                                    // setGroupData.
                                    intent.putExtra("orderid", CommonString.OLS() + json.getString("settlementid"));
                                    intent.putExtra("type", "goods");
                                    intent.putExtra("data", setGroupData());
                                    startActivity(intent);
                                }
                                finish();
                            } else {
                                // Shows the server's "err" text, or a generic failure message when
                                // the request or parse failed.
                                showToast(json != null ? json.getString("err") : "订单提交失败，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Works out the payable amount, rewriting the red packet, card, card count and total labels on
     * every call; callers use both the labels and the returned value.
     */
    private float setGroupData() {
        float allMoney = 0;
        if (isExpress) {
            // The fee applies below the configured free-delivery bound, as in setDeliveryMoney.
            float fee = totalMoney < endPrice ? py : 0;
            // A red packet larger than goods plus fee makes the amount 0 and deducts only what is
            // owed. For example, with goods 20, fee 3 and a balance of 30, the label shows 23.00.
            if (cb_redpack.isChecked()) {
                if (redenvelopes > (totalMoney + fee)) {
                    allMoney = 0;
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", totalMoney + fee) + "元");
                } else {
                    // A balance between the goods sum and goods plus fee goes negative here and is
                    // brought back by the fee below. For example, 20 - 22 = -2, then -2 + 3 = 1.
                    allMoney = totalMoney - redenvelopes;
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                }
            } else {
                allMoney = totalMoney;
                tv_redpack.setText("红包抵扣0.00元");
            }
            // Below the free-delivery bound the fee is added after the red packet deduction. For
            // example, 15 + 3 = 18. It is not added after the 0 case above, where the red packet
            // already covered it.
            if (!(cb_redpack.isChecked() && redenvelopes > (totalMoney + fee))) {
                allMoney += fee;
            }
        } else {
            // Pickup has no fee. For example, with goods 20 and a balance of 25 the amount is 0
            // and the label shows 20.00.
            if (cb_redpack.isChecked()) {
                if (redenvelopes > totalMoney) {
                    allMoney = 0;
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", totalMoney) + "元");
                } else {
                    allMoney = totalMoney - redenvelopes;
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                }
            } else {
                allMoney = totalMoney;
                tv_redpack.setText("红包抵扣0.00元");
            }
        }
        // A card worth more than the amount left caps the deduction at that amount. For example,
        // 18 left with a card of 25 gives 18.00 off and 0 to pay, while a card of 10 leaves 8. The
        // count is the number of ids, so "4,7" shows 2.
        if (strs != null && !TextUtils.isEmpty(strs[0])) {
            if (allMoney < Float.parseFloat(strs[1])) {
                tv_card.setText("-￥" + String.format("%.2f", allMoney));
                allMoney = 0;
            } else {
                tv_card.setText("-￥" + String.format("%.2f", Float.parseFloat(strs[1])));
                allMoney -= Float.parseFloat(strs[1]);
            }
            tv_cardnum.setText(String.format("已选择%d张", strs[0].split(",").length));
        } else {
            tv_card.setText("￥0.00");
            tv_cardnum.setText("已选择0张");
        }
        // The final amount is written here as well as returned, so this label always matches the
        // last call.
        tv_total_money.setText("实付款：￥" + String.format("%.2f", allMoney));
        return allMoney;
    }
}
