/*
 * The user's shop cards in two tabs, usable ("1") and used up ("2"), each a FragmentShopCard of
 * that type. The title button opens the card shop to buy more.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.adapter.OrderFragmentAdapter;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.fragment.FragmentShopCard;

import java.util.ArrayList;

/**
 * 商城卡
 */
public class ShopCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_card);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("商城卡");
        // The label of the title-bar button; its click is set in initLisener.
        setRight("购买");
        TabLayout tl_shopcard = (TabLayout) findViewById(R.id.tl_shopcard);
        ViewPager vp_shopcard = (ViewPager) findViewById(R.id.vp_shopcard);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("可使用");
        titles.add("已用完");
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Each tab's fragment gets its card type: "1" for usable cards and "2" for used-up ones.
        // The order matches titles.
        fragments.add(FragmentShopCard.newInstance("1"));
        fragments.add(FragmentShopCard.newInstance("2"));
        // Titles and fragments are paired by index, so both lists must keep the same order and
        // length.
        vp_shopcard.setAdapter(new OrderFragmentAdapter(getSupportFragmentManager(), titles, fragments));
        // The tabs take their labels from the adapter's titles and follow the pager as it changes
        // page.
        tl_shopcard.setupWithViewPager(vp_shopcard);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // The title-bar button opens the card shop.
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                startActivity(new Intent(ShopCardActivity.this, CreateCardShopActivity.class));
            }
        });
    }
}
