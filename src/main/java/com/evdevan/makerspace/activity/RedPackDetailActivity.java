/*
 * Shows the amount of a received red packet, taken from the money extra, and gives the title a
 * right-hand button that opens RedPackListActivity.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;

/**
 * 收红包成功详情
 */

public class RedPackDetailActivity extends BaseActivity {

    private TextView tv_money;
    private String money,imagsurl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpack_detail);
    }

    @Override
    protected void initIntent() {
        // Extras are read in initIntent; a missing money extra gives null, which string
        // concatenation shows as the text null before the unit.
        money = getIntent().getStringExtra("money");
        imagsurl=getIntent().getStringExtra("imagsurl");
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("红包详情");
        setRight("红包记录");
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_money.setText(money + "元");


    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                // Starts the list without extras; the list screen picks its own year.
                Intent intent = new Intent(RedPackDetailActivity.this, RedPackListActivity.class);
                startActivity(intent);
            }
        });
    }
}
