/*
 * Lets the user pick one or more business types from a grid and return them to the caller.
 * initIntent takes a starting list from the intent. initView builds the grid adapter over that
 * list and calls getMerchantsType, which fetches the full list from the server and hands it to the
 * adapter. Taps toggle each item's select flag in place. The save button on the right sends the
 * adapter's current list back with RESULT_OK and closes the screen.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.BussnessTypeAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.BussnessTypeBean;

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

public class SelectBussnessTypeActivity extends BaseActivity {
    private ArrayList<BussnessTypeBean> data;
    private GridView gv_second_bussness_type;
    private BussnessTypeAdapter secondBussnessTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_nussness_type);
    }


    @Override
    protected void initIntent() {
        // Unchecked cast, so the "data" extra must hold an ArrayList of BussnessTypeBean. initView
        // depends on this having run first, because it hands data to the adapter.
        data = (ArrayList<BussnessTypeBean>) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // gv_second_bussness_type is assigned in initView, so this must run after it.
        gv_second_bussness_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BussnessTypeBean bussnessTypeBean = (BussnessTypeBean) secondBussnessTypeAdapter.getItem(position);
                // Each tap flips the flag on the bean the adapter holds, and notifyDataSetChanged
                // redraws the grid. Tapping the same item twice leaves it unselected again.
                if (bussnessTypeBean.isSelect()) {
                    bussnessTypeBean.setSelect(false);
                } else {
                    bussnessTypeBean.setSelect(true);
                }
                secondBussnessTypeAdapter.notifyDataSetChanged();
            }
        });
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent data = new Intent();
                // The list returned is the adapter's own, so it carries the select flags set by
                // the taps.
                data.putExtra("bussnesstypelist", secondBussnessTypeAdapter.getList());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    void getMerchantsType() {
        // doOnSubscribe shows the loading dialog before the request starts, and every subscriber
        // path dismisses it.
        Observable.just(ApiConfig.GET_MERCHANTSTYPE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    // The request carries the stored token and user id.
                    params.put("tok", preferenceConfig.getToken());
                    params.put("uid", preferenceConfig.getUid());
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
                    if ("1".equals(json.getString("sta"))) {
                        JSONArray resultArray = json.getJSONArray("result");
                        ArrayList<BussnessTypeBean> temps = new ArrayList<>();
                        // Each server entry is copied field by field into a new bean: id, dmnr,
                        // dmmc and dm. If any field is missing, the exception jumps to the catch
                        // below and setList is never called.
                        for (int i = 0; i < resultArray.length(); i++) {
                            BussnessTypeBean bussnessTypeBean = new BussnessTypeBean();
                            bussnessTypeBean.setId(resultArray.getJSONObject(i).getString("id"));
                            bussnessTypeBean.setDmnr(resultArray.getJSONObject(i).getString("dmnr"));
                            bussnessTypeBean.setDmmc(resultArray.getJSONObject(i).getString("dmmc"));
                            bussnessTypeBean.setDm(resultArray.getJSONObject(i).getString("dm"));
                            if (data != null) {
                                for (BussnessTypeBean old : data) {
                                    if (old.isSelect() && bussnessTypeBean.getId().equals(old.getId())) {
                                        bussnessTypeBean.setSelect(true);
                                    }
                                }
                            }
                            temps.add(bussnessTypeBean);
                        }
                        // The server list is passed to the adapter in place of the one the grid
                        // was first built with.
                        secondBussnessTypeAdapter.setList(temps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    protected void initView() {
        setRight("保存");
        setMiddleTitle("需求类型");
        setBackEnable();
        gv_second_bussness_type = (GridView) findViewById(R.id.gv_second_bussness_type);
        secondBussnessTypeAdapter = new BussnessTypeAdapter(this, data);
        gv_second_bussness_type.setAdapter(secondBussnessTypeAdapter);
        getMerchantsType();
    }

}
