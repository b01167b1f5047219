/*
 * Shows whether the merchant is a company or a personal merchant and lets them open the matching
 * details form. On start it posts the stored token and uid to the merchant-info endpoint, parses
 * the reply into personInfoBean, and marks the current type by text color and label. Clicks do
 * nothing until a non-null type has loaded. After that, a user state of "2" blocks switching to
 * the other type; otherwise tapping the non-current row starts BussnessInfoActivity for a result.
 * A returned businessType updates both labels and the cached user, which then blocks further
 * switches.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.vo.PersonInfoBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 修改商家类型
 */

public class ChangeBussnessTypeActivity extends BaseActivity {

    private RelativeLayout rr_company_bussness;
    private TextView tv_company_bussness;
    private TextView tv_person_bussness;
    private RelativeLayout rr_person_bussness;
    private Gson gson = new Gson();
    /**
     * Set only after a reply with sta "1" and a non-null type; onClick does nothing until then, so
     * personInfoBean is non-null in every click branch.
     */
    private boolean isGetData;
    /**
     * Parsed reply; onActivityResult edits its user in place after a switch.
     */
    private PersonInfoBean personInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changebussness_type);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("修改商家类型");
        rr_company_bussness = (RelativeLayout) findViewById(R.id.rr_company_bussness);
        rr_person_bussness = (RelativeLayout) findViewById(R.id.rr_person_bussness);
        tv_company_bussness = (TextView) findViewById(R.id.tv_company_bussness);
        tv_person_bussness = (TextView) findViewById(R.id.tv_person_bussness);
        getUserInfo();
    }

    private void getUserInfo() {
        // The network call runs on the io scheduler and results come back on the main thread. Any
        // exception becomes a null JSONObject, for which onNext shows a message.
        Observable.just(ApiConfig.MERCHANT_GET_INFO).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("tok", preferenceConfig.getToken());
                    params.put("uid", preferenceConfig.getUid());
                    // Posts the token and uid from preferences; a network failure or non-JSON
                    // reply throws and is logged, leaving object null.
                    object = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onStart() {
                dismissDialog();
            }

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
                    if (json != null) {
                        personInfoBean = gson.fromJson(json.toString(), PersonInfoBean.class);
                        // Only sta "1" is treated as success; otherwise the server's "err" text is
                        // shown.
                        if ("1".equals(personInfoBean.getSta())) {
                            String type = ChangeBussnessTypeActivity.this.personInfoBean.getUser().getType();
                            if (type != null) {
                                isGetData = true;
                                // Type "2" is the personal merchant and "3" the company merchant;
                                // 0xFFA52E28 marks the current row and 0xFF757575 the other. Any
                                // other non-null type still sets isGetData but highlights neither
                                // row, so both rows then open the form for a result.
                                if ("2".equals(type)) {
                                    tv_company_bussness.setTextColor(0xFF757575);
                                    tv_person_bussness.setTextColor(0xFFA52E28);
                                    tv_person_bussness.setText("个人商家（当前类型）");
                                } else if ("3".equals(type)) {
                                    tv_company_bussness.setTextColor(0xFFA52E28);
                                    tv_person_bussness.setTextColor(0xFF757575);
                                    tv_company_bussness.setText("企业商家（当前类型）");
                                }
                            }
                        } else {
                            showToast(json.getString("err"));
                        }
                    } else {
                        showToast("获取信息失败，请重试");
                    }
                } catch (Exception e) {
                    // Parse errors and missing fields, such as a null user or no "err" key, are
                    // only logged.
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
        rr_company_bussness.setOnClickListener(this);
        rr_person_bussness.setOnClickListener(this);
    }

    /**
     * True when the loaded user's state is "2", which the toast below treats as under review;
     * onActivityResult also sets it after a switch.
     */
    private boolean checkExamine() {
        if (personInfoBean != null) {
            PersonInfoBean.UserBean user = personInfoBean.getUser();
            if (user != null && "2".equals(user.getState())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (isGetData) {
            switch (v.getId()) {
                case R.id.rr_company_bussness:
                    // Under review, only the row for the current type opens the form, without a
                    // result; the other row shows the toast.
                    if (checkExamine()) {
                        if ("3".equals(personInfoBean.getUser().getType())) {
                            Intent intent = new Intent(this, BussnessInfoActivity.class);
                            intent.putExtra("TITLE", "企业商家");
                            intent.putExtra("businessType", "3");
                            startActivity(intent);
                        } else {
                            showToast("正在审核中,无法修改商家类型！");
                        }
                    } else {
                        // The text color doubles as the record of the current type. The
                        // highlighted row opens the form plainly, and the other opens it with
                        // request code 11 so a switch is applied on return. Changing the highlight
                        // color in one place but not here breaks this check.
                        if (tv_company_bussness.getCurrentTextColor() == 0xFFA52E28) {
                            Intent intent = new Intent(this, BussnessInfoActivity.class);
                            intent.putExtra("TITLE", "企业商家");
                            intent.putExtra("businessType", "3");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, BussnessInfoActivity.class);
                            intent.putExtra("businessType", "3");
                            intent.putExtra("TITLE", "企业商家");
                            startActivityForResult(intent, 11);
                        }
                    }
                    break;

                case R.id.rr_person_bussness:
                    if (checkExamine()) {
                        if ("2".equals(personInfoBean.getUser().getType())) {
                            Intent intent = new Intent(this, BussnessInfoActivity.class);
                            intent.putExtra("TITLE", "个人商家");
                            intent.putExtra("businessType", "2");
                            startActivity(intent);
                        } else {
                            showToast("正在审核中,无法修改商家类型！");
                        }
                    } else {
                        // Same rule as the company row, with businessType "2".
                        if (tv_person_bussness.getCurrentTextColor() == 0xFFA52E28) {
                            Intent intent = new Intent(this, BussnessInfoActivity.class);
                            intent.putExtra("TITLE", "个人商家");
                            intent.putExtra("businessType", "2");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, BussnessInfoActivity.class);
                            intent.putExtra("businessType", "2");
                            intent.putExtra("TITLE", "个人商家");
                            startActivityForResult(intent, 11);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 11 with data is handled, and businessType values other than "2" and "3" are
        // ignored.
        if (requestCode == 11 && data != null) {
            String resultBusinessType = data.getStringExtra("businessType");
            // Example: a returned "2" highlights the personal row, clears the company label, and
            // sets state and type to "2". checkExamine now returns true, so tapping the company
            // row shows the review toast.
            if ("2".equals(resultBusinessType)) {
                tv_company_bussness.setTextColor(0xFF757575);
                tv_person_bussness.setTextColor(0xFFA52E28);
                tv_person_bussness.setText("个人商家（当前类型）");
                tv_company_bussness.setText("");
                personInfoBean.getUser().setState("2");
                personInfoBean.getUser().setType(resultBusinessType);
            } else if ("3".equals(resultBusinessType)) {
                tv_company_bussness.setTextColor(0xFFA52E28);
                tv_person_bussness.setTextColor(0xFF757575);
                personInfoBean.getUser().setState("2");
                tv_company_bussness.setText("企业商家（当前类型）");
                tv_person_bussness.setText("");
                personInfoBean.getUser().setType(resultBusinessType);
            }
        }
    }
}
