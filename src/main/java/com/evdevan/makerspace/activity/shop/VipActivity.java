/*
 * Builds the membership page from a JSON string. fillDatas parses the "data" extra into four
 * VipBean sections (status header, rights, price options and usage instructions) and shows them in
 * a four-column grid. When the adapter reports a chosen option through OpenVipClickliener,
 * submitVipOrder posts that code with the uid, and a successful reply opens WXPayEntryActivity
 * with the order id and amount. getVipInfo fetches page JSON from the server and passes it through
 * the same fillDatas.
 */
package com.evdevan.makerspace.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.shop.adapter.VipAdapter;
import com.evdevan.makerspace.activity.shop.beans.VipBean;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.CommonBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the adapter's click listener, so a tap on a price option comes back here and leads to
 * submitVipOrder.
 */
public class VipActivity extends BaseActivity implements VipAdapter.OnOpenVipClickliener {

    private RecyclerView rv_vip;

    /**
     * Raw page JSON from the launching Intent; if it is null or malformed, fillDatas catches the
     * failure and rv_vip gets no adapter.
     */
    private String data;
    /**
     * Static reference set to the latest instance in onCreate and cleared when that instance is
     * destroyed, so other code can reach this screen.
     */
    public static VipActivity activity;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        activity = this;
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public void  initIntent(){
         data = getIntent().getStringExtra("data");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("IFuree会员");
        rv_vip = findViewById(R.id.rv_vip);
        // Reads data, so initIntent must already have stored the extra.
        fillDatas(data);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }

    private void fillDatas(String datas) {
        try {
            // A missing key anywhere in this block throws, and the catch then leaves the grid with
            // no adapter, so every field read here is required.
            JSONObject   obj = new JSONObject(datas);
            ArrayList<VipBean> temps = new ArrayList<>();
            final   VipBean vipBean = new VipBean();
            vipBean.setType(VipBean.TYPE1);
            vipBean.setVipName(obj.getString("member"));
            vipBean.setVipEndTime(obj.getString("memberend"));
            // The savings sentence embeds savemoney.dmnr; for example, dmnr "199" yields a
            // sentence ending "节省199元".
            vipBean.setVipSaveMoney("成为IFuree会员预计每年可节省" + obj.getJSONObject("savemoney").getString("dmnr") + "元");
            final  VipBean vipBean2 = new VipBean();
            vipBean2.setType(VipBean.TYPE2);
            // Each rightlist entry keeps its dmnr, dmmc and bz in one CommonBean.
            ArrayList<CommonBean> rights = new ArrayList<>();
            JSONArray rightListArray = obj.getJSONArray("rightlist");
            for (int i = 0; i < rightListArray.length(); i++) {
                CommonBean commonBean = new CommonBean();
                commonBean.setDmnr(rightListArray.getJSONObject(i).getString("dmnr"));
                commonBean.setDmmc(rightListArray.getJSONObject(i).getString("dmmc"));
                commonBean.setBz(rightListArray.getJSONObject(i).getString("bz"));
                rights.add(commonBean);
            }
            vipBean2.setRights(rights);
            final  VipBean vipBean4 = new VipBean();
            vipBean4.setType(VipBean.TYPE4);
            JSONArray memberprice = obj.getJSONArray("memberprice");

            ArrayList<CommonBean> vipPrices = new ArrayList<>();
            for (int i = 0; i < memberprice.length(); i++) {
                CommonBean commonBean = new CommonBean();
                commonBean.setDmnr(memberprice.getJSONObject(i).getString("dmnr"));
                commonBean.setDmmc(memberprice.getJSONObject(i).getString("dmmc"));
                commonBean.setBz(memberprice.getJSONObject(i).getString("bz"));
                commonBean.setPy(memberprice.getJSONObject(i).getString("py"));
                commonBean.setDm(memberprice.getJSONObject(i).getString("dm"));
                // The same top-level type value is copied into every price option.
                commonBean.setType(obj.getString("type"));
                vipPrices.add(commonBean);
            }
            vipBean4.setVipPrices(vipPrices);

            final  VipBean vipBean5 = new VipBean();
            vipBean5.setType(VipBean.TYPE5);
            vipBean5.setUseInfo(obj.getJSONObject("instructions").getString("dmnr"));

            // Insertion order sets the screen order: header, rights, prices, instructions.
            temps.add(vipBean);
            temps.add(vipBean2);
            temps.add(vipBean4);
            temps.add(vipBean5);
            final  VipAdapter vipAdapter = new VipAdapter(this, temps);
            // Four spans per row; the lookup below decides how many spans each item takes.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // The VipBean types take all four spans, so each fills a row; any other type
                    // takes one span, letting four such cells sit side by side.
                    switch (vipAdapter.getItemViewType(position)){
                        case VipBean.TYPE1:
                        case VipBean.TYPE2:
                        case VipBean.TYPE3:
                        case VipBean.TYPE4:
                        case VipBean.TYPE5:
                            return 4;//独占一行
                        default:
                            return 1;
                    }
                }
            });
            rv_vip.setLayoutManager(layoutManager);
            // A new adapter and layout manager replace any earlier ones, so calling fillDatas
            // again rebuilds the whole grid.
            rv_vip.setAdapter(vipAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the page JSON from the server using the uid; a successful response goes to fillDatas,
     * so it must carry the same keys as the data extra.
     */
    public void  getVipInfo(){
        Observable.just(ApiConfig.GO_VIP_PAGE)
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
                        JSONObject  object = null;
                        try {
                            Map<String,String> map = new HashMap<String,String>();
                            map.put("uid",preferenceConfig.getUid());
                            object = new JSONObject(OkHttpClientManager.post(s,map));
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
                            if (json != null && "1".equals(json.getString("sta"))){
                                // The object is turned back into text because fillDatas parses
                                // from a string.
                                fillDatas(json.toString());
                            }else{
                                showToast(json != null ? json.getString("err") : "网络异常，请稍后重试");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Creates a membership order for one option; dm is final so the background map can capture it.
     */
    private void submitVipOrder(final String dm){
        Observable.just(ApiConfig.SUBMIT_OPENVIP)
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
                        JSONObject  object = null;
                        try {
                            Map<String,String> map = new HashMap<String,String>();
                            // The dm argument is sent as the order's type parameter.
                            map.put("type",dm);
                            map.put("uid",preferenceConfig.getUid());
                            object = new JSONObject(OkHttpClientManager.post(s,map));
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
                            if (json != null && "1".equals(json.getString("sta"))){
                                // money and orderid are read before the Intent is built; a missing
                                // key throws and is caught below, with no toast shown.
                                String money = json.getString("money");
                                String orderid = json.getString("orderid");
                                Intent intent = new Intent(VipActivity.this,WXPayEntryActivity.class);
                                intent.putExtra("type","vip");
                                // The payment screen receives the marker "vip" under type and the
                                // order id prefixed with the value from CommonString.VIP().
                                intent.putExtra("orderid", CommonString.VIP()+orderid);
                                // The amount is passed as a float: "30.00" becomes 30.0f, while
                                // non-numeric text throws NumberFormatException, which is caught
                                // below, so nothing opens.
                                intent.putExtra("data",Float.parseFloat(money));
                                startActivity(intent);
                            }else{
                                showToast(json != null ? json.getString("err") : "网络异常，请稍后重试");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void OpenVipClickliener( String dm) { //开通会员
        submitVipOrder( dm);
    }
}
