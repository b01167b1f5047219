/*
 * Shows the user's free-purchase orders as four swipeable tabs, each a FreeOrderFragment built
 * with its own status code, and opens on the tab chosen by the launching intent. initIntent reads
 * the "type" extra into a field, and initView later uses that field to pick the starting page, so
 * the intent must be read before the view is built. The TabLayout takes its labels from the
 * adapter through setupWithViewPager.
 */
package com.evdevan.makerspace.market.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.OrderFragmentAdapter;
import com.evdevan.makerspace.base.BaseActivity;

import java.util.ArrayList;

public class FreeCartOrdersActivity extends BaseActivity {
    private TabLayout tl_market_order;
    private ViewPager vp_market_order;
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Stays -1 unless the intent carries "type"; any value other than 0 to 3 leaves the pager on
     * its first tab.
     */
    private int type = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freecart_orders);
    }

    @Override
    protected void initIntent() {
        type = getIntent().getIntExtra("type", -1);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单");
        tl_market_order = (TabLayout) findViewById(R.id.tl_market_order);
        vp_market_order = (ViewPager) findViewById(R.id.vp_market_order);
        // The titles and the fragments below are paired by list index, so both lists must keep the
        // same order and length.
        titleList.add("全部");
        titleList.add("待付款");
        titleList.add("待评价");
        titleList.add("已取消");
        // The codes passed here are not the tab indexes; the third and fourth tabs receive 3 and
        // 4.
        fragments.add(FreeOrderFragment.newInstance(0));
        fragments.add(FreeOrderFragment.newInstance(1));
        fragments.add(FreeOrderFragment.newInstance(3));
        fragments.add(FreeOrderFragment.newInstance(4));
        OrderFragmentAdapter orderFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager(), titleList, fragments);
        vp_market_order.setAdapter(orderFragmentAdapter);
        tl_market_order.setupWithViewPager(vp_market_order);
        // The intent's type is used directly as a page index, so type 2 opens the third tab, whose
        // fragment was created with code 3.
        if (type == 0) {
            vp_market_order.setCurrentItem(0);
        } else if (type == 1) {
            vp_market_order.setCurrentItem(1);
        } else if (type == 2) {
            vp_market_order.setCurrentItem(2);
        } else if (type == 3) {
            vp_market_order.setCurrentItem(3);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
