/*
 * Withdrawal application screen that only sets its layout; the init hooks that BaseActivity
 * requires are left empty, so it has no behaviour of its own.
 */
package com.evdevan.makerspace._2019.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

public class ApplyWithdrawal2Activity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2apply_withdrawal);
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
