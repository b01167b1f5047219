/*
 * Shows the delivery details of one group order passed in the intent as a Parcelable under
 * listBean, filling text views with its name, unit price, quantity, address and total.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.BGroupOrderVo;

public class DeliverGoodActivity extends BaseActivity {

    private BGroupOrderVo.ListBean listBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver_good);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("发货信息");
        TextView tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        TextView tv_money = (TextView) findViewById(R.id.tv_money);
        TextView tv_num = (TextView) findViewById(R.id.tv_num);
        TextView tv_address = (TextView) findViewById(R.id.tv_address);
        TextView tv_all_price = (TextView) findViewById(R.id.tv_all_price);
        // initView reads listBean, so initIntent must already have run; without the extra listBean
        // is null here.
        tv_num.setText(listBean.getNumber());
        // Only the total gets the yuan sign; the unit price on the next line is shown as given.
        tv_all_price.setText("￥" + listBean.getTotal());
        tv_money.setText(listBean.getGroupprice());
        tv_good_name.setText(listBean.getGroupname());
        tv_address.setText(listBean.getLocation());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }

    @Override
    protected void initIntent() {
        listBean = getIntent().getParcelableExtra("listBean");
    }
}
