/*
 * Shows card orders in three tabs (unpaid, paid and cancelled), each a FragmentCardOrderShop
 * created with code 1, 2 or 3, the same pay-state codes the detail screen reads from getPaystate.
 * initView fills titles and fragments at matching indexes, and the pager adapter serves both lists
 * by position, so the two lists must keep the same length and order.
 */
package com.evdevan.makerspace.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.fragment.FragmentCardOrderShop;

import java.util.ArrayList;
import java.util.List;

public class CardShopOrdersActivity extends BaseActivity {

    private ViewPager vp_bookgroup;
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Created while the activity is constructed, before onCreate; it reads the lists only when
     * called, so filling them later in initView is enough.
     */
    FragmentPagerAdapter stausEntryAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardshop_orders);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("购物卡订单");
        TabLayout tl_bookgroup = (TabLayout) findViewById(R.id.tl_bookgroup);
        vp_bookgroup = (ViewPager) findViewById(R.id.vp_bookgroup);
        titles.add("未支付");
        titles.add("已支付");
        titles.add("已取消");
        FragmentCardOrderShop noPayFragmentCardOrderShop = FragmentCardOrderShop.newInstance(1);
        FragmentCardOrderShop payFragmentCardOrderShop = FragmentCardOrderShop.newInstance(2);
        FragmentCardOrderShop calcleFragmentCardOrderShop = FragmentCardOrderShop.newInstance(3);
        fragments.add(noPayFragmentCardOrderShop);
        fragments.add(payFragmentCardOrderShop);
        fragments.add(calcleFragmentCardOrderShop);
        // The tab layout is linked to the pager and given the adapter's titles, and the pager gets
        // the adapter last, after both lists are complete.
        tl_bookgroup.setupWithViewPager(vp_bookgroup);
        tl_bookgroup.setTabsFromPagerAdapter(stausEntryAdapter);
        vp_bookgroup.setAdapter(stausEntryAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
