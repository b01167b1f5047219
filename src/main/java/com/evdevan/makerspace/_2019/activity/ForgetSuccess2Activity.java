/*
 * Shows the password change success page with a back button and title and nothing else. The back
 * button finishes only this activity.
 */
package com.evdevan.makerspace._2019.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evdevan.makerspace.R;

public class ForgetSuccess2Activity extends Base2Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2forget_success);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("修改密码");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
