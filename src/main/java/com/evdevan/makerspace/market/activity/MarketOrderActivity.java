/*
 * Hosts five order-list tabs in a ViewPager bound to a TabLayout, each tab a MarketOrderFragment
 * built with its own index. titleList and fragments are parallel lists handed together to
 * OrderFragmentAdapter, so the title at each index labels the fragment at the same index. The
 * "type" extra from the caller chooses which tab opens first.
 */
package com.evdevan.makerspace.market.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.OrderFragmentAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.market.fragment.MarketOrderFragment;

import java.util.ArrayList;

/**
 * 订单
 */
public class MarketOrderActivity extends BaseActivity {


    private TabLayout tl_market_order;
    private ViewPager vp_market_order;
    /**
     * Tab titles; their order must match fragments, because the adapter pairs the two lists by
     * index.
     */
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab the caller asked to open first; it is -1 when the extra is absent.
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
        // Each newInstance argument equals its tab index, 0 through 4, matching the titles added
        // above.
        fragments.add(MarketOrderFragment.newInstance(0));
        fragments.add(MarketOrderFragment.newInstance(1));
        fragments.add(MarketOrderFragment.newInstance(2));
        fragments.add(MarketOrderFragment.newInstance(3));
        fragments.add(MarketOrderFragment.newInstance(4));
        OrderFragmentAdapter orderFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager(), titleList, fragments);
        vp_market_order.setAdapter(orderFragmentAdapter);
        // The TabLayout builds its tabs from the pager's adapter, so the titles come from
        // titleList.
        tl_market_order.setupWithViewPager(vp_market_order);

        // Types 0 to 4 select the matching tab. Any other value, including the default -1,
        // leaves the pager on tab 0.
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
