/*
 * Password change screen built on Base2Activity. setContentView triggers initView, which enables
 * back, sets the title and finds the save button. initLisener then attaches the activity to that
 * button. Tapping save only opens the success screen and reads no input.
 */
package com.evdevan.makerspace._2019.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evdevan.makerspace.R;

public class Forget2Activity extends Base2Activity {
    private TextView tv_save_passwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate; the Base2Activity override runs all init hooks from here.
        setContentView(R.layout.activity_2forget);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("修改密码");

        tv_save_passwd = (TextView) findViewById(R.id.tv_save_passwd);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_save_passwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_save_passwd:
                Intent intent = new Intent(this, ForgetSuccess2Activity.class);
                startActivity(intent);
                break;
        }
    }
}
