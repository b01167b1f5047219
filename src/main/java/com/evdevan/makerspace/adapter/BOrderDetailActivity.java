/*
 * Shows the details of one order, read from a JSON string in the intent extra "data". The extra
 * "type" picks one of three layouts ("1", "2" or "3"), and each uses its own JSON keys. initIntent
 * stores both extras, and initView then parses jsonData, so initIntent has to run first. initView
 * fills the text fields, shows or hides whole sections, and builds one product row per item in
 * ll_orders. The copy button puts the order number shown in tv_code on the clipboard.
 */
package com.evdevan.makerspace.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * B端零售交易订单详情
 */

public class BOrderDetailActivity extends BaseActivity {

    private TextView tv_endtime;
    private TextView tv_state;
    private TextView tv_usetime;
    private TextView tv_package_money;
    private TextView tv_good_num;
    private TextView tv_total_money;
    private TextView tv_copy_code;
    private TextView tv_distribution_mode;
    private TextView tv_user_name;
    private TextView tv_customer_phone;
    private TextView tv_code;
    private TextView tv_type;
    private TextView tv_date;
    private TextView tv_remarks;
    private TextView tv_delive_address;
    private TextView tv_delive_address_hint;
    private TextView tv_usetime_hint;
    private LinearLayout ll_tip;
    private RelativeLayout rr_distritime;
    private RelativeLayout rr_package;
    private LinearLayout ll_orders;
    /**
     * Fetched in onCreate and used only when the copy button is clicked.
     */
    private ClipboardManager cm;
    /**
     * Expected to be "1", "2" or "3". With any other value, or with no extra, only the type and
     * state texts are filled.
     */
    private String orderType;
    /**
     * Raw order JSON. It is parsed once, in initView.
     */
    private String jsonData;
    private RelativeLayout rr_remarks;
    private LinearLayout ll_address_info;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The clipboard service is taken before setContentView, so it is ready before any click on
        // the copy button can reach onClick.
        cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setContentView(R.layout.activity_border_detail);
    }

    @Override
    protected void initIntent() {
        // A missing extra gives null, and null matches none of the "1"/"2"/"3".equals checks in
        // initView.
        orderType = getIntent().getStringExtra("type");
        jsonData = getIntent().getStringExtra("data");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("订单详情");
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_usetime = (TextView) findViewById(R.id.tv_usetime);
        tv_usetime_hint = (TextView) findViewById(R.id.tv_usetime_hint);
        tv_delive_address = (TextView) findViewById(R.id.tv_delive_address);
        tv_delive_address_hint = (TextView) findViewById(R.id.tv_delive_address_hint);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        rr_distritime = (RelativeLayout) findViewById(R.id.rr_distritime);
        rr_package = (RelativeLayout) findViewById(R.id.rr_package);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_package_money = (TextView) findViewById(R.id.tv_package_money);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_good_num = (TextView) findViewById(R.id.tv_good_num);
        tv_copy_code = (TextView) findViewById(R.id.tv_copy_code);
        tv_distribution_mode = (TextView) findViewById(R.id.tv_distribution_mode);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
        ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        tv_remarks = (TextView) findViewById(R.id.tv_remarks);
        rr_remarks = (RelativeLayout) findViewById(R.id.rr_remarks);
        ll_address_info = (LinearLayout) findViewById(R.id.ll_address_info);
        try {
            // A missing key, a bad number or bad JSON throws and jumps to the catch below. Views
            // set before the failure keep their values, and the rest keep their layout defaults.
            JSONObject obj = new JSONObject(jsonData);
            tv_type.setText(obj.getString("moldtype"));
            tv_state.setText(obj.getString("condition"));
            // Type "1" shows the delivery-time and address sections and takes the order number
            // from "settlementno".
            if ("1".equals(orderType)) {
                tv_code.setText(obj.getString("settlementno"));
                rr_distritime.setVisibility(View.VISIBLE);
                ll_address_info.setVisibility(View.VISIBLE);
                // "moldtype" picks which keys hold the address and contact. "自由送" uses location,
                // name and tel; "自由取" uses businessplace, nickname and mobile. Any other value
                // leaves these fields empty.
                if ("自由送".equals(obj.getString("moldtype"))) {
                    tv_delive_address.setText(obj.getString("location"));
                    tv_usetime.setText(obj.getString("timearea"));
                    tv_distribution_mode.setText(obj.getString("distributiontype"));
                    tv_user_name.setText(obj.getString("name"));
                    tv_customer_phone.setText(obj.getString("tel"));
                } else if ("自由取".equals(obj.getString("moldtype"))) {
                    tv_delive_address.setText(obj.getString("businessplace"));
                    tv_usetime.setText(obj.getString("timearea"));
                    tv_distribution_mode.setText(obj.getString("distributiontype"));
                    tv_user_name.setText(obj.getString("nickname"));
                    tv_customer_phone.setText(obj.getString("mobile"));
                }
                // getString throws when the key is absent, so "remarks" must be present even when
                // it is empty. An empty value leaves the remarks row at its layout visibility.
                if (!TextUtils.isEmpty(obj.getString("remarks"))) {
                    rr_remarks.setVisibility(View.VISIBLE);
                    tv_remarks.setText(obj.getString("remarks"));
                }
                tv_date.setText(obj.getString("time"));
                // The total adds three string fields as floats. For example, total "10.5",
                // deliveryfee "2" and shoppingbag "0.3" give 12.8, shown as "￥12.80".
                tv_total_money.setText(String.format("￥%.2f", Float.parseFloat(obj.getString("total")) + Float.parseFloat(obj.getString("deliveryfee")) + Float.parseFloat(obj.getString("shoppingbag"))));
                // Each element of "detail" becomes one inflated row, appended in array order.
                final JSONArray list = obj.getJSONArray("detail");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.getJSONObject(i);
                    View view = View.inflate(this, R.layout.item_market_order_detail, null);
                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                    Glide.with(this).load("http://" + object.getString("sptp")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_icon);
                    tv_good_name.setText(object.getString("spmc"));
                    // Price and quantity are shown as given. For example, price "3.5" and number
                    // "2" show "￥3.5x2".
                    tv_money.setText(String.format("￥%sx%s", object.getString("price"), object.getString("number")));
                    ll_orders.addView(view);
                }
                // The count is the number of detail rows, not the sum of their quantities.
                tv_good_num.setText("商品清单（" + list.length() + "件商品）");
            } else if ("2".equals(orderType)) {
                // The tip is shown by default for type "2". It is hidden for "新零售团购" and shown
                // again for "新服务团购".
                ll_tip.setVisibility(View.VISIBLE);
                if ("新零售团购".equals(obj.getString("moldtype"))) {
                    ll_tip.setVisibility(View.GONE);
                    rr_distritime.setVisibility(View.VISIBLE);
                    ll_address_info.setVisibility(View.VISIBLE);
                    // For group-retail orders, "distributiontype" picks the keys in the same way
                    // as the type "1" branch. "上门自提" uses businessplace, nickname and mobile;
                    // "商家自送" uses location, name and tel.
                    if ("上门自提".equals(obj.getString("distributiontype"))) {
                        tv_delive_address.setText(obj.getString("businessplace"));
                        tv_usetime.setText(obj.getString("timearea"));
                        tv_distribution_mode.setText(obj.getString("distributiontype"));
                        tv_user_name.setText(obj.getString("nickname"));
                        tv_customer_phone.setText(obj.getString("mobile"));
                    } else if ("商家自送".equals(obj.getString("distributiontype"))) {
                        tv_delive_address.setText(obj.getString("location"));
                        tv_usetime.setText(obj.getString("timearea"));
                        tv_distribution_mode.setText(obj.getString("distributiontype"));
                        tv_user_name.setText(obj.getString("name"));
                        tv_customer_phone.setText(obj.getString("tel"));
                    }
                } else if ("新服务团购".equals(obj.getString("moldtype"))) {
                    ll_tip.setVisibility(View.VISIBLE);
                    // Service group orders always show this fixed validity text, not a value from
                    // the JSON.
                    tv_endtime.setText("长期有效");
                }
                // Type "2" reads its remarks from "bz" rather than "remarks".
                if (!TextUtils.isEmpty(obj.getString("bz"))) {
                    rr_remarks.setVisibility(View.VISIBLE);
                    tv_remarks.setText(obj.getString("bz"));
                }
                tv_code.setText(obj.getString("purchaseno"));
                tv_date.setText(obj.getString("time"));
                // A group order has a single product row, built from fields of the order itself
                // rather than from a "detail" array.
                View view = View.inflate(this, R.layout.item_market_order_detail, null);
                ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                Glide.with(this).load("http://" + obj.getString("image").split(",")[0]).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_icon);
                tv_good_name.setText(obj.getString("groupname"));
                tv_money.setText(String.format("￥%sx%s", obj.getString("groupprice"), obj.getString("number")));
                ll_orders.addView(view);
                // Unlike type "1", the total is shown as the raw "total" string, with no fees
                // added.
                tv_total_money.setText("￥" + obj.getString("total"));
                // Here the count is the order's "number" quantity.
                tv_good_num.setText("商品清单（" + obj.getString("number") + "件商品）");
            } else if ("3".equals(orderType)) {
                // Type "3" shows the shopping-bag row and leaves the delivery and address sections
                // hidden.
                tv_code.setText(obj.getString("settlementno"));
                tv_date.setText(obj.getString("time"));
                tv_total_money.setText("￥" + obj.getString("total"));
                rr_package.setVisibility(View.VISIBLE);
                String shoppingbag = obj.getString("shoppingbag");
                String shoppingbagnum = obj.getString("shoppingbagnum");
                // The bag fee is unit price times count. For example, "0.2" × "3" shows "￥0.60".
                // This value is shown on its own and is not added to the total above.
                tv_package_money.setText(String.format("￥%.2f", Float.parseFloat(shoppingbag) * Float.parseFloat(shoppingbagnum)));
                final JSONArray list = obj.getJSONArray("detail");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.getJSONObject(i);
                    View view = View.inflate(this, R.layout.item_market_order_detail, null);
                    ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                    TextView tv_good_name = (TextView) view.findViewById(R.id.tv_good_name);
                    TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                    Glide.with(this).load("http://" + object.getString("sptp")).error(R.drawable.defaut_bg).placeholder(R.drawable.defaut_bg).dontAnimate().into(iv_icon);
                    tv_good_name.setText(object.getString("spmc"));
                    tv_money.setText(String.format("￥%sx%s", object.getString("price"), object.getString("number")));
                    ll_orders.addView(view);
                }
                tv_good_num.setText("商品清单（" + list.length() + "件商品）");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Only the copy button is wired, with this activity as its listener.
        tv_copy_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy_code:
                // Copies whatever tv_code currently shows. That is "settlementno" or "purchaseno",
                // depending on the type, or the layout default if parsing failed before tv_code
                // was set.
                cm.setText(tv_code.getText());
                showToast(getString(R.string.copy_orderid));
                break;

        }
    }
}
