/*
 * Login screen on Base2Activity with a back button and title. Two text links open the registration
 * screen or the password change screen.
 */
package com.evdevan.makerspace._2019.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.evdevan.makerspace.R;

public class Login2Activity extends Base2Activity {
    private TextView tv_forget_passwd;
    private TextView tv_reg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call runs initView before initLisener, so both text views exist by the time
        // listeners are attached.
        setContentView(R.layout.activity_2login);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("登陆");

        tv_forget_passwd = (TextView) findViewById(R.id.tv_forget_passwd);
        tv_reg = (TextView) findViewById(R.id.tv_reg);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        tv_reg.setOnClickListener(this);
        tv_forget_passwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only tv_reg and tv_forget_passwd are registered, and anything
        // else is ignored.
        switch (v.getId()){
            case R.id.tv_reg:
                Intent intent = new Intent(this, Reg2Activity.class);
                startActivity(intent);
                break;
            case R.id.tv_forget_passwd:
                Intent intent1 = new Intent(this, Forget2Activity.class);
                startActivity(intent1);
                break;
        }
    }
}
