/*
 * Hosts the unmanned-shop screens as three fragments under a bottom navigation bar. All three are
 * added to the same container once in initView and kept alive, with only the current one visible.
 * Selecting a tab hides currentFragment, shows the chosen one and records it, so each fragment
 * keeps its state across switches. Tab positions 0, 1 and 2 follow the order of the items passed
 * to setLists.
 */
package com.evdevan.makerspace.activity.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.shop.fragment.NoManHomeFragment;
import com.evdevan.makerspace.activity.shop.fragment.NoManMineFragment;
import com.evdevan.makerspace.activity.shop.fragment.NoManOrderFragment;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.vo.HomeNavigationBean;
import com.evdevan.makerspace.widget.MyNavigationView;

import java.util.ArrayList;

public class NoManShopMainActivity extends BaseActivity {
    private MyNavigationView bnv_noman;

    private NoManHomeFragment noManHomeFragment;
    private NoManOrderFragment moManOrderFragment;
    private NoManMineFragment noManMineFragment;

    /**
     * Always the visible fragment. Every tab switch hides this one first, so it must point to a
     * fragment already in the container.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noman_shopmain);
    }

    @Override
    protected void initView() {
        bnv_noman = (MyNavigationView) findViewById(R.id.bnv_noman);
        ArrayList<HomeNavigationBean> homeNavigationBeans = new ArrayList<>();
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_home, "首页"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_classes, "订单"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_me, "我的"));
        bnv_noman.setLists(homeNavigationBeans);

        noManHomeFragment = new NoManHomeFragment();
        moManOrderFragment = new NoManOrderFragment();
        noManMineFragment = new NoManMineFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Copies restored by the system after recreation are removed so only the new ones remain.
        for (String tag : new String[]{"home", "order", "mine"}) {
            Fragment restored = fm.findFragmentByTag(tag);
            if (restored != null) {
                ft.remove(restored);
            }
        }
        // Adding all three and then showing only home in one transaction leaves a single visible
        // fragment and makes home the starting currentFragment.
        currentFragment = noManHomeFragment;
        ft.add(R.id.content, noManHomeFragment, "home").add(R.id.content, moManOrderFragment, "order").add(R.id.content, noManMineFragment, "mine")
                .hide(noManHomeFragment).hide(moManOrderFragment).hide(noManMineFragment)
                .show(noManHomeFragment)
                .commit();

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        // Tab selection changes nothing until this listener is set.
        bnv_noman.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    private MyNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new MyNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull HomeNavigationBean homeNavigationBean,
                                                int position) {
            boolean isSuccess = true;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            switch (position) {
                case 0:
                    if (noManHomeFragment == null) {
                        noManHomeFragment = new NoManHomeFragment();
                    }
                    // The same hide, show and record pattern repeats for each position; selecting
                    // the tab that is already current hides and reshows the same fragment.
                    ft.hide(currentFragment);
                    ft.show(noManHomeFragment);
                    currentFragment = noManHomeFragment;
                    // commitAllowingStateLoss lets the switch go through even after the activity
                    // state has been saved, at the cost that the change may not survive a restore.
                    ft.commitAllowingStateLoss();
                    break;
                case 1:
                    if (moManOrderFragment == null) {
                        moManOrderFragment = new NoManOrderFragment();
                    }
                    ft.hide(currentFragment);
                    ft.show(moManOrderFragment);
                    currentFragment = moManOrderFragment;
                    ft.commitAllowingStateLoss();
                    break;
                case 2:
                    if (noManMineFragment == null) {
                        noManMineFragment = new NoManMineFragment();
                    }
                    ft.hide(currentFragment);
                    ft.show(noManMineFragment);
                    currentFragment = noManMineFragment;
                    ft.commitAllowingStateLoss();
                    break;
                // Any position beyond the three tabs changes nothing and reports false to the
                // navigation view; the transaction begun above is never committed.
                default:
                    isSuccess = false;
            }
            return isSuccess;
        }
    };
}
