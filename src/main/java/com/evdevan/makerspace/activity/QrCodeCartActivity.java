/*
 * Shows the activity_qrcode_cart layout and nothing more, since its view, data and listener hooks
 * are all empty.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

public class QrCodeCartActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_cart);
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
