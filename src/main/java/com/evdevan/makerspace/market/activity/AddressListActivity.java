/*
 * Shows the signed-in user's saved addresses and, when opened with a "from" extra, lets the user
 * pick one and hands it back to the caller. initIntent reads the extra, initView builds the
 * adapter and starts the first load, and getAddressList posts the uid on an IO thread, then turns
 * the reply into AddressBean rows for GoodAddressAdapter on the main thread. The save button opens
 * AddAddressActivity for a result, and any returned Intent reloads the list so new entries appear.
 * A loading dialog is shown when a request starts and dismissed on every outcome.
 */
package com.evdevan.makerspace.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.AddAddressActivity;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.adapter.GoodAddressAdapter;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.AddressBean;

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

public class AddressListActivity extends BaseActivity {
    private ListView lv_address;
    private GoodAddressAdapter goodAddressAdapter;
    private Button bt_save;
    /**
     * Non-null only when the launching Intent carried a "from" extra; it decides whether tapping a
     * row picks that address or does nothing.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_address_list);
    }

    @Override
    protected void initIntent() {
        from = getIntent().getStringExtra("from");
    }

    /**
     * Each call rebuilds the whole list from the reply and replaces the adapter's rows rather than
     * appending, so calling it again after an add is enough to show the new address.
     */
    public void getAddressList() {
        Observable.just(ApiConfig.ADDRESS_LIST)
                .compose(bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // doOnSubscribe runs on the subscribing thread, which is the main thread
                        // for every caller here, so the dialog can be shown directly.
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Stays null when the post throws or the body is not valid JSON; that null
                        // is passed downstream as a normal value, not as an error.
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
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
                            // Only a "sta" of "1" updates the list. A null reply, another status,
                            // a missing "list", or any row lacking one of the fields below leaves
                            // the previous rows on screen and shows a failure toast.
                            if ("1".equals(jsonObject.getString("sta"))) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                List<AddressBean> temps = new ArrayList<AddressBean>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject job = jsonArray.getJSONObject(i);
                                    AddressBean addressBean = new AddressBean();
                                    addressBean.setId(job.getString("id"));
                                    addressBean.setIfdefault(job.getString("ifdefault"));
                                    addressBean.setName(job.getString("name"));
                                    addressBean.setTel(job.getString("tel"));
                                    addressBean.setUid(job.getString("uid"));
                                    addressBean.setProvince(job.getString("province"));
                                    addressBean.setCity(job.getString("city"));
                                    addressBean.setArea(job.getString("area"));
                                    addressBean.setAreanumber(job.getString("areanumber"));
                                    addressBean.setCollege(job.getString("college"));
                                    addressBean.setDormitory(job.getString("dormitory"));
                                    addressBean.setSex(job.getString("sex"));
                                    addressBean.setDoorplate(job.getString("doorplate"));
                                    temps.add(addressBean);
                                }
                                goodAddressAdapter.setLists(temps);
                            } else {
                                showToast("地址列表加载失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("地址列表加载失败");
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("地址列表");
        lv_address = (ListView) findViewById(R.id.lv_address);
        bt_save = (Button) findViewById(R.id.bt_save);
        goodAddressAdapter = new GoodAddressAdapter(this);
        lv_address.setAdapter(goodAddressAdapter);
        // Must come after the adapter is created, because the reply handler writes into
        // goodAddressAdapter.
        getAddressList();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        bt_save.setOnClickListener(this);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a "from" extra, a tap is ignored and the screen only shows addresses.
                if (from != null) {
                    AddressBean addressBean = (AddressBean) goodAddressAdapter.getItem(position);
                    Intent intent = new Intent();
                    // The bean travels as an Intent extra, so AddressBean must be Serializable or
                    // Parcelable for this overload to compile.
                    intent.putExtra("data", addressBean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_save:
                Intent intent = new Intent(AddressListActivity.this, AddAddressActivity.class);
                // Request code 100 is not checked when the result comes back; any returned data
                // triggers a reload.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whenever the finished activity returned an Intent, whatever the request or
        // result code; a plain back press with no result set gives null data and skips the reload.
        if (data != null) {
            getAddressList();
        }
    }
}
