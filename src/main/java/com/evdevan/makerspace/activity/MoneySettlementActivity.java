/*
 * Shows merchant income split into four settlement stages, one SettlmentFragment per tab, under a
 * shared header with the current tab's amount and order count. Stage numbers 1–4 equal the tab
 * index plus one. mPosition tracks the selected tab, so onDataBack and the page listener write the
 * header only for the visible stage. The settle button shows only on the settleable tab. Pressing
 * it asks for confirmation and opens SetMoneyPasswordActivity; when that returns data, settleMoney
 * posts the withdrawal and reloads that tab's list.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.OrderFragmentAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.SettlmentFragment;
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

/**
 * 收入结算
 */

public class MoneySettlementActivity extends BaseActivity{

    private TabLayout tl_settlment_title;
    private ViewPager vp_settlment;
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TextView tv_money_text,tv_money,tv_order_items;
    private Button bt_settle;
    /**
     * Index of the selected tab (0–3), so the stage number is mPosition + 1. onPageSelected writes
     * it on the main thread, and settleMoney reads it to choose which fragment's money to submit.
     */
    private int mPosition=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_settlement);
    }

    /**
     * Updates the header with one stage's totals, but only when type matches the selected tab's
     * stage. For example, with mPosition 1 (settleable), a call with type 2 is shown and a call
     * with type 3 is ignored. The amount gets a ¥ prefix and the count is shown as 订单数N笔.
     */
    public void onDataBack(int type, String money, String count) {

        if (mPosition+1==type){
            tv_order_items.setText("订单数"+count+"笔");
            if (type==1){
                tv_money_text.setText("预结算金额");
                tv_money.setText("￥"+money);
            }else if (type==2){
                tv_money_text.setText("可结算金额");
                tv_money.setText("￥"+money);
                // The settle button is enabled only when the settleable stage reports a count
                // other than the string "0". It is never disabled here, only after a successful
                // request in settleMoney.
                if (!"0".equals(count)){
                    bt_settle.setEnabled(true);
                }
            }
            if (type==3){
                tv_money_text.setText("结算中金额");
                tv_money.setText("￥"+money);
            }
            if (type==4){
                tv_money_text.setText("已结算金额");
                tv_money.setText("￥"+money);
            }
        }

    }

    @Override
    protected void initView() {
        setMiddleTitle("营业收入");
        setBackEnable();
        tl_settlment_title=(TabLayout) findViewById(R.id.tl_settlment_title);
        vp_settlment=(ViewPager)findViewById(R.id.vp_settlment);
        titleList.add("预结算");
        titleList.add("可结算");
        titleList.add("结算中");
        titleList.add("已结算");
        // Fragments get stage numbers 1 to 4 in tab order, so fragments.get(i) always holds stage
        // i + 1, the same numbering onDataBack compares against.
        fragments.add(SettlmentFragment.newInstance(1));
        fragments.add(SettlmentFragment.newInstance(2));
        fragments.add(SettlmentFragment.newInstance(3));
        fragments.add(SettlmentFragment.newInstance(4));
        OrderFragmentAdapter orderFragmentAdapter=new OrderFragmentAdapter(getSupportFragmentManager(),titleList,fragments);
        vp_settlment.setAdapter(orderFragmentAdapter);
        // A limit of 3 with four pages keeps every page attached once created, instead of dropping
        // pages that are more than one step away.
        vp_settlment.setOffscreenPageLimit(3);
        tl_settlment_title.setupWithViewPager(vp_settlment);
        tl_settlment_title.setTabsFromPagerAdapter(orderFragmentAdapter);
        tv_money_text=(TextView)findViewById(R.id.tv_money_text);
        tv_money=(TextView)findViewById(R.id.tv_money);
        tv_order_items=(TextView)findViewById(R.id.tv_order_items);
        bt_settle=(Button)findViewById(R.id.bt_settle);
        // Hidden at start because the first tab (pre-settlement) is selected; onPageSelected shows
        // it only on the second, settleable tab.
        bt_settle.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        bt_settle.setOnClickListener(this);
        vp_settlment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                mPosition=position;
                // On a tab switch the header is filled at once from the money and count fields the
                // fragment already holds, without waiting for an onDataBack call.
                tv_order_items.setText("订单数"+((SettlmentFragment)fragments.get(position)).count+"笔");
                if (position+1==1){
                    tv_money_text.setText("预结算金额");
                    tv_money.setText("￥"+((SettlmentFragment)fragments.get(position)).money);
                    bt_settle.setVisibility(View.GONE);
                }else if (position+1==2){
                    tv_money_text.setText("可结算金额");
                    tv_money.setText("￥"+((SettlmentFragment)fragments.get(position)).money);
                    bt_settle.setVisibility(View.VISIBLE);
                }else if (position+1==3){
                    tv_money_text.setText("结算中金额");
                    tv_money.setText("￥"+((SettlmentFragment)fragments.get(position)).money);
                    bt_settle.setVisibility(View.GONE);
                }else if (position+1==4){
                    tv_money_text.setText("已结算金额");
                    tv_money.setText("￥"+((SettlmentFragment)fragments.get(position)).money);
                    bt_settle.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_settle:
                // The user confirms first, then SetMoneyPasswordActivity opens with type "3" under
                // request code 1000. The withdrawal itself is sent only from onActivityResult.
                new AlertDialog.Builder(this)
                        .setMessage("确认申请提现")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent=new Intent(MoneySettlementActivity.this,SetMoneyPasswordActivity.class);
                                intent.putExtra("type","3");
                                startActivityForResult(intent,1000);
                            }
                        })
                        .setNegativeButton("取消",null).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 1000 that carries an Intent triggers the withdrawal; the
        // result code itself is not examined.
        if (requestCode == 1000 && data!=null) {
            settleMoney();
        }
    }

    //申请提现
    private void settleMoney(){
        // Shows the loading dialog on subscribe. On an IO thread it posts token, uid, dqstate "2"
        // and the current tab's money as totalamount, then handles the reply on the main thread.
        // Any network or JSON failure is caught and becomes a null result, so onNext has to handle
        // null.
        Observable.just(ApiConfig.SETLET_MONEY)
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
                        JSONObject jsonObject=null;
                        try {
                            Map<String,String> params=new HashMap<>();
                            params.put("tok",preferenceConfig.getToken());
                            params.put("uid",preferenceConfig.getUid());
                            params.put("dqstate","2");
                            params.put("totalamount",((SettlmentFragment)fragments.get(mPosition)).money);
                            jsonObject=new JSONObject(OkHttpClientManager.post(s,params));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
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
                        dismissDialog();
                        if (jsonObject !=null){
                            try {
                                // A "sta" of "1" means the request was accepted. The button is
                                // then disabled so the same amount cannot be requested again, and
                                // the same fragment reloads its list through getDataList(true).
                                if ("1".equals(jsonObject.getString("sta"))){
                                    showToast("申请提现成功,请耐心等待后台审核!");
                                    bt_settle.setEnabled(false);
                                    ((SettlmentFragment)fragments.get(mPosition)).getDataList(true);
                                }else {
                                    showToast("申请提现失败,请稍后重试");
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                                showToast("申请提现失败,请稍后重试");
                            }
                        }else {
                            showToast("申请提现失败,请稍后重试");
                        }
                    }
                });
    }
}
