/*
 * Collects a delivery address and saves it to the server, either as a new entry or as an edit of
 * the AddressBean passed in the intent. The address holds recipient name, sex, phone,
 * province/city/area, college and dormitory building, and door number. The save button validates
 * the form and then starts one of the network chains. Each chain shows a load dialog, posts on an
 * IO thread and handles the JSON reply on the main thread. A "from" extra changes what a
 * successful add returns: the default address instead of the new entry's fields. Pickers fill the
 * area and school rows, and results go back to the caller through setResult and finish.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.AddressPicker;
import cn.qqtheme.framework.picker.LinkagePicker;
import cn.qqtheme.framework.widget.WheelView;

import com.blankj.utilcode.utils.RegexUtils;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.AddressBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Description:添加收货地址
 */

public class AddAddressActivity extends BaseActivity {


    /**
     * sex starts with the value that matches the man button. college and dormitory are set only
     * from the edited bean or the school picker, and they, not tv_school's text, are what the save
     * methods send.
     */
    private String sex = "先生", dormitory, college;
    private TextView tv_school, tv_area;
    private RadioGroup rg_sex;
    private RadioButton rb_woman, rb_man;
    private EditText et_name_addAddress, et_tell_addAddress, et_address_detail;
    private AddressBean addressBean;
    private RelativeLayout rr_school, rr_area;
    /**
     * When non-empty, a successful add fetches and returns the default address instead of the new
     * entry's fields.
     */
    private String from;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
    }

    @Override
    protected void initIntent() {
        // A present bean puts the screen in edit mode: initView prefills the form from it and the
        // save button calls editAddress.
        addressBean = getIntent().getParcelableExtra("addressBean");
        from = getIntent().getStringExtra("from");
    }

    @Override
    protected void initView() {

        setBackEnable();
        tv_right.setText(getString(R.string.save));
        // The title depends only on the TITLE extra, apart from whether a bean was passed.
        String title = getIntent().getStringExtra("TITLE");
        if (!TextUtils.isEmpty(title)) {
            setMiddleTitle("编辑地址");
        } else {
            setMiddleTitle("新增地址");
        }
        rb_woman = (RadioButton) findViewById(R.id.rb_woman);
        rb_man = (RadioButton) findViewById(R.id.rb_man);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        tv_school = (TextView) findViewById(R.id.tv_school);
        et_name_addAddress = (EditText) findViewById(R.id.et_name_addAddress);
        et_tell_addAddress = (EditText) findViewById(R.id.et_tell_addAddress);
        et_address_detail = (EditText) findViewById(R.id.et_address_detail);
        rr_school = (RelativeLayout) findViewById(R.id.rr_school);
        rr_area = (RelativeLayout) findViewById(R.id.rr_area);
        tv_area = (TextView) findViewById(R.id.tv_area);
        // Prefilling copies college and dormitory into the fields, so saving without reopening the
        // school picker still sends them. The area row is filled only when province, city and area
        // are all non-empty, so an incomplete stored area leaves it blank and the save check stops
        // on it.
        if (addressBean != null) {
            dormitory = addressBean.getDormitory();
            college = addressBean.getCollege();
            sex = addressBean.getSex();
            et_name_addAddress.setText(addressBean.getName());
            et_tell_addAddress.setText(addressBean.getTel());
            et_address_detail.setText(addressBean.getDoorplate());
            tv_school.setText(addressBean.getCollege() + "-" + dormitory);
            // Any stored sex other than the man value checks the woman button.
            if ("先生".equals(sex)) {
                rb_man.setChecked(true);
            } else {
                rb_woman.setChecked(true);
            }
            if (!TextUtils.isEmpty(addressBean.getProvince()) && !TextUtils.isEmpty(addressBean.getCity())
                && !TextUtils.isEmpty(addressBean.getArea())) {
                tv_area.setText(addressBean.getProvince() + "-" + addressBean.getCity() + "-" + addressBean.getArea());
            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Keeps sex in step with the buttons; every checked id other than rb_man counts as
                // the woman value.
                if (checkedId == R.id.rb_man) {
                    sex = "先生";
                } else {
                    sex = "女士";
                }
            }
        });
        // Both rows route to onClick below, which tells them apart by view id.
        rr_school.setOnClickListener(this);
        rr_area.setOnClickListener(this);
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // The checks run in order and stop at the first failure, showing a single toast;
                // the phone must also pass RegexUtils.isMobileSimple. Only a form that passes
                // every check is saved: by editAddress when a bean was passed, otherwise by
                // addAddress.
                if (TextUtils.isEmpty(et_name_addAddress.getText().toString())) {
                    showToast("收货人不能为空");
                } else if (TextUtils.isEmpty(et_tell_addAddress.getText().toString())) {
                    showToast("收货人电话不能为空");
                } else if (!RegexUtils.isMobileSimple(et_tell_addAddress.getText().toString())) {
                    showToast("收货人电话格式不正确");
                } else if (TextUtils.isEmpty(tv_area.getText().toString())) {
                    showToast("所在区域不能为空");
                } else if (TextUtils.isEmpty(tv_school.getText().toString())) {
                    showToast("楼号不能为空");
                } else if (TextUtils.isEmpty(et_address_detail.getText().toString())) {
                    showToast("门牌号不能为空");
                } else {
                    if (addressBean == null) {
                        addAddress();
                    } else {
                        editAddress();
                    }
                }
            }
        });
    }

    private void editAddress() {
        final HashMap<String, String> map = new HashMap<>();
        // The area text is written as province-city-area by the area picker or by prefilling. For
        // example, "Guangdong-Shenzhen-Nanshan" splits into indexes 0, 1 and 2 for the province,
        // city and area fields.
        String provice[] = tv_area.getText().toString().split("-");
        map.put("uid", preferenceConfig.getUid());
        // The payload is the same as in addAddress plus locationid, which names the stored entry
        // being changed.
        map.put("locationid", addressBean.getId());
        map.put("name", et_name_addAddress.getText().toString());
        map.put("sex", sex);
        map.put("tel", et_tell_addAddress.getText().toString());
        map.put("province", provice[0]);
        map.put("city", provice[1]);
        map.put("area", provice[2]);
        // areanumber, park and address are always sent empty from this screen.
        map.put("areanumber", "");
        map.put("park", "");
        map.put("college", college);
        map.put("dormitory", dormitory);
        map.put("doorplate", et_address_detail.getText().toString());
        map.put("address", "");
        // doOnSubscribe shows the load dialog when the chain is subscribed, and bindToLifecycle
        // ties the chain to this activity. The first observeOn moves the blocking post onto an IO
        // thread, and the second brings the reply back to the main thread for UI work.
        Observable.just(ApiConfig.EDIT_ADDRESS_V2).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    // Any request or parse failure is caught and leaves json null. onNext then
                    // only closes the dialog, so the user sees no message.
                    json = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    if (json != null) {
                        // The server reports success as sta "1"; any other value shows its err
                        // text and leaves the screen open for another try.
                        if ("1".equals(json.getString("sta"))) {
                            showToast(getString(R.string.edit_success));
                            // A successful edit returns RESULT_OK with an empty intent and closes
                            // the screen.
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            showToast(json.getString("err"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //添加地址
    private void addAddress() {
        String provice[] = tv_area.getText().toString().split("-");
        final HashMap<String, String> map = new HashMap<>();
        map.put("uid", preferenceConfig.getUid());
        map.put("name", et_name_addAddress.getText().toString());
        map.put("sex", sex);
        map.put("tel", et_tell_addAddress.getText().toString());
        map.put("province", provice[0]);
        map.put("city", provice[1]);
        map.put("area", provice[2]);
        map.put("areanumber", "");
        map.put("park", "");
        map.put("college", college);
        map.put("dormitory", dormitory);
        map.put("doorplate", et_address_detail.getText().toString());
        map.put("address", "");
        Observable.just(ApiConfig.ADD_RESSADE_V2).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            // The blocking post runs here on the IO thread; a failure yields null just as in
            // editAddress.
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    json = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    if (json != null) {
                        // Success is again sta "1"; otherwise the server's err text is shown.
                        if ("1".equals(json.getString("sta"))) {
                            showToast(getString(R.string.add_address_success));
                            // Without from, the caller gets the new entry in extras. ID comes from
                            // the reply's locationid, which optString turns into an empty string
                            // if it is absent. data holds the name, value the phone and type the
                            // door number.
                            if (TextUtils.isEmpty(from)) {
                                Intent intent = new Intent();
                                intent.putExtra("ID", json.optString("locationid"));
                                intent.putExtra("data", et_name_addAddress.getText().toString());
                                intent.putExtra("value", et_tell_addAddress.getText().toString());
                                intent.putExtra("type", et_address_detail.getText().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // With from set, the screen stays open until getDefaultAddress's
                                // reply arrives.
                                getDefaultAddress();
                            }
                        } else {
                            showToast(json.getString("err"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取默认地址
     */
    private void getDefaultAddress() {
        // Posts only the uid. On sta "1" it returns the whole reply as a string under
        // defaultAddress and finishes. Any other status, or a failed request, just closes the
        // dialog and keeps the screen open.
        Observable.just(ApiConfig.DEFAULT_ADDRESS).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject json = null;
                try {
                    // The parameter map is built inside the IO step, so preferenceConfig is read
                    // off the main thread here.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("uid", preferenceConfig.getUid());
                    json = new JSONObject(OkHttpClientManager.post(s, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    if (json != null) {
                        if ("1".equals(json.getString("sta"))) {
                            Intent intent = new Intent();
                            intent.putExtra("defaultAddress", json.toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks come only from the two rows registered in initLisener.
        switch (v.getId()) {
            case R.id.rr_school:
                alertSchool2();
                break;
            case R.id.rr_area:
                // cityDialog supplies the province list, and the picker is built only when that
                // list arrives. A pick writes province-city-area into tv_area, the format the save
                // methods split on "-".
                cityDialog().subscribe(new Action1<ArrayList<Province>>() {
                    @Override
                    public void call(ArrayList<Province> provinces) {
                        final AddressPicker picker = new AddressPicker(AddAddressActivity.this, provinces);
                        // The first column gets less weight than the other two, and the wheels do
                        // not wrap around at their ends.
                        picker.setColumnWeight(0.8f, 1, 1);
                        picker.setCycleDisable(true);
                        picker.setCanceledOnTouchOutside(false);
                        picker.setSubmitTextColor(0xFFA52E28);
                        picker.setCancelTextColor(0xFFA52E28);
                        picker.setTopLineColor(0xFFA52E28);
                        picker.setTextColor(0xFFA52E28, 0xff999999);
                        // The picker opens on the first province and its first city.
                        picker.setSelectedIndex(0, 0);
                        WheelView.DividerConfig config = new WheelView.DividerConfig();
                        config.setColor(0xFFA52E28);//分割线颜色
                        picker.setDividerConfig(config);
                        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                            @Override
                            public void onAddressPicked(Province province, City city, County county) {
                                tv_area.setText(String.format("%s-%s-%s", province.getAreaName(), city.getAreaName(), county.getAreaName()));
                            }
                        });
                        picker.show();
                    }
                });
                break;
        }
    }

    private void alertSchool2() {
        // Loads the full college list with an empty parameter map and shows a two-column picker:
        // colleges first, then the buildings of the selected college.
        Observable.just(ApiConfig.GET_ALL_SCHOOL_V2).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, LinkedHashMap<String, ArrayList<String>>>() {
            @Override
            public LinkedHashMap<String, ArrayList<String>> call(String s) {
                LinkedHashMap<String, ArrayList<String>> maps = null;
                try {
                    maps = new LinkedHashMap<>();
                    Map<String, String> params = new HashMap<>();
                    final JSONObject json = new JSONObject(OkHttpClientManager.post(s, params));
                    JSONArray colleges = json.getJSONArray("result");

                    // Each result entry's dmnr becomes a key, and the dmnr values in its list
                    // become that key's second-column entries. For example, [{dmnr:A,
                    // list:[{dmnr:1},{dmnr:2}]}] gives {A=[1, 2]}. A repeated college name
                    // replaces the earlier list but keeps its first position, because
                    // LinkedHashMap keeps insertion order on a re-put.
                    for (int i = 0; i < colleges.length(); i++) {
                        ArrayList<String> departments = new ArrayList<>();
                        String name = colleges.getJSONObject(i).getString("dmnr");
                        JSONArray as = colleges.getJSONObject(i).getJSONArray("list");
                        for (int j = 0; j < as.length(); j++) {
                            departments.add(as.getJSONObject(j).getString("dmnr"));
                        }
                        maps.put(name, departments);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error anywhere discards the partial map, so onNext shows no picker
                    // at all rather than a partial list.
                    maps = null;
                }
                return maps;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LinkedHashMap<String, ArrayList<String>>>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                dismissDialog();
            }

            @Override
            public void onNext(final LinkedHashMap<String, ArrayList<String>> maps) {
                try {
                    dismissDialog();
                    if (maps != null) {
                        LinkagePicker.DataProvider provider = new LinkagePicker.DataProvider() {

                            @Override
                            public boolean isOnlyTwo() {
                                // Only two columns are used, so provideThirdData returns null and
                                // the picker's third value goes unused.
                                return true;
                            }

                            @NonNull
                            @Override
                            public List<String> provideFirstData() {
                                // LinkedHashMap returns keys and values in the same order, so
                                // index i in each names the same college. With {A=[1, 2], B=[3]},
                                // firstIndex 1 gives B and then [3].
                                return new ArrayList<>(maps.keySet());
                            }

                            @NonNull
                            @Override
                            public List<String> provideSecondData(int firstIndex) {
                                return new ArrayList<>(maps.values()).get(firstIndex);
                            }

                            @Nullable
                            @Override
                            public List<String> provideThirdData(int firstIndex, int secondIndex) {
                                return null;
                            }
                        };
                        LinkagePicker picker = new LinkagePicker(AddAddressActivity.this, provider);
                        // Like the area picker, it uses weighted columns, stays open on outside
                        // touches and has no wrap-around wheels.
                        picker.setUseWeight(true);
                        picker.setCanceledOnTouchOutside(false);
                        picker.setCycleDisable(true);
                        picker.setSubmitTextColor(0xFFA52E28);
                        picker.setCancelTextColor(0xFFA52E28);
                        picker.setTopLineColor(0xFFA52E28);
                        picker.setTextColor(0xFFA52E28, 0xff999999);
                        WheelView.DividerConfig config = new WheelView.DividerConfig();
                        config.setColor(0xFFA52E28);//分割线颜色
                        picker.setDividerConfig(config);
                        picker.setOnStringPickListener(new LinkagePicker.OnStringPickListener() {
                            @Override
                            public void onPicked(String college1, String dorm, String str2) {
                                tv_school.setText(college1 + "-" + dorm);
                                college = college1;
                                dormitory = dorm;
                            }
                        });
                        picker.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
