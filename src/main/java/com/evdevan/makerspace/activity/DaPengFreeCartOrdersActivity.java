/*
 * Shows the free-purchase orders of one section in four tabs, each a DaPengFreeOrderFragment given
 * a status code and the "shopid" extra. The "type" extra picks the tab that opens first.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.OrderFragmentAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.fragment.DaPengFreeOrderFragment;

import java.util.ArrayList;

public class DaPengFreeCartOrdersActivity extends BaseActivity {

    private TabLayout tl_market_order;
    private ViewPager vp_market_order;
    /**
     * Tab titles, matched by index to fragments; the two lists must keep the same length and
     * order.
     */
    private ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * -1 when the extra is absent. Like any value outside 0–3, it leaves the first tab selected.
     */
    private int type = -1;
    private String shopid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freecart_orders);
    }

    @Override
    protected void initIntent() {
        type = getIntent().getIntExtra("type", -1);
        shopid = getIntent().getStringExtra("shopid");// 专区id
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("自由购订单");

        tl_market_order = (TabLayout) findViewById(R.id.tl_market_order);
        vp_market_order = (ViewPager) findViewById(R.id.vp_market_order);

        titleList.add("全部");
        titleList.add("待付款");
        titleList.add("待评价");
        titleList.add("已取消");
        // Status codes are not tab indexes: the third tab's fragment gets 3 and the fourth gets 4,
        // so code 2 is never requested.
        fragments.add(DaPengFreeOrderFragment.newInstance(0, shopid));
        fragments.add(DaPengFreeOrderFragment.newInstance(1, shopid));
        fragments.add(DaPengFreeOrderFragment.newInstance(3, shopid));
        fragments.add(DaPengFreeOrderFragment.newInstance(4, shopid));
        OrderFragmentAdapter orderFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager(), titleList, fragments);

        vp_market_order.setAdapter(orderFragmentAdapter);
        tl_market_order.setupWithViewPager(vp_market_order);
        // type is a tab index, not a status code: type 2 opens the "待评价" tab, whose fragment was
        // created with status 3.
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
