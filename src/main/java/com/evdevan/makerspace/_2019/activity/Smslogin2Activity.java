/*
 * SMS login screen that sets its layout, back button and title; its data and listener hooks are
 * empty.
 */
package com.evdevan.makerspace._2019.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evdevan.makerspace.R;

public class Smslogin2Activity extends Base2Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2smslogin);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("登陆");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
