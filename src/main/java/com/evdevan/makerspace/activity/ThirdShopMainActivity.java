/*
 * Hosts one micro-shop's tabbed storefront. A bottom navigation bar switches among home, an
 * optional classify tab, cart and mine fragments; all of them are added once to the same content
 * container and toggled by hide and show, so each keeps its views. Intent extras fill static
 * fields (shop id, place, shop name) that other code reads through the class. A wstorecategory of
 * "1" adds the classify tab, which moves the cart and mine tabs one position to the right. After
 * the views are built, getCartList fetches the cart for the current user and shop, refills the
 * static goods list, updates a badge on the cart tab and broadcasts the total count, and onDestroy
 * clears the static shop fields.
 */
package com.evdevan.makerspace.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.fragment.ThirdCarFragment;
import com.evdevan.makerspace.fragment.ThirdClassifyFragment;
import com.evdevan.makerspace.fragment.ThirdHomeFragment;
import com.evdevan.makerspace.fragment.ThirdMineFragment;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.rxhttp.http.HttpMethods;
import com.evdevan.makerspace.rxhttp.subscribers.ProgressSubscriber;
import com.evdevan.makerspace.rxhttp.subscribers.SubscriberOnNextErrorListener;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.HomeNavigationBean;
import com.evdevan.makerspace.widget.MyNavigationView;

import java.util.ArrayList;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

public class ThirdShopMainActivity extends BaseActivity {

    /**
     * The fragment now visible. Every tab switch hides it, shows the target and reassigns it, so
     * it must always be one of the fragments already added to the container.
     */
    private Fragment currentFragment;
    private MyNavigationView bnv_home;
    @SuppressLint("StaticFieldLeak")
    public static ThirdShopMainActivity activity;
    /**
     * Shop id from the "microshopid" extra; it is also sent as the shop argument of the cart
     * request.
     */
    public static String businessUid;
    public static String place;
    /**
     * Shared cart contents, replaced wholesale on each successful getCartList; onDestroy does not
     * clear it.
     */
    public static ArrayList<SchoolCarListVo.GoodsBean> lists = new ArrayList<>();
    /**
     * Membership flag copied from the "ifmember" field of the latest successful cart response.
     */
    public static String ifmember;
    /**
     * Created lazily on the first successful cart response and reused afterwards, so the tab it is
     * bound to is fixed at that moment.
     */
    private QBadgeView qBadgeView;
    private LinearLayout container;
    private ThirdHomeFragment thirdHomeFragment;
    private ThirdCarFragment thirdCarFragment;
    private ThirdMineFragment thirdMineFragment;
    private ThirdClassifyFragment thirdClassifyFragment;
    /**
     * Raw "wstorecategory" extra. Only the exact string "1" enables the classify tab; null or any
     * other value gives the three-tab layout.
     */
    private String wstorecategory;
    public static String shopName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Util.setWindowImmersiveState(this);
        setContentView(R.layout.activity_new_shopdetail);

        // Lifts the container above the system navigation bar by the bar's height. container must
        // already be assigned here, and its layout params must be FrameLayout params, or the cast
        // fails.
        if (isNavigationBarExists()) {
            int navigationBarHeight = getNavigationBarHeight();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            layoutParams.bottomMargin = navigationBarHeight;
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    @Override
    protected void initIntent() {
        // Each value is null when its extra is absent; a null wstorecategory behaves like any
        // value other than "1".
        businessUid = getIntent().getStringExtra("microshopid");
        place = getIntent().getStringExtra("place");
        shopName = getIntent().getStringExtra("shopName");
        wstorecategory = getIntent().getStringExtra("wstorecategory");
    }

    @Override
    protected void initView() {
        // Any non-null "fromdetail" extra, whatever its value, makes the page open on the cart tab
        // instead of home.
        String fromdetail = getIntent().getStringExtra("fromdetail");
        bnv_home = findViewById(R.id.bnv_home);
        // The tab order defines the positions the listener handles: with category "1" it is home
        // 0, classify 1, cart 2 and mine 3; otherwise home 0, cart 1 and mine 2.
        ArrayList<HomeNavigationBean> homeNavigationBeans = new ArrayList<>();
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_home, getString(R.string.index)));
        if ("1".equals(wstorecategory)){
            homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_classes, getString(R.string.classz)));
        }
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_cart, getString(R.string.cart)));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_me, getString(R.string.mine)));
        bnv_home.setLists(homeNavigationBeans);

        container = findViewById(R.id.container);

        // All four fragments are built up front, including classify even when it will never be
        // added to the container.
        thirdHomeFragment = ThirdHomeFragment.getInstance1();
        thirdCarFragment = ThirdCarFragment.getInstance1();
        thirdMineFragment = ThirdMineFragment.getInstance1();
        thirdClassifyFragment = ThirdClassifyFragment.getInstance1();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        currentFragment = thirdHomeFragment;
        // The classify fragment joins the container only for category "1", and it is added hidden;
        // it is only shown from a tab that exists in that layout.
        if ("1".equals(wstorecategory)) {
            ft.add(R.id.content, thirdClassifyFragment);
            ft.hide(thirdClassifyFragment);
        }
        // The other three fragments are added now and all but home are hidden, so later tab
        // switches only toggle visibility and never recreate views.
        ft.add(R.id.content, thirdHomeFragment)
                .add(R.id.content, thirdCarFragment)
                .add(R.id.content, thirdMineFragment)
                .hide(thirdCarFragment)
                .hide(thirdMineFragment)
                .show(thirdHomeFragment)
                .commit();

        // A second transaction moves from home to cart, and the nav bar selection follows: index 2
        // when classify shifts the cart right, otherwise 1.
        if (fromdetail != null) {
            FragmentManager fm1 = getSupportFragmentManager();
            FragmentTransaction ft1 = fm1.beginTransaction();
            ft1.hide(currentFragment);
            ft1.show(thirdCarFragment);
            ft1.commit();
            currentFragment = thirdCarFragment;
            if ("1".equals(wstorecategory)) {
                bnv_home.setSelectedItem(2);
            } else {
                bnv_home.setSelectedItem(1);
            }
        }
        // Called once here; the method is public so other code can call it again to refresh the
        // list and badge.
        getCartList();
    }

    /**
     * Switches to the cart tab like the fromdetail path, but commits with commitAllowingStateLoss
     * so it can run after state has been saved without an IllegalStateException.
     */
    void changeTab() {
        FragmentManager fm1 = getSupportFragmentManager();
        FragmentTransaction ft1 = fm1.beginTransaction();
        ft1.hide(currentFragment);
        ft1.show(thirdCarFragment);
        currentFragment = thirdCarFragment;
        ft1.commitAllowingStateLoss();
        if ("1".equals(wstorecategory)) {
            bnv_home.setSelectedItem(2);
        } else {
            bnv_home.setSelectedItem(1);
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * Maps a tab position to its fragment, and the mapping depends on wstorecategory. The listener
     * returns true for positions 0 to 3, and position 3 in the three-tab layout switches nothing.
     */
    private MyNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new MyNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(HomeNavigationBean homeNavigationBean, int position) {
            boolean b = false;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            switch (position) {
                case 0:
                    b = true;
                    if (thirdHomeFragment == null) {
                        thirdHomeFragment = ThirdHomeFragment.getInstance();
                    }
                    // If the current tab is tapped again, hide and show target the same fragment
                    // in one transaction, and it stays visible.
                    ft.hide(currentFragment);
                    ft.show(thirdHomeFragment);
                    currentFragment = thirdHomeFragment;
                    ft.commitAllowingStateLoss();
                    break;

                case 1:
                    b = true;
                    if ("1".equals(wstorecategory)) {
                        if (thirdClassifyFragment == null) {
                            thirdClassifyFragment = ThirdClassifyFragment.getInstance();
                        }
                        ft.hide(currentFragment);
                        ft.show(thirdClassifyFragment);
                        currentFragment = thirdClassifyFragment;
                        ft.commitAllowingStateLoss();
                    } else {
                        if (thirdCarFragment == null) {
                            thirdCarFragment = ThirdCarFragment.getInstance();
                        }
                        ft.hide(currentFragment);
                        ft.show(thirdCarFragment);
                        currentFragment = thirdCarFragment;
                        ft.commitAllowingStateLoss();
                    }
                    break;

                case 2:
                    b = true;
                    if ("1".equals(wstorecategory)) {
                        if (thirdCarFragment == null) {
                            thirdCarFragment = ThirdCarFragment.getInstance();
                        }
                        ft.hide(currentFragment);
                        ft.show(thirdCarFragment);
                        currentFragment = thirdCarFragment;
                        ft.commitAllowingStateLoss();
                    } else {
                        if (thirdMineFragment == null) {
                            thirdMineFragment = ThirdMineFragment.getInstance();
                        }
                        ft.hide(currentFragment);
                        ft.show(thirdMineFragment);
                        currentFragment = thirdMineFragment;
                        ft.commitAllowingStateLoss();
                    }
                    break;

                case 3:
                    b = true;
                    if ("1".equals(wstorecategory)) {
                        if (thirdMineFragment == null) {
                            thirdMineFragment = ThirdMineFragment.getInstance();
                        }
                        ft.hide(currentFragment);
                        ft.show(thirdMineFragment);
                        currentFragment = thirdMineFragment;
                        ft.commitAllowingStateLoss();
                    }
                    break;
            }

            return b;
        }
    };

    @Override
    protected void initLisener() {
        bnv_home.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * Requests the cart for getUid() and businessUid through a ProgressSubscriber whose listener
     * handles both the response and any error.
     */
    public void getCartList() {
        HttpMethods.getInstance().getCartList(new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
            @Override
            public void onNext(Object o) {
                try {
                    JSONObject json = new JSONObject(o.toString());
                    if (json != null) {
                        // Only a "sta" of "1" counts as success; otherwise the "err" field is
                        // shown as a toast. A missing key makes getString throw, and the catch
                        // below prints it and skips the update.
                        if ("1".equals(json.getString("sta"))) {
                            SchoolCarListVo carListVo = new Gson().fromJson(json.toString(), SchoolCarListVo.class);
                            ArrayList<SchoolCarListVo.GoodsBean> goods = carListVo.getGoods();
                            // Clearing and then adding keeps the same static list object, so any
                            // code holding that reference sees the new contents.
                            lists.clear();
                            lists.addAll(goods);
                            int number = 0;
                            // The badge shows the total quantity, not the number of lines: goods
                            // with num "2" and "3" give 5. A non-numeric num throws
                            // NumberFormatException, which ends the update before the badge or
                            // broadcast.
                            for (int i = 0; i < lists.size(); i++) {
                                SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
                                number += Integer.parseInt(goodsBean.getNum());
                            }
                            if (qBadgeView == null) {
                                // Binds the badge to the cart item, index 2 with the classify tab
                                // or 1 without, with a larger horizontal offset in the three-tab
                                // layout.
                                qBadgeView = new QBadgeView(ThirdShopMainActivity.this);
                                qBadgeView.setBadgeBackgroundColor(0xffa52e28);
                                qBadgeView.setBadgeTextSize(10, true);
                                if ("1".equals(wstorecategory)) {
                                    qBadgeView.bindTarget(bnv_home.getBottomNavigationItemView(2));
                                    qBadgeView.setGravityOffset(25f, 0f, true);
                                } else {
                                    qBadgeView.setGravityOffset(40f, 0f, true);
                                    qBadgeView.bindTarget(bnv_home.getBottomNavigationItemView(1));
                                }
                            }
                            qBadgeView.setBadgeNumber(number);
                            ifmember = json.getString("ifmember");
                            // Broadcasts the total under the action "cartchange" with an int extra
                            // "num", so receivers elsewhere can refresh their counts.
                            Intent intent = new Intent("cartchange");
                            intent.putExtra("num", number);
                            sendBroadcast(intent);
                        } else {
                            ThirdShopMainActivity.this.showToast(json.getString("err"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object o) {
                // A network or server error is shown as a toast of the error object's text.
                ThirdShopMainActivity.this.showToast(o.toString());
            }
        }, this, false), getUid(), businessUid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static shop data when the page closes; lists keeps its goods until the next
        // successful fetch replaces them.
        businessUid = null;
        place = null;
        shopName = null;
        ifmember = null;
        // A newer instance may already have replaced activity in its own onCreate, so the static
        // reference is cleared only if it still points at this one.
        if (activity == this) {
            activity = null;
        }
    }
}
