/*
 * Settings opened from the Mine tab: change the login password, or log out. Logging out clears
 * the stored session through ExitApp, tells the home screen to show the buyer mode that ExitApp
 * stores, and opens the login screen.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.util.ExitApp;

/**
 * 设置
 */
public class SetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("设置");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        findViewById(R.id.rr_change_password).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rr_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            case R.id.tv_logout:
                new AlertDialog.Builder(this).setMessage("确定退出登录？").setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        }).show();
                break;
        }
    }

    private void logout() {
        ExitApp.exit(this);
        Intent client_intent = new Intent("change_client");
        client_intent.putExtra("client", "1");
        sendBroadcast(client_intent);
        startActivity(new Intent(this, LoginAct.class));
        finish();
    }
}
