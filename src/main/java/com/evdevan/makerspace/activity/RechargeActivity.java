/*
 * Lets the user pick a preset amount from a grid or type one, creates a recharge order on the
 * server, and hands the order to WXPayEntryActivity for payment. The field money holds the chosen
 * amount: grid taps set or clear it, typing clears the grid selection, and the pay button
 * re-derives it with typed text taking priority. The order request runs on the io scheduler behind
 * a loading dialog.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.MoneyAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.MoneyBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RechargeActivity extends BaseActivity {

    /**
     * Static reference to the current instance, set in onCreate and cleared in onDestroy.
     */
    public static RechargeActivity activity;
    private TextView tv_pay;
    private GridView gv_money;
    private MoneyAdapter moneyAdapter;
    private EditText et_money;
    /**
     * Amount as digits without the "元" unit; an empty string means no amount has been chosen.
     */
    private String money = "";
    private String dataInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_recharge);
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

        dataInfo = getIntent().getStringExtra("data");
        tv_pay = (TextView) findViewById(R.id.tv_repay);
        TextView tv_info = (TextView) findViewById(R.id.tv_info);
        if (dataInfo != null) {
            // Label text is "充值金额(*" + data + ")". Characters 0–3 ("充值金额") are coloured black, the
            // "(" at index 4 keeps the default colour, and index 5 to the end ("*" + data + ")")
            // is shown in 0xffa52e28.
            SpannableStringBuilder builder = new SpannableStringBuilder("充值金额(*"+dataInfo+")");
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
            builder.setSpan(blackSpan, 0, 4,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan pinkSpan = new ForegroundColorSpan(0xffa52e28);
            builder.setSpan(pinkSpan, 5, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_info.setText(builder);
        }

        setMiddleTitle("充值");
        setBackEnable();

        //金额选项
        gv_money = (GridView) findViewById(R.id.gv_money);
        moneyAdapter = new MoneyAdapter(this);
        gv_money.setAdapter(moneyAdapter);
        et_money = (EditText) findViewById(R.id.et_money);
        // The map runs only because of the subscribe below. Any non-empty input clears every grid
        // selection, so a typed amount and a preset are never both shown as selected; empty input
        // clears money.
        RxTextView.textChanges(et_money).map(new Func1<CharSequence, Object>() {
            @Override
            public Object call(CharSequence charSequence) {
                if (!"".equals(charSequence.toString())){
                    moneyAdapter.cancleAll();
                    moneyAdapter.notifyDataSetChanged();
                }else {
                    money = "";
                }
                return null;
            }
        }).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //充值
            case R.id.tv_repay:
                // Typed text wins over the grid selection; the preset text is used only when the
                // field is empty.
                if (!TextUtils.isEmpty(et_money.getText().toString())) {
                    money = et_money.getText().toString();
                } else {
                    MoneyBean moneyBean = moneyAdapter.getSelectItem();
                    if (moneyBean != null)
                        money = moneyBean.getText().substring(0, moneyBean.getText().length()-1);
                }
                // With neither input nor selection there is no request, only a prompt.
                if (TextUtils.isEmpty(money)) {
                    showToast("请选择或输入充值金额");
                    return;
                }else {
                    rechargeMoney();
                }
                break;
        }
    }

    //充值
    @SuppressWarnings("unchecked")
    private void rechargeMoney(){
        final Map<String,String>  params = new HashMap<>();
        params.put("uid",preferenceConfig.getUid());
        params.put("tok",preferenceConfig.getToken());
        params.put("money",money);
        Observable.just(ApiConfig.CREATE_RECHARGE_ORDER)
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
                            object = new JSONObject(OkHttpClientManager.post(s, params));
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
                                Intent intent = new Intent(RechargeActivity.this, WXPayEntryActivity.class);
                                intent.putExtra("orderid", CommonString.CZ()+json.getString("orderid"));
                                intent.putExtra("type", "charge");
                                // The amount is passed as a float, for example "50.00" becomes
                                // 50.0f, not as the original string.
                                intent.putExtra("data",Float.parseFloat(json.getString("money")));
                                startActivity(intent);
                            } else if (json == null) {
                                showToast("网络异常，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void initLisener() {
        tv_pay.setOnClickListener(this);

        //选择金额选项
        gv_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the field synchronously triggers the text-change handler, which sets
                // money to "". Clearing must therefore come before money is set below, or the
                // chosen preset would be wiped.
                et_money.setText("");
                MoneyBean moneyBean = (MoneyBean) moneyAdapter.getItem(position);
                // Tapping the selected preset toggles it off and clears the amount.
                if (moneyBean.isSelect()) {
                    moneyBean.setSelect(false);
                    money = "";
                } else {
                    moneyBean.setSelect(true);
                    String text = moneyBean.getText();
                    // Keeps the text before "元", for example "100元" becomes "100".
                    money = text.substring(0, text.indexOf("元"));
                    moneyAdapter.setIndex(position);
                }
                moneyAdapter.notifyDataSetChanged();
            }
        });
    }

}
