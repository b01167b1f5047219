/*
 * Inflates the merchant cash layout; its overrides of the BaseActivity setup hooks for views, data
 * and listeners all have empty bodies.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

public class MerchantCashActivity extends BaseActivity {




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchantcash);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
