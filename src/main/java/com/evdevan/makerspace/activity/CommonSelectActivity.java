/*
 * Fetches a list from a caller-given URL, shows it, and returns the tapped row. initIntent reads
 * the url and title, then initView attaches the adapter and starts the request, so that order is
 * required. The request posts the saved token and uid on an io thread. Back on the main thread,
 * the reply's result array is parsed into CommonBean objects and handed to the adapter. Tapping a
 * row finishes with RESULT_OK and that row's CommonBean under "commonBean".
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.CommonSelectAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.CommonBean;

import java.lang.reflect.Type;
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

public class CommonSelectActivity extends BaseActivity {

    private ListView lv_school;
    private CommonSelectAdapter schoolAdapter;

    /**
     * Comes from the caller's extras; the same tok and uid request is sent to whatever URL
     * arrives.
     */
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_select);
    }

    @Override
    protected void initIntent() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle(title);
        lv_school = (ListView) findViewById(R.id.lv_school);
        schoolAdapter = new CommonSelectAdapter(this);
        lv_school.setAdapter(schoolAdapter);

        // Runs only after the adapter is attached, because onNext writes the parsed rows into
        // schoolAdapter.
        getSchoolInfo(url);
    }

    private void getSchoolInfo(String url) {
        // bindToLifecycle ties the subscription to the activity's lifecycle, so a reply arriving
        // after the screen closes is not delivered.
        Observable.just(url).compose(this.<String>bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String url) {
                        JSONObject json = null;
                        try {
                            // The parameters are built inside the io-thread map, so token and uid
                            // are read from preferences at request time.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("tok", preferenceConfig.getToken());
                            params.put("uid", preferenceConfig.getUid());
                            String result = OkHttpClientManager.post(url, params);
                            json = new JSONObject(result);
                        } catch (Exception e) {
                            // Network and parse errors are swallowed and null is emitted instead,
                            // so onError is not reached for them.
                            e.printStackTrace();
                        }
                        return json;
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
                    public void onNext(JSONObject json) {
                        try {
                            dismissDialog();
                            // A null reply leaves the list empty; the loading dialog is closed
                            // and the user is told the list could not be loaded.
                            if (json == null) {
                                showToast("加载失败，请稍后重试");
                                return;
                            }
                            String sta = json.getString("sta");
                            // Only sta equal to "1" fills the list; any other value such as "0"
                            // leaves it untouched with no message to the user.
                            if ("1".equals(sta)) {
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic
                                // List<CommonBean> type, which Gson needs in order to build
                                // CommonBean items rather than generic maps.
                                Type type = new TypeToken<List<CommonBean>>() {
                                }.getType();
                                // The result array is turned back into a string for Gson; a
                                // missing result key throws and is caught below, leaving the list
                                // as it was.
                                List<CommonBean> schoolsLists = gson.fromJson(json.getJSONArray("result").toString(), type);
                                schoolAdapter.setLists(schoolsLists);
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
        lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem is cast back to CommonBean, and putting it in the intent requires
                // CommonBean to be Serializable or Parcelable.
                CommonBean schoolInfo = (CommonBean) schoolAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("commonBean", schoolInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
