/*
 * Hosts two SignupFragment pages in a ViewPager linked to a TabLayout, under a fixed title.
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
import com.evdevan.makerspace.fragment.SignupFragment;

import java.util.ArrayList;

public class SignupActivity extends BaseActivity {


    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
    }

    @Override
    protected void initView() {
        setBackEnable();
        setMiddleTitle("报名");
        TabLayout tl_signup = (TabLayout) findViewById(R.id.tl_signup);
        ViewPager vp_signup = (ViewPager) findViewById(R.id.vp_signup);

        // Titles and fragments are paired by index. The first tab uses newInstance("2") and the
        // second uses newInstance("1"), so both lists must keep the same order and length.
        titleList.add("全部活动");
        titleList.add("我报名的");

        fragments.add(SignupFragment.newInstance("2"));
        fragments.add(SignupFragment.newInstance("1"));
        OrderFragmentAdapter orderFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager(), titleList, fragments);
        vp_signup.setAdapter(orderFragmentAdapter);
        // Links tabs and pages so that choosing a tab and swiping stay in step; tab labels come
        // from the adapter's page titles.
        tl_signup.setupWithViewPager(vp_signup);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }
}
