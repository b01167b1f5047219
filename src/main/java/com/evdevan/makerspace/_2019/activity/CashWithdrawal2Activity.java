/*
 * Merchant withdrawal menu screen. It shows a back button and a title, then looks up two rows.
 * Taps on those rows open either the withdrawal history screen or the withdrawal application
 * screen.
 */
package com.evdevan.makerspace._2019.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

public class CashWithdrawal2Activity extends BaseActivity {
    private RelativeLayout rr_cashwithdrawal_history;
    private RelativeLayout rr_apply_cashwithdrawal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView and initLisener use views from this layout, so it must be set before they do
        // their lookups.
        setContentView(R.layout.activity_2cashwithdrawal);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("商家提现");

        rr_cashwithdrawal_history = (RelativeLayout) findViewById(R.id.rr_cashwithdrawal_history);
        rr_apply_cashwithdrawal = (RelativeLayout) findViewById(R.id.rr_apply_cashwithdrawal);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Both rows share this activity as their listener, and onClick tells them apart by view
        // id.
        rr_cashwithdrawal_history.setOnClickListener(this);
        rr_apply_cashwithdrawal.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two rows fall through the switch and are ignored.
        switch (view.getId()){
            case R.id.rr_cashwithdrawal_history:
                Intent intent = new Intent(this, WithdrawalHistory2Activity.class);
                startActivity(intent);
                break;
            case R.id.rr_apply_cashwithdrawal:
                Intent intent2 = new Intent(this, ApplyWithdrawal2Activity.class);
                startActivity(intent2);
                break;
        }
    }
}
