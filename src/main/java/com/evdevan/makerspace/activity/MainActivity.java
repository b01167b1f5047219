/*
 * Hosts the app's home screen: a five-item bottom navigation bar switches among home, orders and
 * mine fragments that are added once and then shown or hidden, while the recommend item opens a
 * separate screen and the orders and mine items first require a logged-in user. On creation it
 * registers two broadcast receivers and binds the print service, whose connection reopens a saved
 * Bluetooth printer port; onDestroy undoes the bind and both registrations. A handler message
 * posted two seconds after initView runs a version check, which can start a download dialog, and
 * an OS-version report to the server. The client state stored in preferences decides whether the
 * third navigation item and the floating image are visible.
 */
package com.evdevan.makerspace.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.utils.AppUtils;
import com.gprinter.aidl.GpService;
import com.gprinter.io.PortParameters;
import com.gprinter.save.PortParamDataBase;
import com.gprinter.service.GpPrintService;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.shop.VipActivity;
import com.evdevan.makerspace.activity.shop.fragment.MainMineFragment;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.fragment.MessageFragment;
import com.evdevan.makerspace.fragment.NewHomeFragment;
import com.evdevan.makerspace.fragment.NewOrdersFragment;
import com.evdevan.makerspace.rxhttp.http.HttpMethods;
import com.evdevan.makerspace.rxhttp.subscribers.ProgressSubscriber;
import com.evdevan.makerspace.rxhttp.subscribers.SubscriberOnNextErrorListener;
import com.evdevan.makerspace.util.Util;
import com.evdevan.makerspace.vo.HomeNavigationBean;
import com.evdevan.makerspace.widget.MyNavigationView;

import java.util.ArrayList;

import org.json.JSONObject;

import versionchecklib.v2.AllenVersionChecker;
import versionchecklib.v2.builder.DownloadBuilder;
import versionchecklib.v2.builder.UIData;
import versionchecklib.v2.callback.ForceUpdateListener;

public class MainActivity extends BaseActivity {

    private MyNavigationView bnv_home;
    public NewOrdersFragment ordersListFragment;
    public NewHomeFragment homeFragment;
    private MessageFragment messageFragment;
    private MainMineFragment mineFragment;
    public Fragment currentFragment;
    private RelativeLayout container;
    private ImageView iv_remand;
    /**
     * Static handle to the live main screen, set in onCreate and cleared in onDestroy only by the
     * same instance.
     */
    public static MainActivity mainActivity;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTimes;

    /**
     * Request code matched against the printer status broadcast, so the receiver only reports
     * status replies sent with this code.
     */
    private static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;

    /**
     * Remote printer service interface; null until the service connection reports connected, and
     * null again after it disconnects.
     */
    public GpService gpService = null;
    private PrinterServiceConnection conn = null;


    /**
     * handleMessage never inspects msg.what, so any message runs the version check and the
     * OS-version report; initView sends the one that triggers them two seconds after the view is
     * set up.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getAppVersion();
            updateOsVersion();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 沉浸式状态栏
        Util.setWindowImmersiveState(this);
        // Receivers are registered and the print service is bound before the layout is set, and
        // onDestroy releases all three.
        registerBroadcast();
        connection();
        setContentView(R.layout.activity_main);
        // When a navigation bar is present, the container's bottom margin is raised by its height
        // so the bottom of the content is not covered by it.
        if (isNavigationBarExists()) {

            int navigationBarHeight = getNavigationBarHeight();
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) container.getLayoutParams();
            layoutParams.bottomMargin = navigationBarHeight;
            container.setLayoutParams(layoutParams);
        }
        mainActivity = this;
        // Applies the stored client state now that the navigation view and floating image exist.
        changeClient(preferenceConfig.getClientState());
    }

    private void registerBroadcast() {
        // Register Receiver
        IntentFilter intentFilter = new IntentFilter(
                "device.real.status");
        registerReceiver(mBroadcastReceiver, intentFilter);
        IntentFilter updateFilter = new IntentFilter(
                "com.cancle.update");
        registerReceiver(updateBroadcastReceiver, updateFilter);
    }


    private void connection() {
        conn = new PrinterServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);

    }

    /**
     * State "1" labels and shows the third navigation item (index 2) and shows the floating image;
     * state "2" hides both; any other value, including null, changes nothing.
     */
    public void changeClient(String state) {
        if ("1".equals(state)) {
            bnv_home.setItemText(2, "IFuree会员");
            bnv_home.setItemVisibility(2, View.VISIBLE);
            iv_remand.setVisibility(View.VISIBLE);
        } else if ("2".equals(state)) {
            bnv_home.setItemText(2, "接单");
            bnv_home.setItemVisibility(2, View.GONE);
            iv_remand.setVisibility(View.GONE);

        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initView() {
        container = findViewById(R.id.container);
        bnv_home = findViewById(R.id.bnv_home);
        ArrayList<HomeNavigationBean> homeNavigationBeans = new ArrayList<>();
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_home, "首页"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_orders, "订单"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_message, "IFuree会员"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_message, "推荐"));
        homeNavigationBeans.add(new HomeNavigationBean(R.drawable.tab_me, "我的"));
        bnv_home.setLists(homeNavigationBeans);
        iv_remand = findViewById(R.id.iv_remand);
        ImageView iv_remand = findViewById(R.id.iv_remand);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iv_remand.setZ(100f);
        }
        // The first 2000 is the message's what value, which the handler ignores; the second is the
        // delay in milliseconds.
        handler.sendEmptyMessageDelayed(2000, 2000);
    }

    @Override
    protected void initData() {
        homeFragment = NewHomeFragment.newInstance("Home");
        messageFragment = MessageFragment.newInstance("group");
        ordersListFragment = NewOrdersFragment.newInstance("order");
        mineFragment = MainMineFragment.newInstance("mine");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // All four fragments are added once and hidden, then only the home fragment is shown;
        // later switches only hide currentFragment and show another, so each keeps its state.
        transaction.add(R.id.content, homeFragment).add(R.id.content, ordersListFragment).add(R.id.content, messageFragment).add(R.id.content, mineFragment)
                .hide(homeFragment).hide(mineFragment).hide(messageFragment).hide(ordersListFragment);
        currentFragment = homeFragment;
        transaction.show(currentFragment).commit();
    }

    @Override
    protected void initLisener() {
        bnv_home.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        iv_remand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Client state "2" only shows a toast; otherwise a missing uid sends the user to
                // login, and a present one fetches VIP info before the VIP screen opens.
                if ("2".equals(preferenceConfig.getClientState())) {
                    showToast("该功能尚未开通！");
                } else {
                    if (TextUtils.isEmpty(preferenceConfig.getUid())) {
                        Intent intent = new Intent(MainActivity.this, LoginAct.class);
                        startActivity(intent);
                    } else {
                        getVipInfo();
                    }
                }
            }
        });
    }

    /**
     * Requests VIP info for the current uid with a progress dialog. A reply whose sta field is "1"
     * opens VipActivity with the whole JSON as the data extra, any other sta shows the err field,
     * and a parse failure is only logged.
     */
    private void getVipInfo() {
        HttpMethods.getInstance().getVipInfo(new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
            @Override
            public void onNext(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        Intent intent = new Intent(MainActivity.this, VipActivity.class);
                        intent.putExtra("data", jsonObject.toString());
                        startActivity(intent);
                    } else {
                        showToast(jsonObject.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object o) {
                showToast(o.toString());

            }
        }, this, true), getUid());
    }

    /**
     * Fetches the user's profile; on sta "1" it selects item 4 and shows the mine fragment with
     * the reply stored under agrs1 in its arguments. The switch to the mine tab happens here,
     * after the reply, not in the navigation listener.
     */
    private void getMineInfo() {
        HttpMethods.getInstance().getMineInfo(new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
            @Override
            public void onNext(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        bnv_home.setSelectedItem(4);
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        if (mineFragment == null) {
                            mineFragment = MainMineFragment.newInstance("mine");
                        }
                        mineFragment.getArguments().putString("agrs1", jsonObject.toString());
                        transaction.hide(currentFragment);
                        transaction.show(mineFragment);
                        currentFragment = mineFragment;
                        transaction.commit();

                    } else {
                        showToast(jsonObject.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object o) {
                showToast(o.toString());

            }
        }, this, true), getUid());
    }

    /**
     * 底部导航栏点击事件
     */
    private MyNavigationView.OnNavigationItemSelectedListener
            mOnNavigationItemSelectedListener = new MyNavigationView.OnNavigationItemSelectedListener() {

        // Returns true only when this call itself switched fragments, which happens for home (0)
        // and for orders (1) once the user may see them; recommend (3), mine (4), the member item
        // (2) and any other position return false.
        @Override
        public boolean onNavigationItemSelected(HomeNavigationBean bean, int position) {
            boolean shouldTransaction = false;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (position) {
                case 0:
                    if (homeFragment == null) {
                        homeFragment = NewHomeFragment.newInstance("Home");
                    }
                    transaction.hide(currentFragment);
                    transaction.show(homeFragment);
                    currentFragment = homeFragment;
                    transaction.commit();
                    shouldTransaction = true;
                    break;
                case 1:
                    // A logged-out user is sent to login instead of seeing orders.
                    if (isLoggedOut()) {
                        Intent intent = new Intent(MainActivity.this, LoginAct.class);
                        startActivity(intent);
                    } else if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                        getUserState();
                    } else {
                        if (ordersListFragment == null) {
                            ordersListFragment = NewOrdersFragment.newInstance("order");
                        }
                        transaction.hide(currentFragment);
                        transaction.show(ordersListFragment);
                        currentFragment = ordersListFragment;
                        transaction.commit();
                        shouldTransaction = true;
                    }
                    break;
                // Opens RecommendActivity as a new screen; the current fragment is left as it is.
                case 3:
                    Intent intent = new Intent(MainActivity.this, RecommendActivity.class);
                    startActivity(intent);
                    shouldTransaction = false;
                    break;
                // Mine waits for getMineInfo's reply, which selects this item and switches the
                // fragment itself.
                case 4:
                    if (isLoggedOut()) {
                        Intent intent1 = new Intent(MainActivity.this, LoginAct.class);
                        startActivity(intent1);
                    } else {
                        getMineInfo();
                    }
                    break;
                default:
                    break;
            }

            return shouldTransaction;
        }

    };

    /**
     * Asks the server for the latest version; on sta "1" it reads content, url, version and bz
     * from result. Nothing happens when the reported version string equals the installed version
     * name. With bz "0" a prompt is limited by a daily timer and skipped when the offered version
     * is older; with any other bz a differing version always starts the download dialog.
     */
    public void getAppVersion() {
        HttpMethods.getInstance().getAppVersion(new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
            @Override
            public void onNext(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        jsonObject = jsonObject.getJSONObject("result");
                        String content = jsonObject.getString("content");
                        String url = jsonObject.getString("url");
                        String version = jsonObject.getString("version");
                        String bz = jsonObject.getString("bz");
                        if ("0".equals(bz)) {
                            String versionName = AppUtils.getAppVersionName(MainActivity.this);
                            if (versionName.equals(version)) {

                            } else {
                                DownloadBuilder builder = null;
                                // updateTime is set by updateBroadcastReceiver on each
                                // com.cancle.update broadcast, so after such a broadcast no
                                // optional prompt appears until 86,400,000 ms (24 hours) have
                                // passed.
                                long updateTime = preferenceConfig.getUpdateTime();
                                // at most one optional-update prompt per day
                                if ((System.currentTimeMillis() - updateTime) >= 86400000L) {
                                    //升级的版本更旧
                                    byte isNick = 0;
                                    try {
                                        // Both versions need at least three dot-separated numeric
                                        // parts; fewer parts or a non-number throws, the catch
                                        // keeps isNick at 0 and the prompt is still shown.
                                        String[] details = version.split("\\.");
                                        int[] new_ver = new int[]{
                                                Integer.parseInt(details[0]),
                                                Integer.parseInt(details[1]),
                                                Integer.parseInt(details[2])};
                                        String[] versions = versionName.split(
                                                "\\.");
                                        int[] app_ver = new int[]{
                                                Integer.parseInt(versions[0]),
                                                Integer.parseInt(versions[1]),
                                                Integer.parseInt(versions[2])};

                                        // Compares part by part and stops at the first difference:
                                        // server 1.2.9 against installed 1.3.0 ties on 1, then 2 <
                                        // 3 sets isNick and the method returns without a prompt;
                                        // 1.4.0 against 1.3.0 breaks at 4 > 3 and the prompt goes
                                        // ahead.
                                        for (int i = 0; i < new_ver.length; ++i) {
                                            if (new_ver[i] < app_ver[i]) {
                                                isNick = (byte) (isNick + 1);
                                                break;
                                            } else if (new_ver[i] > app_ver[i]) {
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (isNick > 0) {
                                        return;
                                    }
                                    builder = AllenVersionChecker
                                            .getInstance()
                                            .downloadOnly(crateUIData(url, content));
                                    builder.setShowDownloadingDialog(true);
                                    builder.setForceRedownload(true);
                                    builder.excuteMission(MainActivity.this);

                                }
                            }
                        } else {
                            // A bz other than "0" skips both the daily limit and the older-version
                            // check, so any mismatch of version strings, newer or older, starts
                            // the download dialog.
                            String versionName = AppUtils.getAppVersionName(MainActivity.this);
                            if (versionName.equals(version)) {

                            } else {
                                DownloadBuilder builder = null;
                                builder = AllenVersionChecker
                                        .getInstance()
                                        .downloadOnly(crateUIData(url, content));
                                builder.setShowDownloadingDialog(true);
                                builder.setForceRedownload(true);
                                builder.setForceUpdateListener(new ForceUpdateListener() {
                                    @Override
                                    public void onShouldForceUpdate() {
                                    }
                                });
                                builder.excuteMission(MainActivity.this);
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object o) {
                showToast(o.toString());
            }
        }, this, true), getUid(), getTok());

    }

    /**
     * Builds the dialog data from the server's url and content under a fixed title.
     */
    private UIData crateUIData(String url, String text) {
        UIData uiData = UIData.create();
        uiData.setTitle("有新版本更新！");
        uiData.setDownloadUrl(url);
        uiData.setContent(text);
        return uiData;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the same instance clears the static handle, so a newer main screen keeps its
        // reference.
        if (mainActivity == this) {
            mainActivity = null;
        }
        // Undoes the bind and both registrations from onCreate, so the service connection and
        // receivers do not outlive this activity.
        if (conn != null) {
            unbindService(conn);
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (updateBroadcastReceiver != null) {
            unregisterReceiver(updateBroadcastReceiver);
        }
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    /**
     * Reports to the server with the uid, the token and the value "0", without a progress dialog,
     * ignoring both reply and error.
     */
    public void updateOsVersion() {
        HttpMethods.getInstance().updateOsVersion(
                new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Object o) {

                    }
                }, this, false), getUid(), getTok(), "0");
    }

    /**
     * Keeps gpService in step with the print service binding and tries to reopen the saved printer
     * as soon as the service connects.
     */
    class PrinterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gpService = GpService.Stub.asInterface(service);
            PortParamDataBase portParamDataBase = new PortParamDataBase(MainActivity.this);
            // Reads the stored port parameters for printer slot 0, the same index used by
            // closePort and openPort below.
            PortParameters printerModel = portParamDataBase.queryPortParamDataBase(String.valueOf(0));
            if (TextUtils.isEmpty(printerModel.getBluetoothAddr()))   //没设置蓝牙就不去自动连接
            {

            } else {
                // Only port type 4 is reopened: port 0 is closed first and then opened with the
                // saved address, so the open always starts from a closed port.
                if (printerModel.getPortType() == 4) {
                    try {
                        gpService.closePort(0);
                        gpService.openPort(0, printerModel.getPortType(), printerModel.getBluetoothAddr(), 0);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 3000 ms of the hint finishes the activity; a later press
            // shows the hint again and restarts the timer. Returning true stops the default back
            // handling in both cases.
            if (System.currentTimeMillis() - exitTimes > 3000) {
                showToast("再按一次退出程序");
                exitTimes = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Status broadcasts carry a request code; replies sent with any other code are ignored
            // here.
            if (action.equals("device.real.status")) {

                int requestCode = intent.getIntExtra("action.printer.request_code",
                        -1);
                if (requestCode == MAIN_QUERY_PRINTER_STATUS) {
                    // A missing status extra defaults to 16 (0x10), which reports the
                    // query-timeout label.
                    int status = intent.getIntExtra(
                            "action.printer.real.status", 16);
                    String str;
                    if (status == 0) {
                        str = "打印机正常";
                    } else {
                        str = "打印机 ";
                        // Each set bit appends its own label: status 3 has bits 1 and 2 set and
                        // gives the offline and out-of-paper labels one after the other, with no
                        // separator.
                        if ((byte) (status & 1) > 0) {
                            str += "脱机";
                        }
                        if ((byte) (status & 2) > 0) {
                            str += "缺纸";
                        }
                        if ((byte) (status & 4) > 0) {
                            str += "打印机开盖";
                        }
                        if ((byte) (status & 8) > 0) {
                            str += "打印机出错";
                        }
                        if ((byte) (status & 0x10) > 0) {
                            str += "查询超时";
                        }
                    }

                    // The printer number in the toast is always 0, matching the single port the
                    // service connection opens.
                    showToast("打印机：" + 0 + " 状态：" + str);

                }
            }
        }
    };


    BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the broadcast time, which getAppVersion compares against to hold back
            // optional update prompts for 24 hours.
            preferenceConfig.setUpdateTime(System.currentTimeMillis());
        }
    };
}
