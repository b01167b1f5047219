/*
 * Shows one card order, passed in as a serialized CardShopBean.ListBean under the "cardShopBean"
 * extra, and lets the user cancel it or, once it is paid, view its card passwords. initIntent must
 * run before initView, because initView reads listBean to fill the header, picks the status text
 * and bottom bar by pay state, and inflates one row per detail entry. Cancelling asks for
 * confirmation, posts the order id, then returns RESULT_OK and finishes. Viewing passwords first
 * posts the entered balance-payment password for checking, and only on success opens
 * ShowCardPasswrodActivity with the order id.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.CardShopBean;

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

public class CardShopDetailActivity extends BaseActivity {

    private LinearLayout ll_cardlist;
    /**
     * Order being shown, set once from the intent; it must be present, because initView
     * dereferences it directly.
     */
    private CardShopBean.ListBean listBean;
    private TextView tv_ordercode;
    private TextView tv_staus;
    private TextView tv_money;
    private TextView tv_time;
    private TextView tv_pay;
    private TextView tv_cancle;
    private RelativeLayout rr_showpassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardshop_detail);
    }

    @Override
    protected void initIntent() {
        listBean = (CardShopBean.ListBean) getIntent().getSerializableExtra("cardShopBean");
    }

    @Override
    protected void initView() {
        setMiddleTitle("购物卡订单");
        setBackEnable();
        ll_cardlist = (LinearLayout) findViewById(R.id.ll_cardlist);
        tv_ordercode = ((TextView) findViewById(R.id.tv_ordercode));
        tv_staus = ((TextView) findViewById(R.id.tv_staus));
        tv_money = ((TextView) findViewById(R.id.tv_money));
        tv_time = ((TextView) findViewById(R.id.tv_time));
        tv_cancle = ((TextView) findViewById(R.id.tv_cancle));
        tv_pay = ((TextView) findViewById(R.id.tv_repay));
        RelativeLayout rr_bottom = (RelativeLayout) findViewById(R.id.rr_bottom);
        rr_showpassword = (RelativeLayout) findViewById(R.id.rr_showpassword);

        tv_ordercode.setText("订单号："+listBean.getId());
        tv_money.setText("￥"+listBean.getAmount());
        tv_time.setText(listBean.getTime());
        // Pay state codes: "1" unpaid shows the pay and cancel buttons, "2" paid hides the bottom
        // bar and shows the password row, "3" cancelled hides the bottom bar; any other value
        // leaves the status text and views as the layout defines them.
        if("1".equals(listBean.getPaystate())){
            tv_staus.setText("未支付");
            tv_pay.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.VISIBLE);
        }
        if("2".equals(listBean.getPaystate())){
            tv_staus.setText("已支付");
            rr_bottom.setVisibility(View.GONE);
            rr_showpassword.setVisibility(View.VISIBLE);
        }
        if("3".equals(listBean.getPaystate())){
            tv_staus.setText("已取消");
            rr_bottom.setVisibility(View.GONE);
        }
        // Each detail row shows the denomination three times: alone, in the card name, and beside
        // the quantity, e.g. num 2 with denomination 100 gives "数量2  面值￥100".
        List<CardShopBean.ListBean.ListBeanDetail> details = listBean.getDetail();
        for(int i=0;i<details.size();i++){
            CardShopBean.ListBean.ListBeanDetail listBeanDetail = details.get(i);
            // inflate each item on its own so its views are looked up in that item only
            View view = LayoutInflater.from(this).inflate(R.layout.item_cardshop_detail, ll_cardlist, false);
            TextView tv_allmoney = (TextView) view.findViewById(R.id.tv_allmoney);
            TextView tv_cardname = (TextView) view.findViewById(R.id.tv_cardname);
            TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
            tv_allmoney.setText(listBeanDetail.getDenomination());
            tv_cardname.setText("示例购物卡￥"+listBeanDetail.getDenomination());
            tv_number.setText("数量"+listBeanDetail.getNum()+"  面值￥"+listBeanDetail.getDenomination());
            ll_cardlist.addView(view);

        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Only cancel and the password row get listeners here; both clicks go to onClick.
        tv_cancle.setOnClickListener(this);
        rr_showpassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle:
                alertCancleOrderDialog(listBean.getId());
                break;
            case R.id.rr_showpassword:
                // The dialog view is inflated afresh on each click, so an earlier entry never
                // carries over.
                View dialogview = View.inflate(this, R.layout.dialog_password, null);
                final EditText et_password = (EditText) dialogview.findViewById(R.id.et_password);
                new AlertDialog.Builder(this)
                        .setTitle("请输入6位余额支付密码")
                        .setView(dialogview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only an empty entry is rejected here; any other text is sent to
                                // the server, which decides whether it is right.
                                if(TextUtils.isEmpty(et_password.getText().toString())){
                                    T.show(CardShopDetailActivity.this,"支付密码不能为空！",Toast.LENGTH_SHORT);
                                }else{
                                    checkPayPassword(et_password.getText().toString());
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    /**
     * Posts the token, uid and entered password. On sta "1" it opens the password screen for this
     * order; otherwise it shows the server's err message, or a generic one when there is no
     * reply, as a toast. As in the other calls, a
     * failure inside map yields null rather than reaching onError.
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
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("tok", preferenceConfig.getToken());
                            map.put("uid", preferenceConfig.getUid());
                            map.put("pwd", pwd);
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
                            if (json != null&&"1".equals(json.getString("sta"))) {
                                // The password screen receives only the order id, and this
                                // activity stays open underneath it.
                                Intent intent = new Intent(CardShopDetailActivity.this,ShowCardPasswrodActivity.class);
                                intent.putExtra("vcardorderid",listBean.getId());
                                startActivity(intent);
                            }else{
                                T.show(CardShopDetailActivity.this,json != null ? json.getString("err") : "网络异常，请稍后重试",Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Asks for confirmation; only the positive button starts cancleOrder, and the negative one
     * just closes the dialog.
     */
    private void alertCancleOrderDialog(final String vcardorderid) {
        new AlertDialog.Builder(this).
                setTitle("温馨提示")
                .setMessage("是否确定取消订单？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancleOrder(vcardorderid);
                    }
                }).show();
    }
    /**
     * Posts the uid and order id to cancel the order; the loading dialog appears in doOnSubscribe
     * and is dismissed from whichever callback fires.
     */
    private void cancleOrder(final String vcardorderid) {
        Observable.just(ApiConfig.CANCLE_CARD_ORDER)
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
                            map.put("vcardorderid", vcardorderid);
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
                            // On success the caller gets RESULT_OK with an empty intent, so an
                            // activity that started this one for a result can tell the order
                            // changed; any other result leaves the screen open with no message.
                            if (json != null&&"1".equals(json.getString("sta"))) {
                                showToast("取消订单成功");
                                Intent intent = new Intent();
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
        ;
    }
}
