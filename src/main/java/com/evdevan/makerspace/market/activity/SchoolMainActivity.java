/*
 * Hosts the school market's main screen: a bottom bar with five items over one content area, where
 * four fragments are added once and then hidden or shown as tabs change. initData records the
 * launch extras in static fields, builds the bar and the fragments, and may jump to the cart tab
 * or open the free-purchase scan screen. initView starts getCartList, which posts the user id on
 * an IO thread and, back on the main thread, refills the static cart list. It also sets the cart
 * badge to the summed quantity and broadcasts that count so other screens can react.
 */
package com.evdevan.makerspace.market.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.fragment.QrCodeFragment;
import com.evdevan.makerspace.market.fragment.SchoolCarFragment;
import com.evdevan.makerspace.market.fragment.SchoolClassifyFragment;
import com.evdevan.makerspace.market.fragment.SchoolHomeFragment;
import com.evdevan.makerspace.market.fragment.SchoolMineFragment;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.HomeNavigationBean;
import com.evdevan.makerspace.widget.MyNavigationView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Tab changes go through currentFragment, the one visible fragment; every switch hides it, shows
 * the target and then reassigns it, so the two must stay in step.
 */
public class SchoolMainActivity extends BaseActivity {

    private LinearLayout container;
    private MyNavigationView bnv_home;
    /**
     * Must never be null once initData has run, because every tab switch hides it first.
     */
    private Fragment currentFragment;
    /**
     * Static, so other classes can read the current shop without a reference to the activity; a
     * later launch without the matching extra keeps the previous value.
     */
    public static String shopId;
    public static String shopName;
    public static String place;
    /**
     * Created lazily on the first successful cart response and bound to the bar's cart item (index
     * 3), then reused so each refresh only updates the number.
     */
    private QBadgeView qBadgeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setWindowImmersiveState(this);
        setContentView(R.layout.market_activity_main);
        //这个是底部导航栏的高度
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
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the static handle points to the instance in the foreground.
        activity = this;
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initView() {
        container = (LinearLayout) findViewById(R.id.container);
        // The cart count is fetched as soon as the views exist, so the badge shows without the
        // user opening the cart tab.
        getCartList();
    }

    private SchoolHomeFragment homeFragment1;
    private SchoolClassifyFragment classifyFragment1;
    private SchoolMineFragment mineFragment1;
    private SchoolCarFragment carFragment1;
    private QrCodeFragment qrCodeFragment;
    /**
     * Static handle set in onResume, letting other classes call back into this screen, for example
     * changeTab or getCartList; cleared when that instance is destroyed.
     */
    public static SchoolMainActivity activity;

    /**
     * 切换到购物车
     */
    public void changeTab() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(currentFragment);
        ft.show(carFragment1);
        currentFragment = carFragment1;
        ft.commitAllowingStateLoss();
        // Index 3 matches the cart entry's position in the list built in initData, so the bar
        // highlights the tab just shown.
        bnv_home.setSelectedItem(3);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Each shop extra is copied only when present, so a relaunch that omits it keeps the old
        // static value instead of clearing it.
        if (getIntent().hasExtra("place")) {
            place = getIntent().getStringExtra("place");
        }
        if (getIntent().hasExtra("shopid")) {
            shopId = getIntent().getStringExtra("shopid");
        }

        if (getIntent().hasExtra("shopname")) {
            shopName = getIntent().getStringExtra("shopname");
        }
        String from = getIntent().getStringExtra("from");
        String fromdetail = getIntent().getStringExtra("fromdetail");
        bnv_home = (MyNavigationView) findViewById(R.id.bnv_home);
        // Entry order fixes the positions used by the listener and by setSelectedItem: 0 home, 1
        // classify, 2 free purchase, 3 cart, 4 mine.
        ArrayList<HomeNavigationBean> homeNavigationBeans = new ArrayList<HomeNavigationBean>();
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_home, "首页"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_classes, "分类"));
        homeNavigationBeans.add(new HomeNavigationBean(R.mipmap.bottom_code, "自由购"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_cart, "购物车"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_me, "我的"));
        bnv_home.setLists(homeNavigationBeans);

        homeFragment1 = new SchoolHomeFragment();
        classifyFragment1 = new SchoolClassifyFragment();
        carFragment1 = new SchoolCarFragment();
        mineFragment1 = new SchoolMineFragment();
        qrCodeFragment = QrCodeFragment.newInstance("qrcode");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Copies restored by the system after recreation are removed so only the new ones remain.
        for (String tag : new String[]{"home", "classify", "car", "mine", "qrcode"}) {
            Fragment restored = fm.findFragmentByTag(tag);
            if (restored != null) {
                ft.remove(restored);
            }
        }
        currentFragment = homeFragment1;
        // All fragments are added in one transaction and all but home are hidden, so later tab
        // switches only toggle visibility and each fragment keeps its view and state.
        // qrCodeFragment is added hidden and no tab shows it.
        ft.add(R.id.content, homeFragment1, "home").add(R.id.content, classifyFragment1, "classify")
                .add(R.id.content, carFragment1, "car").add(R.id.content, mineFragment1, "mine").add(R.id.content, qrCodeFragment, "qrcode").hide(qrCodeFragment).hide(classifyFragment1).hide(mineFragment1)
                .hide(carFragment1).show(homeFragment1).commit();
        // Any non-null from extra, whatever its value, opens the scan screen on top while home
        // stays underneath.
        if (from != null) {
            //跳转到自由购扫码
            Intent intent = new Intent(this, FreeCartQrCodeActivity.class);
            startActivity(intent);
        }
        // Runs after the first transaction has been queued, so the cart fragment is already added
        // when it is shown here; currentFragment is updated so the next tab tap hides the cart,
        // not home.
        if (fromdetail != null) {
            //切换到购物车
            FragmentManager fm1 = getSupportFragmentManager();
            FragmentTransaction ft1 = fm1.beginTransaction();
            ft1.hide(currentFragment);
            ft1.show(carFragment1);
            ft1.commit();
            currentFragment = carFragment1;
            bnv_home.setSelectedItem(3);
        }

    }

    /**
     * 初始化点击事件等
     */
    @Override
    protected void initLisener() {
        bnv_home.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * 底部导航点击事件
     */
    private MyNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new MyNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull HomeNavigationBean item, int position) {
            // Stays false for position 2, which opens another screen instead of switching tabs, so
            // currentFragment is left unchanged there.
            boolean ret = false;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            switch (position) {
                case 0:

                    if (homeFragment1 == null) {
                        homeFragment1 = SchoolHomeFragment.getInstance();
                    }

                    ft.hide(currentFragment);
                    ft.show(homeFragment1);
                    currentFragment = homeFragment1;
                    ft.commitAllowingStateLoss();
                    ret = true;
                    break;

                case 1:
                    if (classifyFragment1 == null) {
                        classifyFragment1 = SchoolClassifyFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(classifyFragment1);
                    currentFragment = classifyFragment1;
                    ft.commitAllowingStateLoss();
                    ret = true;
                    break;
                // The begun transaction is never committed in this branch, so the visible fragment
                // does not change.
                case 2:
                    //跳转到自由购扫码
                    Intent intent = new Intent(SchoolMainActivity.this, FreeCartQrCodeActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    if (carFragment1 == null) {
                        carFragment1 = SchoolCarFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(carFragment1);
                    currentFragment = carFragment1;
                    ft.commitAllowingStateLoss();
                    ret = true;
                    break;
                case 4:
                    if (mineFragment1 == null) {
                        mineFragment1 = SchoolMineFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(mineFragment1);
                    currentFragment = mineFragment1;
                    ft.commitAllowingStateLoss();
                    ret = true;
                    break;
            }
            return ret;
        }
    };
    /**
     * Static cart contents shared with other screens; cleared and refilled in place on each
     * successful fetch, so holders of this list see the update.
     */
    public static ArrayList<SchoolCarListVo.GoodsBean> lists = new ArrayList<>();
    public static String shopPackMoney = "";

    public void getCartList() {
        // The observeOn(Schedulers.io()) placed before map makes the blocking post run off the
        // main thread; the second observeOn brings the result back to the main thread for view
        // work.
        Observable.just(ApiConfig.URL_SCHOOL_CAR_LIST).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject object = null;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("uid", preferenceConfig.getUid());
                    // Any network or parse failure is caught here and null is passed on, so onNext
                    // gets null instead of onError firing.
                    object = new JSONObject(OkHttpClientManager.post(s, params));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    // Only a response whose sta field is the string 1 is applied; null or anything
                    // else leaves the list and badge as they were.
                    if (null != json && "1".equals(json.getString("sta"))) {
                        Gson gson = new Gson();
                        SchoolCarListVo bean = gson.fromJson(json.toString(), SchoolCarListVo.class);
                        ArrayList<SchoolCarListVo.GoodsBean> goods = bean.getGoods();

                        lists.clear();
                        lists.addAll(goods);
                        int number = 0;
                        // The badge shows total quantity, not line count: lines with num 2 and 3
                        // give 5. A num that is not an integer throws, and the catch below skips
                        // the badge and the broadcast.
                        for (int i = 0; i < lists.size(); i++) {
                            SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
                            number = number + Integer.parseInt(goodsBean.getNum());
                        }
                        if (qBadgeView == null) {
                            qBadgeView = new QBadgeView(SchoolMainActivity.this);
                            qBadgeView.setBadgeBackgroundColor(Color.parseColor("#a52e28"));
                            qBadgeView.setGravityOffset(17, 0, true);
                            qBadgeView.setBadgeTextSize(10, true);
                            qBadgeView.bindTarget(bnv_home.getBottomNavigationItemView(3));
                        }
                        qBadgeView.setBadgeNumber(number);
                        // Broadcast under the action cartchange with the total in num, so
                        // receivers elsewhere can update their own counts.
                        Intent intent = new Intent("cartchange");
                        intent.putExtra("num", number);
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
