/*
 * Shows the user's market orders on five tabbed pages: all, awaiting payment, awaiting receipt,
 * awaiting review and cancelled. Each page is a DaPengMarKetOrderFragment created with its index 0
 * to 4. An optional "type" intent extra chooses which tab is shown first.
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
import com.evdevan.makerspace.fragment.DaPengMarKetOrderFragment;

import java.util.ArrayList;

public class DaPengMarketOrderActivity extends BaseActivity {
    private TabLayout tl_market_order;
    private ViewPager vp_market_order;
    /**
     * Tab titles, kept index-aligned with fragments so that entry i of both lists describes the
     * same page.
     */
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Stays -1 when the starting intent gives no tab.
     */
    private int type=-1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_order);
    }

    @Override
    protected void initIntent() {
        type=getIntent().getIntExtra("type",-1);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("我的订单");
        tl_market_order = (TabLayout) findViewById(R.id.tl_market_order);
        vp_market_order = (ViewPager) findViewById(R.id.vp_market_order);
        // Titles are added in the same order as the fragments below; reordering one list without
        // the other mismatches the tabs and pages.
        titleList.add("全部");
        titleList.add("待付款");
        titleList.add("待收货");
        titleList.add("待评价");
        titleList.add("已取消");
        // The argument is the page's index, which matches the title at the same position.
        fragments.add(DaPengMarKetOrderFragment.newInstance(0));
        fragments.add(DaPengMarKetOrderFragment.newInstance(1));
        fragments.add(DaPengMarKetOrderFragment.newInstance(2));
        fragments.add(DaPengMarKetOrderFragment.newInstance(3));
        fragments.add(DaPengMarKetOrderFragment.newInstance(4));
        OrderFragmentAdapter orderFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager(), titleList, fragments);
        vp_market_order.setAdapter(orderFragmentAdapter);
        // setupWithViewPager creates the tabs from the pager's adapter, so it must run after
        // setAdapter.
        tl_market_order.setupWithViewPager(vp_market_order);
        // Types 0 to 4 select the matching tab; -1 (no extra) or any other value leaves the pager
        // on its first page.
        if (type==0){
            vp_market_order.setCurrentItem(0);
        }else if (type==1){
            vp_market_order.setCurrentItem(1);
        }else if (type==2){
            vp_market_order.setCurrentItem(2);
        }else if (type==3){
            vp_market_order.setCurrentItem(3);
        }else if (type==4){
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
