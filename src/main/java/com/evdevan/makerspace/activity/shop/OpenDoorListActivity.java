/*
 * Lists the current user's door-open records. initView sets up a vertical RecyclerView with an
 * OpenDoorAdapter and immediately calls getDoorLists. That method posts the stored mobile number
 * on an IO thread, converts the returned list array with Gson into DoorBean objects and hands them
 * to the adapter on the main thread. Failures and non-success responses leave the list empty; the
 * loading dialog is still dismissed.
 */
package com.evdevan.makerspace.activity.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.shop.adapter.OpenDoorAdapter;
import com.evdevan.makerspace.activity.shop.beans.DoorBean;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OpenDoorListActivity extends BaseActivity {


    private RecyclerView rv_opendoor;
    /**
     * One Gson instance is reused for every response conversion.
     */
    private Gson gson = new Gson();
    private OpenDoorAdapter openDoorAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_foodlist);
    }

    @Override
    protected void initView() {
        setMiddleTitle("开门记录");
        setBackEnable();

        rv_opendoor = findViewById(R.id.rv_opendoor);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_opendoor.setLayoutManager(layoutManager);
        // The adapter is attached before any data arrives; setLists supplies the rows once the
        // response is parsed.
        openDoorAdapter = new OpenDoorAdapter(this);
        rv_opendoor.setAdapter(openDoorAdapter);
        getDoorLists();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }

    // 获取开门记录
    private void getDoorLists() {
        // Here the lifecycle binding is applied before doOnSubscribe; the loading dialog still
        // appears when the subscription starts.
        Observable.just(ApiConfig.GET_OPEN_DOOR_LIST)
                .compose(this.<String>bindToLifecycle())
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
                            HashMap<String, String> map = new HashMap<>();
                            // Records are queried by the stored mobile number, not by uid.
                            map.put("mobile", preferenceConfig.getMobile());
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
                            if (json != null && "1".equals(json.getString("sta"))) {
                                JSONArray list = json.getJSONArray("list");
                                // The TypeToken keeps the generic List<DoorBean> type that erasure
                                // would lose, so Gson builds DoorBean elements rather than generic
                                // maps.
                                Type type = new TypeToken<List<DoorBean>>() {
                                }.getType();
                                // Gson parses the array's JSON text; assigning the result to
                                // ArrayList relies on Gson creating an ArrayList for a List target
                                // type.
                                ArrayList<DoorBean> doorBeanlists = gson.fromJson(list.toString(), type);
                                openDoorAdapter.setLists(doorBeanlists);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
