/*
 * Shows a list fetched from a URL chosen by the "ID" extra and returns the tapped entry to the
 * caller. initData reads the "TITLE" and "ID" extras, creates the adapter, maps the id to a URL in
 * initUtrl and then calls getDatas, which posts an empty form on an IO thread and, on the main
 * thread, turns the "result" array into CommonListVo items with Gson. A tap puts the item's fields
 * in a RESULT_OK intent and finishes. initLisener uses the adapter created in initData, so
 * initData must run first.
 */
package com.evdevan.makerspace.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.freedom.yefeng.yfrecyclerview.FullyLinearLayoutManager;
import com.freedom.yefeng.yfrecyclerview.YfListInterface;
import com.freedom.yefeng.yfrecyclerview.YfListRecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.CommonListAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.CommonListVo;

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

public class CommonUrlListAct extends BaseActivity {

    private YfListRecyclerView yrv_commonList;
    private CommonListAdapter commonListAdapter;
    private String titleStr = "";
    /**
     * Only 140 and 150 select a URL in initUtrl; any other value, including the default -1, leaves
     * url empty.
     */
    private int type = -1;
    private String url = "";
    private ArrayList<CommonListVo> dataList =new ArrayList<>();
    private TextView tv_next_commonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list);
    }

    @Override
    protected void initView() {
        yrv_commonList = (YfListRecyclerView) findViewById(R.id.yrv_commonList);
        yrv_commonList.setHasFixedSize(true);
        yrv_commonList.setLayoutManager(new FullyLinearLayoutManager(this));
        tv_next_commonList = (TextView) findViewById(R.id.tv_next_commonList);
        // The next button is never used on this screen, so it is hidden.
        tv_next_commonList.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        if(getIntent().hasExtra("TITLE")){
            titleStr = getIntent().getStringExtra("TITLE");
        }
        if(getIntent().hasExtra("ID")){
            type = getIntent().getIntExtra("ID",-1);
        }
        setMiddleTitle(titleStr);
        commonListAdapter = new CommonListAdapter(dataList);
        initUtrl();
        getDatas();
    }

    private void getDatas() {
        // url is read here when the chain is built, so initUtrl must already have run;
        // bindToLifecycle ties the request to this activity's lifecycle.
        Observable.just(url).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            // Posts an empty form; any network or parse failure returns null,
                            // which onNext ignores after closing the dialog.
                            json = new JSONObject(OkHttpClientManager.post(s, map));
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // Only a status of "1" is parsed; a "result" that is not a JSON array
                            // throws, is caught, and leaves the list unchanged.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                String result = jsonObject.optString("result");
                                Gson gson = new Gson();
                                JsonParser parser = new JsonParser();
                                JsonArray jsonArray =  parser.parse(result).getAsJsonArray();
                                ArrayList<CommonListVo> list = new ArrayList<>();
                                for(JsonElement obj:jsonArray){
                                    CommonListVo commonListVo = gson.fromJson(obj, CommonListVo.class);
                                    list.add(commonListVo);
                                }
                                commonListAdapter.setData(list);
                                // The adapter is attached only after the first successful load, so
                                // the list shows nothing until then.
                                yrv_commonList.setAdapter(commonListAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initUtrl() {
        switch (type) {
            case 140:
                url = ApiConfig.URL_GROUP_TYPE;
                break;
            case 150:
                url = ApiConfig.URL_GROUP_REFUND_TYPE;
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLisener() {
        setBackEnable();

        commonListAdapter.setOnItemClickListener(new YfListInterface.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object o) {
                CommonListVo commonListVo = (CommonListVo) o;
                Intent intent = new Intent();
                // The display text always goes back as "data"; a non-empty getBz is parsed as the
                // "ID" integer, and getDm is added as "type" only for the two known list types.
                intent.putExtra("data",commonListVo.getDmnr());
                if(!TextUtils.isEmpty(commonListVo.getBz())){
                    intent.putExtra("ID",Integer.parseInt(commonListVo.getBz()));
                }
                if(type == 140 || type == 150){
                    intent.putExtra("type",commonListVo.getDm());
                }
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }
}
