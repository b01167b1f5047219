/*
 * Fetches the demand types from the server and shows them in a three-column grid for choosing what
 * to publish. initView sets up the grid and calls getDemandTypes. That method posts the request on
 * an IO thread, then on the main thread parses the result array with Gson and installs a new
 * SelectDemandTypeAdapter. This activity registers no listeners of its own.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.SelectDemandTypeAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.BusinessBean;

import java.lang.reflect.Type;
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

public class SelectDemandTypeActivity extends BaseActivity {
    private RecyclerView rv_demand_type;
    /**
     * One Gson instance is reused for every parse.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_demand_type);
    }


    @Override
    protected void initView() {
        setMiddleTitle("选择发布类型");
        setBackEnable();
        rv_demand_type = findViewById(R.id.rv_demand_type);
        // Three items per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(SelectDemandTypeActivity.this, 3);
        rv_demand_type.setLayoutManager(mLayoutManager);
        getDemandTypes();
    }

    /**
     * 获取需求类型
     */
    private void getDemandTypes() {
        // The loading dialog appears when the stream is subscribed, before the request, and every
        // subscriber path below dismisses it.
        Observable.just(ApiConfig.GET_REMAND_TYPES).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    // The map stays empty, so the endpoint is called with no parameters.
                    Map<String, String> map = new HashMap<>();
                    // A failed request or unreadable body is caught and yields null, which onNext
                    // checks before use.
                    object = new JSONObject(OkHttpClientManager.post(s,map));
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
                    if(json!=null && "1".equals(json.getString("sta"))){
                        JSONArray list =json.getJSONArray("result");
                        // The anonymous TypeToken subclass keeps the generic List<BusinessBean>
                        // type, which would otherwise be lost to erasure. This lets Gson build
                        // BusinessBean items.
                        Type type = new TypeToken<List<BusinessBean>>() {
                        }.getType();
                        // The result array is turned back into a string so that Gson can parse it
                        // into the typed list.
                        List<BusinessBean> businessBeanLists  = gson.fromJson(list.toString(), type);
                        // Each successful load creates and sets a new adapter rather than updating
                        // an existing one.
                        SelectDemandTypeAdapter selectDemandTypeAdapter =new SelectDemandTypeAdapter(SelectDemandTypeActivity.this,businessBeanLists);
                        rv_demand_type.setAdapter(selectDemandTypeAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
