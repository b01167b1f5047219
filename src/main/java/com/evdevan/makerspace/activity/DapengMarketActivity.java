/*
 * Runs the market's tabbed main screen. Four of the five bottom navigation entries switch between
 * fragments stacked in one content container, and the third opens a separate QR-code activity.
 * initData reads the shop from the intent into static fields, starts a background cart fetch, adds
 * every fragment once and shows only the home one. The cart fetch refills the static item list,
 * puts the summed quantity on a badge over the cart tab and broadcasts that total. Because these
 * fields are static, other classes can read the current shop, the cart items and the latest
 * resumed instance without holding a reference.
 */
package com.evdevan.makerspace.activity;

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
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.fragment.DaPengCarFragment;
import com.evdevan.makerspace.fragment.DaPengClassifyFragment;
import com.evdevan.makerspace.fragment.DaPengHomeFragment;
import com.evdevan.makerspace.fragment.DaPengMineFragment;
import com.evdevan.makerspace.fragment.DaPengQrCodeFragment;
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
 * 大鹏主页
 */

public class DapengMarketActivity extends BaseActivity {

    /**
     * Root layout found in initView; onCreate gives it a bottom margin when a system navigation
     * bar is present.
     */
    private LinearLayout container;
    private MyNavigationView bnv_home;
    /**
     * Whichever fragment is visible now; each tab switch hides this one before showing the next,
     * so it must always point at an added fragment.
     */
    private Fragment currentFragment;
    private DaPengHomeFragment homeFragment;
    private DaPengClassifyFragment classifyFragment;
    private DaPengCarFragment carFragment;
    private DaPengMineFragment mineFragment;
    private QBadgeView qBadgeView;
    private DaPengQrCodeFragment qrCodeFragment;
    /**
     * Set in onResume, so it refers to the instance resumed most recently, not necessarily the one
     * still on screen; cleared when that instance is destroyed.
     */
    public static DapengMarketActivity activity;

    /**
     * Cart items from the last successful fetch, cleared and refilled in place so any holder of
     * this list sees the new contents.
     */
    public static ArrayList<SchoolCarListVo.GoodsBean> lists = new ArrayList<>();
    public static String shopId = "";
    public static String place = "";
    public static String shopName = "";
    public static String shopPackMoney = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setWindowImmersiveState(this);
        setContentView(R.layout.market_activity_main);
        // The margin keeps the container's content from being drawn under the navigation bar that
        // the immersive window mode lets the window extend behind.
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
        activity = this;
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        container = (LinearLayout) findViewById(R.id.container);
    }

    @Override
    protected void initData() {
        // place, shopid and shopname are replaced only when the extra is present, so a launch
        // without them keeps the values from an earlier launch.
        if (getIntent().hasExtra("place")) {
            place = getIntent().getStringExtra("place");
        }
        if (getIntent().hasExtra("shopid")) {
            shopId = getIntent().getStringExtra("shopid");
        }
        if (getIntent().hasExtra("shopname")) {
            shopName = getIntent().getStringExtra("shopname");
        }
        // Unlike the three fields above, this one is always overwritten and becomes null when the
        // extra is absent.
        shopPackMoney = getIntent().getStringExtra("shoppackmoney");
        String from = getIntent().getStringExtra("from");
        String fromdetail = getIntent().getStringExtra("fromdetail");
        // The response is handled later on the main thread, after this method returns and bnv_home
        // below is set, which the badge binding relies on.
        getCartList();
        bnv_home = (MyNavigationView) findViewById(R.id.bnv_home);
        ArrayList<HomeNavigationBean> homeNavigationBeans = new ArrayList<>();
        // The order of these entries fixes the positions the listener switches on: 0 home, 1
        // classify, 2 QR activity, 3 cart, 4 mine.
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_home, "首页"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_classes, "分类"));
        homeNavigationBeans.add(new HomeNavigationBean(R.mipmap.bottom_code, "自由购"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_cart, "购物车"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_me, "我的"));
        bnv_home.setLists(homeNavigationBeans);
        homeFragment = DaPengHomeFragment.getInstance(shopId);
        classifyFragment = DaPengClassifyFragment.getInstance(shopId);
        carFragment = DaPengCarFragment.getInstance();
        mineFragment = DaPengMineFragment.getInstance();
        qrCodeFragment = DaPengQrCodeFragment.newInstance("qrcode");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Copies restored by the system after recreation are removed so only the new ones remain.
        for (String tag : new String[]{"home", "classify", "car", "mine", "qrcode"}) {
            Fragment restored = fm.findFragmentByTag(tag);
            if (restored != null) {
                ft.remove(restored);
            }
        }
        currentFragment = homeFragment;
        // All five fragments are added once and later only hidden or shown, so switching tabs
        // keeps each fragment's views and state.
        ft.add(R.id.content, homeFragment, "home").add(R.id.content, classifyFragment, "classify")
                .add(R.id.content, carFragment, "car").add(R.id.content, mineFragment, "mine").add(R.id.content, qrCodeFragment, "qrcode")
                .hide(qrCodeFragment).hide(classifyFragment).hide(mineFragment).hide(carFragment).show(homeFragment).commit();
        // The presence of the from extra, whatever its value, opens the QR-code activity right
        // away on top of this screen.
        if (from != null) {
            Intent intent = new Intent(this, DaPengFreeCartQrCodeActivity.class);
            startActivity(intent);
        }
        // Coming from a detail screen opens the cart tab directly and also marks position 3 as
        // selected in the navigation view.
        if (fromdetail != null) {
            FragmentManager fm2 = getSupportFragmentManager();
            FragmentTransaction ft2 = fm2.beginTransaction();
            ft2.hide(currentFragment);
            ft2.show(carFragment);
            ft2.commit();
            currentFragment = carFragment;
            bnv_home.setSelectedItem(3);
        }
    }


    @Override
    protected void initLisener() {
        bnv_home.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }


    /**
     * Shows the fragment for the tapped position and returns true only when a fragment transaction
     * was committed; position 2 starts an activity and returns false.
     */
    private MyNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new MyNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(HomeNavigationBean homeNavigationBean, int position) {
            boolean commitFragment = false;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = DaPengHomeFragment.getInstance(shopId);
                    }
                    ft.hide(currentFragment);
                    ft.show(homeFragment);
                    currentFragment = homeFragment;
                    // commitAllowingStateLoss lets a tap that lands after the activity saved its
                    // state switch tabs instead of throwing.
                    ft.commitAllowingStateLoss();
                    commitFragment = true;
                    break;
                case 1:
                    if (classifyFragment == null) {
                        classifyFragment = DaPengClassifyFragment.getInstance(shopId);
                    }
                    ft.hide(currentFragment);
                    ft.show(classifyFragment);
                    currentFragment = classifyFragment;
                    ft.commitAllowingStateLoss();
                    commitFragment = true;
                    break;
                case 2:
                    // The transaction begun above is never committed on this path, so the visible
                    // fragment and currentFragment stay unchanged.
                    Intent intent = new Intent(DapengMarketActivity.this, DaPengFreeCartQrCodeActivity.class);
                    startActivity(intent);
                    break;
                case 3:
                    if (carFragment == null) {
                        carFragment = DaPengCarFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(carFragment);
                    currentFragment = carFragment;
                    ft.commitAllowingStateLoss();
                    commitFragment = true;
                    break;
                case 4:
                    if (mineFragment == null) {
                        mineFragment = DaPengMineFragment.getInstance();
                    }
                    ft.hide(currentFragment);
                    ft.show(mineFragment);
                    currentFragment = mineFragment;
                    ft.commitAllowingStateLoss();
                    commitFragment = true;
                    break;
                default:
                    break;
            }
            return commitFragment;
        }
    };

    /**
     * Fetches the cart for the current user and shopId; the network call runs on an io thread and
     * the result is applied on the main thread.
     */
    public void getCartList() {
        // observeOn placed before map is what moves the blocking post call off the main thread.
        Observable.just(ApiConfig.URL_DAPENG_CAR_LIST).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("shopid", shopId);
                            String result = OkHttpClientManager.post(s, params);
                            JSONObject jsonObjectdata = new JSONObject(result);
                            jsonObject = jsonObjectdata;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            // Only a response whose sta field is the string 1 updates the cart;
                            // any other status leaves the list, badge and listeners untouched.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                SchoolCarListVo carListVo = new Gson().fromJson(json.toString(), SchoolCarListVo.class);
                                ArrayList<SchoolCarListVo.GoodsBean> goods = carListVo.getGoods();
                                // The list is replaced before quantities are summed, so a
                                // non-numeric num throws into the catch with the new items already
                                // stored but no badge or broadcast sent.
                                lists.clear();
                                lists.addAll(goods);
                                int number = 0;
                                for (int i = 0; i < lists.size(); i++) {
                                    SchoolCarListVo.GoodsBean goodsBean = lists.get(i);
                                    // The badge shows total units, not item lines: two goods with
                                    // num 2 and 3 give 5.
                                    number += Integer.parseInt(goodsBean.getNum());
                                }
                                // The badge is created and bound only on the first successful
                                // fetch; later fetches just change its number.
                                if (qBadgeView == null) {
                                    qBadgeView = new QBadgeView(DapengMarketActivity.this);
                                    qBadgeView.setBadgeBackgroundColor(0xffA52E28);
                                    qBadgeView.setBadgeTextSize(10, true);
                                    qBadgeView.setGravityOffset(17, 0, true);
                                    // Index 3 is the cart entry in the navigation list built in
                                    // initData.
                                    qBadgeView.bindTarget(bnv_home.getBottomNavigationItemView(3));
                                }
                                qBadgeView.setBadgeNumber(number);
                                // The cartchange broadcast carries the same total under num so
                                // other screens can update their own counts.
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
