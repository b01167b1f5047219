/*
 * Builds an order preview from the cart items passed in. It sums their price and count, then lets
 * the user apply the shop's red envelope, add shopping bags and pick shopping cards before
 * submitting. The goods total (totalMoney), the per-bag price times the count in et_num, the
 * envelope amount (redenvelopes) and the card result array (strs) are shared fields. initView, the
 * checkbox listener, addPackage and onActivityResult each rebuild the deduction and amount-due
 * texts from these fields. Submitting needs a balance-password check when a card or the envelope
 * is used, then posts the order. On success it either shows a QR code on another screen or opens
 * the payment screen with the remaining amount. Network calls run on an io thread through RxJava,
 * and their results are handled on the main thread.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.QRCodeEncoder;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.CommonBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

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

public class DaPengFreeCartOrderPreviewAct extends BaseActivity{

    /**
     * Cart items read from the "selectitems" extra in initView. For each item, the first entry of
     * getList supplies the price and image path, and getNum supplies the quantity. submitOrders
     * reads the list again to build the cart id string.
     */
    private ArrayList<SchoolCarListVo.GoodsBean> choseList;
    private TextView tv_settlement_orderPreview;
    private TextView tv_total_orderPreview;
    /**
     * Goods only: the sum of price times quantity, computed once in initView. Bag cost is never
     * added to this field; every other method adds packMoney times the bag count on top of it.
     */
    private float totalMoney = 0;//总金额
    private CheckBox cb_redpack;
    /**
     * True once a real bag option (any index above 0) is chosen in the bag dialog. submitOrders
     * uses it to decide whether to send shopPackMoney or an empty string.
     */
    private boolean isPackage;
    /**
     * Card selection returned by the card list under request 3000. Index 0 holds comma-separated
     * card ids and may be empty; index 1 is parsed as the float card balance. It stays null until
     * that screen returns data, and the checkbox listener resets it to null when the envelope
     * alone covers the order.
     */
    private String[] strs;
    private Gson gson = new Gson();
    /**
     * Read from the "redenvelopes" extra, defaulting to 0. A value of exactly 0 disables the
     * envelope checkbox in initView, so while it is checked this amount is non-zero.
     */
    private float redenvelopes;//店家的红包金额
    private String shopid;
    private RelativeLayout rr_plus_minus;
    private TextView tv_package_money;
    private TextView tv_redpack;
    private TextView tv_redpack_money;
    private TextView tv_card_money;
    private EditText et_num;
    private TextView iv_plus;
    private TextView iv_minus;
    private TextView tv_package;
    private RelativeLayout rr_package;
    /**
     * Price of one bag of the chosen option; 0 until a bag is chosen or after "no bag" is picked.
     * Bag total is this times the number in et_num; for example 1.5 times 2 gives 3.00.
     */
    private float packMoney;
    /**
     * String form of packMoney, for example "1.5" for 1.5f, sent as the bag value when an order is
     * created.
     */
    private String shopPackMoney;
    private TextView tv_card;
    private RelativeLayout rr_card;
    private TextView tv_cardnum;
    /**
     * Set in onCreate so that other screens can reach this instance. It is cleared in onDestroy
     * if it still points to this instance.
     */
    public static DaPengFreeCartOrderPreviewAct activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the layout is set, so other screens can find this instance as soon as
        // onCreate starts.
        activity = this;
        setContentView(R.layout.activity_freevcar_order_preview);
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
        // A missing extra yields 0, which initView treats as having no envelope at all.
        redenvelopes = getIntent().getFloatExtra("redenvelopes",0);
        shopid = getIntent().getStringExtra("shopid");
    }

    @Override
    protected void initView() {
        rr_plus_minus = (RelativeLayout) findViewById(R.id.rr_plus_minus);
        tv_package_money = (TextView) findViewById(R.id.tv_package_money);
        tv_redpack = (TextView) findViewById(R.id.tv_redpack);
        tv_package = (TextView) findViewById(R.id.tv_package);
        rr_package = (RelativeLayout) findViewById(R.id.rr_package);
        rr_package.setVisibility(View.VISIBLE);
        iv_plus = (TextView) findViewById(R.id.iv_plus);
        iv_minus = (TextView) findViewById(R.id.iv_minus);
        et_num = (EditText) findViewById(R.id.et_num);
        tv_redpack_money = (TextView) findViewById(R.id.tv_redpack_money);
        tv_card_money = (TextView) findViewById(R.id.tv_card_money);
        cb_redpack = (CheckBox) findViewById(R.id.cb_redpack);
        // Unchecked cast of a serializable extra; a missing extra leaves null, and the loop below
        // would then throw on size().
        choseList = (ArrayList<SchoolCarListVo.GoodsBean>) getIntent().getSerializableExtra("selectitems");
        setMiddleTitle("填写订单");
        tv_cardnum = (TextView) findViewById(R.id.tv_cardnum);
        tv_card = (TextView) findViewById(R.id.tv_card);
        rr_card = (RelativeLayout) findViewById(R.id.rr_card);
        //获取控件
        LinearLayout ll_orders = (LinearLayout) findViewById(R.id.ll_orders);
        tv_settlement_orderPreview = (TextView) findViewById(R.id.tv_submitorders);
        TextView tv_goods_orderPreview  = (TextView) findViewById(R.id.tv_good_num);
        TextView tv_sum_orderPreview = (TextView) findViewById(R.id.tv_sum_goods);
        tv_total_orderPreview = (TextView) findViewById(R.id.tv_total_money);
        //遍历集合,展示订单
        int num = 0;
        // Each cart item adds one image row to ll_orders and contributes to both totals. An item
        // whose getList is empty throws on get(0).
        for (int i = 0; i < choseList.size(); i++) {
            SchoolCarListVo.GoodsBean goodsBean = choseList.get(i);

            //添加Item布局
            View view = View.inflate(this, R.layout.item_order_image, null);
            //获取控件
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            //绑定数据
            Glide.with(App.getAppContext())
                    .load("http://" + goodsBean.getList().get(0).getSptp())
                    .error(R.drawable.dp_defaut_bg)
                    .placeholder(R.drawable.dp_defaut_bg)
                    .into(iv_image);
            //求出总金额
            totalMoney = totalMoney + Float.parseFloat(goodsBean.getList().get(0).getPrice()) * Integer.parseInt(goodsBean.getNum());
            //求出总件数
            num = num + Integer.parseInt(goodsBean.getNum());
            ll_orders.addView(view);
        }

        //设置价格

        tv_sum_orderPreview.setText("+￥" + String.format("%.2f", totalMoney));
        // Amount due starts as the goods total; bags are not included yet because packMoney is
        // still 0.
        tv_total_orderPreview.setText("实付款￥" + String.format("%.2f", totalMoney));
        tv_goods_orderPreview.setText(String.valueOf(num) + "件");
        // No card is chosen at start, so the card count reads zero.
        tv_cardnum.setText("已选择0张");
        tv_cardnum.setVisibility(View.VISIBLE);
        // With no envelope the checkbox is disabled so the user cannot check it, and both envelope
        // texts show zero.
        if(redenvelopes == 0){
          cb_redpack.setEnabled(false);
            tv_redpack_money.setText("-￥0.00");
            tv_redpack.setText("红包抵扣0元");
        }else{
            // The deduction is capped at the goods total. With an envelope of 50, goods of 30 give
            // a deduction of 30.00 and 0.00 due; goods of 80 give a deduction of 50.00 and 30.00
            // due.
            if(totalMoney < redenvelopes){
                tv_redpack.setText("红包抵扣"+String.format("%.2f",totalMoney)+"元");
                tv_redpack_money.setText("-￥"+String.format("%.2f",totalMoney));
                tv_total_orderPreview.setText("实付款：￥0.00");

            }else{
                tv_redpack.setText("红包抵扣"+String.format("%.2f",redenvelopes)+"元");
                tv_redpack_money.setText("-￥"+String.format("%.2f",redenvelopes));
                tv_total_orderPreview.setText("实付款：￥"+String.format("%.2f",totalMoney - redenvelopes));
            }
            // The envelope starts applied whenever one exists. Whether this also fires the
            // checked-change listener depends on whether initLisener has already registered it;
            // the texts above are set directly either way.
            cb_redpack.setChecked(true);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initLisener() {
        // All these views route to onClick below, which parses et_num before switching on the view
        // id.
        rr_plus_minus.setOnClickListener(this);
        rr_package.setOnClickListener(this);
        iv_minus.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
        tv_settlement_orderPreview.setOnClickListener(this);
        rr_card.setOnClickListener(this);
        // The back action asks for confirmation first. Only the negative button finishes this
        // screen; the positive button just closes the dialog.
        setBackEnable(new OnBackClickLisener() {
            @Override
            public void backClick() {
                new AlertDialog.Builder(DaPengFreeCartOrderPreviewAct.this)
                        .setTitle("温馨提示")
                        .setMessage("便宜等人,请三思而行~")
                        .setNegativeButton("去意已决", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setPositiveButton("我的想想",null)
                        .show();
            }
        });
        // Recomputes every deduction text from the shared fields each time the envelope box
        // changes. An empty et_num counts as one bag here without being written back to the field.
        cb_redpack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int num = TextUtils.isEmpty(et_num.getText()) ? 1 : Integer.parseInt(et_num.getText().toString());
                float allPackageMoney = packMoney * num;//购物袋总金额
                if(isChecked) {
                    if(redenvelopes != 0) {
                        // The envelope alone covers goods plus bags, so any card selection is
                        // dropped (strs becomes null) and the card texts are reset. submitOrders
                        // then sends an empty card id. Example: goods 20 plus 2 bags at 1.5, with
                        // an envelope of 30, gives a deduction of 23.00 and 0.00 due.
                        if (redenvelopes > (totalMoney + allPackageMoney)) {//红包中余额充足
                            strs = null;
                            tv_cardnum.setText("已选择0张");
                            tv_card_money.setText("-￥0.00");
                            tv_card.setText("");
                            tv_redpack.setText("红包抵扣" + String.format("%.2f", totalMoney + allPackageMoney) + "元");
                            tv_redpack_money.setText("-￥" +String.format("%.2f", totalMoney + allPackageMoney));
                            tv_total_orderPreview.setText("实付款：￥0.00");
                        } else if (strs != null) {//红包余额不充足,购物卡有余额
                            float cardMoney = Float.parseFloat(strs[1]);//购物卡里面的钱
                            if(redenvelopes + cardMoney < (totalMoney + allPackageMoney)){
                                tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney  + allPackageMoney - redenvelopes - cardMoney));
                            }else{
                                tv_total_orderPreview.setText("实付款：￥" + "0.00");
                            }
                            tv_card_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney - redenvelopes));
                            tv_card.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney - redenvelopes));
                            // The number of cards is the number of comma-separated ids, so "a,b"
                            // counts as 2.
                            String[] split = strs[0].split(",");
                            tv_cardnum.setText(String.format("已选择%d张", split.length));
                            tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                            tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
                        } else {//红包余额不充足,购物卡无余额
                            tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                            tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney + allPackageMoney - redenvelopes));
                        }
                    }
                }else{
                    // Unchecked, so the envelope is ignored and the card alone is compared with
                    // goods plus bags. The card deduction is capped at that total.
                    if (strs != null) {//红包余额不充足,购物卡有余额,没有点击勾选
                        float cardMoney = Float.parseFloat(strs[1]);
                        if(totalMoney + allPackageMoney < cardMoney){//购物卡多余商品价格
                            tv_total_orderPreview.setText("实付款￥0.00");
                            tv_card.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
                            tv_card_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
                        }else{
                            tv_total_orderPreview.setText("实付款￥" + String.format("%.2f", totalMoney + allPackageMoney - cardMoney));
                            tv_card.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney - cardMoney));
                            tv_card_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney - cardMoney));
                        }

                    } else {//红包余额不充足,购物卡无余额, 没有点击勾选
                        tv_total_orderPreview.setText("实付款￥" + String.format("%.2f", totalMoney + allPackageMoney));
                    }
                    // Unchecked: the deduction line goes to zero and the label switches to show
                    // the unused envelope balance.
                    tv_redpack_money.setText("-￥0.00");
                    tv_redpack.setText("红包余额￥" + String.format("%.2f",redenvelopes) +"元");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Parsed before the switch. A non-numeric et_num throws NumberFormatException on any click
        // handled here; an empty one, which can only be left while a bag is chosen, is read as 1.
        String packageNum = et_num.getText().toString();
        if (TextUtils.isEmpty(packageNum)) {
            packageNum = "1";
            et_num.setText(packageNum);
        }
        int num = Integer.parseInt(packageNum);
        switch (v.getId()) {
            case R.id.iv_minus://减
                // Counts down only from values other than 1, so a count of 1 stays at 1. After
                // each change, addPackage re-reads et_num to refresh the prices.
                if (num != 1) {
                    num = num - 1;
                    et_num.setText(String.valueOf(num));
                    addPackage();
                }
                break;
            case R.id.iv_plus://加
                num = num + 1;
                et_num.setText(String.valueOf(num));
                addPackage();
                break;
            // Cards are refused only when the envelope is checked and strictly exceeds goods plus
            // bags. With an envelope of 30, goods of 20 show the toast, while goods of exactly 30
            // still open the card list.
            case R.id.rr_card:
                int numPack = Integer.parseInt(et_num.getText().toString());
                float allPackageMoney1 = packMoney * numPack;
                if (cb_redpack.isChecked() && (totalMoney + allPackageMoney1) < redenvelopes) {
                    showToast("红包余额充足，无法使用购物卡！");
                } else {
                    Intent intent1 = new Intent(this, MyCardListActivity.class);
                    intent1.putExtra("bussnessuid", shopid);
                    // The amount sent is goods plus bags as a float, with no envelope subtracted.
                    intent1.putExtra("money", totalMoney + allPackageMoney1);
                    if (strs != null && !TextUtils.isEmpty(strs[0])) {
                        // Ids chosen earlier are passed back to the card list when present.
                        intent1.putExtra("ids", strs[0]);
                    }
                    // Request code 3000 is the only one handled in onActivityResult.
                    startActivityForResult(intent1, 3000);
                }

                break;
            case R.id.rr_package://购物袋
                getPackages();
                break;
            case R.id.tv_submitorders://确认下单
                // A password is asked for when a card id is selected, or when the envelope is both
                // enabled and checked; with neither, the order is posted straight away.
                if ((strs != null && !TextUtils.isEmpty(strs[0])) || (cb_redpack.isEnabled() && cb_redpack.isChecked())) {
                    final View dialogview = View.inflate(this, R.layout.dialog_password, null);
                    final EditText et_password = (EditText) dialogview.findViewById(R.id.et_password);
                    new AlertDialog.Builder(this)
                            .setTitle("请输入6位余额密码").setView(dialogview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog closes on any button press, so an empty password
                                    // only shows a message and the user must tap submit again.
                                    if (TextUtils.isEmpty(et_password.getText().toString())) {
                                        T.show(DaPengFreeCartOrderPreviewAct.this, "支付密码不能为空！", Toast.LENGTH_SHORT);
                                    } else {
                                        checkPayPassword(et_password.getText().toString());
                                    }
                                }
                            }).setNegativeButton("取消", null).show();

                } else {
                    submitOrders();
                }
                break;
        }
    }

    /**
     * Rebuilds the bag total and every deduction and amount-due text after the bag count or bag
     * type changes. It parses et_num directly, so that field must hold an integer whenever this
     * runs; callers set it first.
     */
    private void addPackage() {
        int num = Integer.parseInt(et_num.getText().toString());
        float allPackageMoney = packMoney * num;
        tv_package_money.setText("+￥" + String.format("%.2f", allPackageMoney));
        if (cb_redpack.isChecked()) {//勾选红包
            if (strs != null) {//购物卡有钱
                float cardMoney = Float.parseFloat(strs[1]);
                // Envelope plus card exceed the total, so nothing is due. The card line shows the
                // part left after the envelope, for example goods 40 and bags 3 with an envelope
                // of 10 leave 33.00 on the card.
                if (redenvelopes + cardMoney > totalMoney + allPackageMoney) {//红包+购物卡余额大于商品总价格
                    tv_total_orderPreview.setText("实付款：￥0");
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                    tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
                    tv_card.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney - redenvelopes));
                    tv_card_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney - redenvelopes));
                } else {
                    tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney + allPackageMoney - redenvelopes - cardMoney));
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                    tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
                    tv_card.setText("-￥" + String.format("%.2f", cardMoney));
                    tv_card_money.setText("-￥" + String.format("%.2f", cardMoney));
                }
            } else {//购物卡没钱
                // Envelope only: the deduction is capped at goods plus bags, mirroring initView
                // but with bag cost included.
                if (totalMoney + allPackageMoney < redenvelopes) {//商品价格小于红包余额
                    tv_total_orderPreview.setText("实付款：￥0.00");
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", totalMoney + allPackageMoney) + "元");
                    tv_redpack_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
                } else {
                    tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney + allPackageMoney - redenvelopes));
                    tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                    tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
                }
            }
        } else {//未勾选红包
            // Envelope unchecked: only the card balance is set against goods plus bags.
            if (strs != null) {//购物卡有钱
                float cardMoney = Float.parseFloat(strs[1]);
                if (totalMoney + allPackageMoney < cardMoney) {
                    tv_total_orderPreview.setText("实付款：￥0.00");
                    tv_card.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
                    tv_card_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
                } else {
                    tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney + allPackageMoney - cardMoney));
                    tv_card.setText("-￥" + String.format("%.2f", cardMoney));
                    tv_card_money.setText("-￥" + String.format("%.2f", cardMoney));
                }
            } else {//未勾选红包,购物卡没余额
                tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney + allPackageMoney));
                tv_card.setText("￥0.00");
                tv_card_money.setText("-￥0.00");
            }
        }
    }

    /**
     * Index of the chosen bag option in the bag dialog, where 0 means no bag. It preselects that
     * option the next time the dialog opens, and submitOrders maps it to the bag parameters.
     */
    private int check =0;
    /**
     * Fetches the bag options each time the bag row is tapped, then shows them as a single-choice
     * dialog.
     */
    private void getPackages() {
        Observable.just(ApiConfig.GTE_PACKAGE_INFO)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the subscribing thread, which is the main thread for a click, so
                        // the loading dialog can be shown here.
                        showLoadDialog();
                    }
                }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())//执行在子线程，下面网络请求操作
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            // Posts with no parameters. Any failure, network or parsing, is caught
                            // and leaves null, which onNext skips, so the user sees only the
                            // loading dialog close.
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//回到主线程，取得数据对UI进行一些操作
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
                            if (jsonObject != null) {
                                // Only a "sta" of "1" is handled; any other value leaves the
                                // screen unchanged without a message.
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    final JSONArray array = jsonObject.getJSONArray("result");
                                    Type type = new TypeToken<List<CommonBean>>() {
                                    }.getType();
                                    final List<CommonBean> lists = gson.fromJson(array.toString(), type);
                                    // This local array shadows the strs field, so building the
                                    // dialog options does not touch the card selection. It has one
                                    // more slot than the result list because slot 0 is the no-bag
                                    // choice.
                                    String[] strs = new String[lists.size() + 1];
                                    strs[0] = "不使用购物袋";
                                    for (int i = 0; i < lists.size(); i++) {
                                        CommonBean commonBean = lists.get(i);
                                        // Each label joins the getDmmc, getDmnr and getPy values
                                        // of one entry. With three entries the dialog shows four
                                        // options.
                                        strs[i + 1] = commonBean.getDmmc() + "（" + commonBean.getDmnr() + "）￥" + commonBean.getPy();
                                    }

                                    new AlertDialog.Builder(DaPengFreeCartOrderPreviewAct.this)
                                            .setTitle("温馨提示")
                                            .setSingleChoiceItems(strs, check, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Choosing no bag sets the count to 0, hides the
                                                    // count controls and zeroes the price. addPackage
                                                    // then shows a bag total of +0.00 and recomputes
                                                    // what is due.
                                                    if (which == 0) {
                                                        tv_package.setText("购物袋（不使用）");
                                                        et_num.setText("0");
                                                        check = 0;
                                                        isPackage = false;
                                                        rr_plus_minus.setVisibility(View.GONE);
                                                        packMoney = 0;
                                                        addPackage();
                                                    } else {
                                                        // which minus 1 skips the leading no-bag slot to
                                                        // reach the matching entry. A count left at 0 by an
                                                        // earlier no-bag choice is raised to 1, so a newly
                                                        // chosen bag starts at one.
                                                        isPackage = true;
                                                        tv_package.setText("购物袋（" + lists.get(which - 1).getDmnr() + "）￥" + lists.get(which - 1).getPy());
                                                        int num = Integer.parseInt(et_num.getText().toString());
                                                        if (num == 0) {
                                                            et_num.setText("1");
                                                        }
                                                        check = which;
                                                        rr_plus_minus.setVisibility(View.VISIBLE);
                                                        // The option's price text is parsed as a float; it
                                                        // becomes the per-bag price for every later total.
                                                        packMoney = Float.parseFloat(lists.get(which - 1).getPy());
                                                        shopPackMoney = String.valueOf(packMoney);
                                                        addPackage();
                                                    }
                                                }
                                            }).setNegativeButton("取消", null).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
    /**
     * Verifies the user's balance password with the stored token and uid before any order using
     * the envelope or a card is created.
     */
    private void checkPayPassword(final String pwd) {
        // This request is bound to the screen until it is destroyed, so its callbacks stop when the
        // screen closes.
        Observable.just(ApiConfig.CHECKDEPOSIT_PASSWORD)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(Schedulers.io())//执行在子线程，下面网络请求操作
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("pwd", pwd);
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//回到主线程，取得数据对UI进行一些操作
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
                            if (jsonObject != null) {
                                // A "sta" of "1" means the password was accepted, and only then is
                                // the order posted. Any other value shows a message; a failed
                                // request leaves null and nothing happens.
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    submitOrders();
                                } else {
                                    showToast("请检查密码是否正确或者是否设置支付密码，如没有设置请到“我的钱包”里设置");
                                }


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
        // Only the card list result (request 3000) is handled. resultCode is not checked, but a
        // null data intent leaves all state unchanged.
        switch (requestCode) {
            case 3000:
                // The bag total is taken from the current count, so card deductions here include
                // bags just as addPackage does.
                int num = Integer.parseInt(et_num.getText().toString());
                float allPackageMoney = packMoney * num;
                if (data != null) {
                    // The whole selection is replaced by the returned array, overwriting any
                    // earlier choice.
                    strs = data.getStringArrayExtra("strs");
                    tv_cardnum.setVisibility(View.VISIBLE);
                    // No cards chosen. The envelope is reapplied against goods plus bags.
                    if (TextUtils.isEmpty(strs[0])) {//如果购物卡没选择，就显示红包余额和空的购物卡
                        // Normalises a null or empty id to "", so later code can split it or test
                        // it without a null check.
                        strs[0] = "";
                        tv_card.setText("￥0.00");
                        tv_cardnum.setText("已选择0张");
                        if (cb_redpack.isChecked()) {//勾选红包
                            // The envelope is capped at goods plus bags. With an envelope of 30,
                            // goods of 25 plus 2 bags at 1 give a deduction of 27.00 and 0.00 due.
                            if (totalMoney + allPackageMoney < redenvelopes) {//红包余额充足
                                    tv_redpack.setText("红包抵扣" + String.format("%.2f", totalMoney + allPackageMoney) + "元");
                                    tv_redpack_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
                                    tv_total_orderPreview.setText("实付款：￥0.00");
                                } else {
                                    tv_redpack.setText("红包抵扣" + String.format("%.2f", redenvelopes) + "元");
                                    tv_redpack_money.setText("-￥" + String.format("%.2f", redenvelopes));
                                    tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney + allPackageMoney - redenvelopes));
                                }
                        } else {//没有勾选红包
                            tv_total_orderPreview.setText(String.format("实付款：￥%s",String.format("%.2f", totalMoney + allPackageMoney)));
                        }
                        tv_card_money.setText("-￥0.00");
                    } else {//购物卡选择了
                        // Index 1 is the balance of the chosen cards, parsed as a float; a
                        // non-numeric value throws here.
                        float money = Float.parseFloat(strs[1]);
                        if (cb_redpack.isChecked()) {//勾选红包
                            // The card shows what remains after the envelope. With goods 40,
                            // envelope 10 and a card of 50, the card shows 30.00 and 0.00 is due.
                            // With a card of 20, the card shows 20.00 and 10.00 is due.
                            if (totalMoney + allPackageMoney < redenvelopes + money) {//红包和购物卡金额足够
                                tv_card.setText("-￥" + String.format("%.2f", totalMoney  + allPackageMoney - redenvelopes));
                                tv_total_orderPreview.setText("实付款：￥0.00");
                                tv_card_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney - redenvelopes));
                            } else {
                                tv_card.setText("-￥" + String.format("%.2f", money));
                                tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney + allPackageMoney - money - redenvelopes));
                                tv_card_money.setText("-￥" + String.format("%.2f", money));
                            }
                            // Card count is the number of comma-separated ids.
                            String[] split = strs[0].split(",");
                            tv_cardnum.setText(String.format("已选择%d张", split.length));
                        } else {//没有勾选红包
                            // With the envelope unchecked, only the card balance is compared.
                            if (totalMoney + allPackageMoney < money) {//购物卡全额付款
                                tv_card.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
                                tv_total_orderPreview.setText("实付款：￥0.00");
                                tv_card_money.setText("-￥" + String.format("%.2f", totalMoney + allPackageMoney));
                            } else {//购物卡部分付款
                                tv_card.setText("-￥" + String.format("%.2f", money));
                                tv_total_orderPreview.setText("实付款：￥" + String.format("%.2f", totalMoney  + allPackageMoney -money));
                                tv_card_money.setText("-￥" + String.format("%.2f", money));
                            }
                            String[] split = strs[0].split(",");
                            tv_cardnum.setText(String.format("已选择%d张", split.length));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Creates the order on the server, then settles it in one of two ways. The order is shown as
     * paid when the deductions cover the total; otherwise the payment screen opens with what is
     * left.
     */
    private void submitOrders() {
        final Map<String, String> map = new HashMap<String, String>();

        // Each bag index from 1 to 3 puts a fixed value and the current count, and index 0 puts
        // empty strings. An index above 3 adds nothing at this point. The background step below
        // replaces shoppingbag with shopPackMoney or an empty string in every case.
        if (check == 0) {
            map.put("shoppingbag", "");
            map.put("shoppingbagnum", "");
        } else if (check==1) {
            map.put("shoppingbag", "0.4");
            map.put("shoppingbagnum", et_num.getText().toString());
        }else if (check==2) {
            map.put("shoppingbag", "0.2");
            map.put("shoppingbagnum", et_num.getText().toString());
        }else if (check==3) {
            map.put("shoppingbag", "0.1");
            map.put("shoppingbagnum", et_num.getText().toString());
        }

        // The envelope flag is sent as "1" when checked and "2" otherwise.
        if (cb_redpack.isChecked()) {
            map.put("ifredenvelopes", "1");
        } else {
            map.put("ifredenvelopes", "2");
        }

        // 生成订单之后才能去请求支付
        Observable.just(ApiConfig.DAPENG_FREE_CREATE_ORDERID)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())//执行在子线程，下面网络请求操作
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            // The rest of the map is filled on the io thread, after the part above
                            // was built on the main thread.
                            map.put("uid", preferenceConfig.getUid());
                            // An empty or missing card selection is sent as an empty card id.
                            if (strs != null) {
                                if (TextUtils.isEmpty(strs[0])) {
                                    map.put("vcardid", "");
                                } else {
                                    map.put("vcardid", strs[0]);
                                }
                            } else {
                                map.put("vcardid", "");
                            }
                            map.put("shopid", shopid);
                            String shoppingids = "";
                            // Cart ids are joined with commas and the trailing comma is removed,
                            // so ids 7 and 9 give "7,9". With an empty list, substring is called
                            // with -1 and throws; the catch leaves jsonObject null, so no order
                            // follows.
                            for (int i = 0; i < choseList.size(); i++) {
                                shoppingids = shoppingids + choseList.get(i).getId() + ",";
                            }
                            shoppingids = shoppingids.substring(0, shoppingids.length() - 1);
                            map.put("shoppingcartid", shoppingids);
                            map.put("shopid", shopid);
                            if (isPackage) {
                                map.put("shoppingbag", shopPackMoney);
                            } else {
                                map.put("shoppingbag", "");
                            }
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())//回到主线程，取得数据对UI进行一些操作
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
                            if (jsonObject != null) {
                                // On success the amounts are recomputed from the current state to
                                // decide whether anything remains to pay.
                                if ("1".equals(jsonObject.getString("sta"))) {
                                    int num = Integer.parseInt(et_num.getText().toString());
                                    float allPackageMoney = packMoney * num;
                                    if (strs != null) {
                                        if (TextUtils.isEmpty(strs[0])) {//购物卡没有选择,只使用红包支付
                                            // Paid outright only when the envelope is checked and
                                            // strictly exceeds goods plus bags. An envelope of
                                            // exactly the total goes to the payment screen with 0.
                                            if (cb_redpack.isChecked() && redenvelopes > (totalMoney + allPackageMoney)) {//红包余额足够
                                                //显示支付成功
                                                showToast("支付成功！");
                                                // The QR code encodes the returned checkoutid at
                                                // 150dp and is shown on
                                                // DaPengFreeCartQrCodeActivity's live instance. If
                                                // that screen is gone, only the toast appears.
                                                Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(jsonObject.getString("checkoutid"), BGAQRCodeUtil.dp2px(DaPengFreeCartOrderPreviewAct.this, 150),
                                                        Color.BLACK);
                                                if (DaPengFreeCartQrCodeActivity.activity != null) {
                                                    DaPengFreeCartQrCodeActivity.activity.createQrDialog(bitmap);
                                                }
                                            } else {//红包不足,用钱包部分支付
                                                Intent intent = new Intent(DaPengFreeCartOrderPreviewAct.this, WXPayEntryActivity.class);
                                                // The order id is the CommonString prefix followed
                                                // by checkoutid, and "data" carries the float amount
                                                // still due.
                                                intent.putExtra("orderid", CommonString.DPWRCSJS() + jsonObject.getString("checkoutid"));
                                                intent.putExtra("type", "dpmarket");
                                                // The envelope is subtracted only when checked.
                                                // Goods 50 and bags 2 with an envelope of 10 send
                                                // 42.0.
                                                intent.putExtra("data", totalMoney + allPackageMoney - (cb_redpack.isChecked() ? redenvelopes : 0));
                                                startActivity(intent);
                                            }
                                        } else {//购物卡也有钱,红包中不一定有钱
                                            float money = Float.parseFloat(strs[1]);
                                            // In the card branch, bag cost is included in both the
                                            // comparison and the amount sent for payment, and the
                                            // envelope only when it is checked.
                                            float usedRedenvelopes = cb_redpack.isChecked() ? redenvelopes : 0;
                                            // Paid outright when the used envelope plus card
                                            // balance strictly exceed goods plus bags. Example:
                                            // goods 40, bags 0, envelope 10 and card 50 means
                                            // paid; a card of 20 sends 10.0 for payment.
                                            if (totalMoney + allPackageMoney < usedRedenvelopes + money) {//红包和购物卡全额支付
                                                showToast("支付成功！");
                                                Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(jsonObject.getString("checkoutid"), BGAQRCodeUtil.dp2px(DaPengFreeCartOrderPreviewAct.this, 150),
                                                        Color.BLACK);
                                                if (DaPengFreeCartQrCodeActivity.activity != null) {
                                                    DaPengFreeCartQrCodeActivity.activity.createQrDialog(bitmap);
                                                }
                                            } else {
                                                Intent intent = new Intent(DaPengFreeCartOrderPreviewAct.this, WXPayEntryActivity.class);
                                                intent.putExtra("orderid", CommonString.DPWRCSJS() + jsonObject.getString("checkoutid"));
                                                intent.putExtra("type", "dpmarket");
                                                intent.putExtra("data", totalMoney + allPackageMoney - money - usedRedenvelopes);
                                                startActivity(intent);
                                            }
                                        }
                                    } else {
                                        // No card selection was ever returned, so only the
                                        // envelope can reduce the amount.
                                        if (cb_redpack.isChecked()) {//勾选红包支付了
                                            if (redenvelopes > (totalMoney + allPackageMoney)) {//红包余额足够
                                                //显示支付成功
                                                showToast("支付成功！");
                                                Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(jsonObject.getString("checkoutid"), BGAQRCodeUtil.dp2px(DaPengFreeCartOrderPreviewAct.this, 150),
                                                        Color.BLACK);
                                                if (DaPengFreeCartQrCodeActivity.activity != null) {
                                                    DaPengFreeCartQrCodeActivity.activity.createQrDialog(bitmap);
                                                }
                                            } else {//红包不足,用钱包部分支付
                                                Intent intent = new Intent(DaPengFreeCartOrderPreviewAct.this, WXPayEntryActivity.class);
                                                intent.putExtra("orderid", CommonString.DPWRCSJS() + jsonObject.getString("checkoutid"));
                                                intent.putExtra("type", "dpmarket");
                                                intent.putExtra("data", totalMoney  + allPackageMoney -redenvelopes);
                                                startActivity(intent);
                                            }
                                        } else {
                                            // Neither card nor envelope: the full goods-plus-bags
                                            // amount goes to payment.
                                            Intent intent = new Intent(DaPengFreeCartOrderPreviewAct.this, WXPayEntryActivity.class);
                                            intent.putExtra("orderid", CommonString.DPWRCSJS() + jsonObject.getString("checkoutid"));
                                            intent.putExtra("type", "dpmarket");
                                            intent.putExtra("data", totalMoney  + allPackageMoney);
                                            startActivity(intent);
                                        }
                                    }
                                    // Whichever branch ran, the QR screen, the cart screen and
                                    // this screen are closed. Any payment screen started above
                                    // stays open.
                                    if (DaPengQrCodeActivity.activity != null) {
                                        DaPengQrCodeActivity.activity.finish();
                                    }
                                    if (DaPengFreeCartActivity.activity != null) {
                                        DaPengFreeCartActivity.activity.finish();
                                    }
                                    finish();

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
