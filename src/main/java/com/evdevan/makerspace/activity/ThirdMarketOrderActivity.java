/*
 * Shows the user's orders in five tabs: all, awaiting payment, awaiting receipt, completed and
 * cancelled. Each tab is a ThirdMarketOrderFragment built with its index, 0 to 4.
 * OrderFragmentAdapter receives the titles and the fragments, both filled in the same order, and
 * the TabLayout is linked to the pager. The "type" intent extra picks the starting tab.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.OrderFragmentAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.fragment.ThirdMarketOrderFragment;

import java.util.ArrayList;

public class ThirdMarketOrderActivity extends BaseActivity {

    private TabLayout tl_market_order;
    private ViewPager vp_market_order;
    private ArrayList<String> titleList = new ArrayList<String>();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Starting tab read from the "type" extra; -1 when absent, which leaves the pager on its first
     * tab.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_order);
    }

    @Override
    protected void initIntent() {
        type = getIntent().getIntExtra("type", -1);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("订单");
        tl_market_order = (TabLayout) findViewById(R.id.tl_market_order);
        vp_market_order = (ViewPager) findViewById(R.id.vp_market_order);
        titleList.add("全部");
        titleList.add("待付款");
        titleList.add("待收货");
        titleList.add("已完成");
        titleList.add("已取消");

        // Each fragment gets the same index as its title above, from 0 for 全部 through 4 for 已取消.
        fragments.add(ThirdMarketOrderFragment.newInstance(0));
        fragments.add(ThirdMarketOrderFragment.newInstance(1));
        fragments.add(ThirdMarketOrderFragment.newInstance(2));
        fragments.add(ThirdMarketOrderFragment.newInstance(3));
        fragments.add(ThirdMarketOrderFragment.newInstance(4));

        OrderFragmentAdapter orderFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager(), titleList, fragments);
        vp_market_order.setAdapter(orderFragmentAdapter);
        // Linked after the adapter is set, so the tab row is built from the pager's pages.
        tl_market_order.setupWithViewPager(vp_market_order);
        // Tabs 0 to 4 can be chosen from the intent; any other value leaves the pager on tab 0.
        if (type == 0) {
            vp_market_order.setCurrentItem(0);
        } else if (type == 1) {
            vp_market_order.setCurrentItem(1);
        } else if (type == 2) {
            vp_market_order.setCurrentItem(2);
        } else if (type == 3) {
            vp_market_order.setCurrentItem(3);
        } else if (type == 4) {
            vp_market_order.setCurrentItem(4);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }

    @Override
    public void onClick(View v) {

    }
}
