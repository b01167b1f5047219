/*
 * Base class of the app's screens, in the design of Base2Activity and BaseFragment. Each activity
 * is added to the app-wide activities list in onCreate and removed in onDestroy. setContentView
 * looks up the shared title bar views, creates preferenceConfig and then runs initIntent,
 * initView, initData and initLisener in that order, so subclasses call setContentView right after
 * super.onCreate. Until then the title bar fields are null and the title helpers do nothing. The
 * class also offers toasts, a lazily created loading dialog, the login and user checks, a one-shot
 * location, countdowns, the date, address and city pickers' data and the share link.
 */
package com.evdevan.makerspace.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.DapengMarketActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.common.PreferenceConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.DeliveryDateUtil;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.City;
import com.evdevan.makerspace.widget.LoadingDialog;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.widget.WheelView;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class BaseActivity extends RxAppCompatActivity implements View.OnClickListener {
    /**
     * Area data in the assets: a JSON array of provinces {areaName, cities}, each city
     * {areaName, pinyin, counties} and each county {areaName}.
     */
    private static final String CITY_DATA = "city.json";
    private static final int PICKER_COLOR = 0xffa52e28;

    private TextView tv_back;
    private TextView tv_middle_title;
    public TextView tv_right;
    private Dialog loadingDialog;
    public PreferenceConfig preferenceConfig;
    private LocationClient mLocClient;

    /**
     * 初始化intent
     */
    protected void initIntent() {
    }

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化Data
     */
    protected abstract void initData();

    /**
     * 初始化Lisener
     */
    protected abstract void initLisener();

    /**
     * The four home screens answer true.
     */
    protected boolean isMainActivity() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getAppContext().activities.add(this);
    }

    /**
     * 设置布局对象,初始化公共组件,执行通用的操作
     *
     * @param layoutResID
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_middle_title = (TextView) findViewById(R.id.tv_middle_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        preferenceConfig = new PreferenceConfig(this);
        initIntent();
        initView();
        initData();
        initLisener();
    }

    public void showToast(String toast) {
        T.show(this.getApplicationContext(), toast, Toast.LENGTH_SHORT);
    }

    /**
     * The int is a string resource id.
     */
    public void showToast(int toast) {
        T.show(this.getApplicationContext(), this.getString(toast), Toast.LENGTH_SHORT);
    }

    public void showLoadDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(this);
        }
        loadingDialog.show();
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setMiddleTitle(String title) {
        if (tv_middle_title != null) {
            tv_middle_title.setText(title);
        }
    }

    /**
     * Puts the drop-down arrow right of the title text, for titles that open a choice.
     */
    public void setMiddleRightDrawable() {
        if (tv_middle_title != null) {
            Drawable drawable = getResources().getDrawable(R.mipmap.pull_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_middle_title.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setMiddleClick(final OnMiddleClick lisener) {
        if (tv_middle_title != null) {
            tv_middle_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lisener != null) {
                        lisener.middleClick();
                    }
                }
            });
        }
    }

    /**
     * 显示返回按钮,点击后关闭页面
     */
    public void setBackEnable() {
        if (tv_back != null) {
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 设置back按钮点击后的事件
     *
     * @param lisener
     */
    public void setBackEnable(final OnBackClickLisener lisener) {
        if (tv_back != null) {
            tv_back.setVisibility(View.VISIBLE);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lisener.backClick();
                }
            });
        }
    }

    /**
     * Only sets the text and shows the view; see setRightClick for the click.
     */
    public void setRight(String text) {
        if (tv_right != null) {
            tv_right.setText(text);
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call replaces the previous listener.
     */
    public void setRightClick(final OnRightClickLisener lisener) {
        if (tv_right != null) {
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tv_right != null && lisener != null) {
                        lisener.rightClick();
                    }
                }
            });
        }
    }

    /**
     * Empty default; subclasses that pass this as a listener override it.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 判断token是否为空
     *
     * @return true表示token为空,false表示token不为空
     */
    public boolean isLoggedOut() {
        return "".equals(preferenceConfig.getToken());
    }

    /**
     * 获取用户认证状态
     */
    public void getUserState() {
        if ("1".equals(preferenceConfig.getState())) {
            showToast("尚未提交审核！");
            return;
        }
        if ("2".equals(preferenceConfig.getState())) {
            showToast("正在审核中！");
            return;
        }
        if ("4".equals(preferenceConfig.getState())) {
            showToast("审核失败，请重新提交审核！");
        }
    }

    public String getUid() {
        return preferenceConfig.getUid();
    }

    public String getTok() {
        return preferenceConfig.getToken();
    }

    /**
     * One location fix from the location client, which is stopped after the first one.
     */
    public void getLocation(final OnLocaltionCallBackLisener onLocaltionCallBackLisener) {
        if (null != onLocaltionCallBackLisener) {
            if (mLocClient != null) {
                mLocClient.stop();
            }
            final LocationClient client = new LocationClient(this);
            mLocClient = client;
            mLocClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    if (location != null) {
                        onLocaltionCallBackLisener.onLocation(location);
                        client.stop();
                    }
                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setAddrType("all");
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setScanSpan(2000);
            option.setIsNeedAddress(true);
            option.setNeedDeviceDirect(true);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    /**
     * SMS-code countdown: tv_time shows the seconds left and is not clickable until the end,
     * where it gets its text back and onTimeFinishLisener is told.
     */
    public void startTimer(final Context context, final int count, final TextView tv_time, final OnTimeFinish onTimeFinishLisener) {
        tv_time.setClickable(false);
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(count + 1)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return count - aLong;
                    }
                })
                .compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                tv_time.setTextColor(context.getResources().getColor(R.color.grey_ccc));
                tv_time.setText(String.format("倒计时 %s s", String.valueOf(aLong)));
                if (aLong == 0) {
                    tv_time.setClickable(true);
                    tv_time.setTextColor(context.getResources().getColor(R.color.theme_color));
                    tv_time.setText(R.string.get_code);
                    if (null != onTimeFinishLisener) {
                        onTimeFinishLisener.timeFinish();
                    }
                }
            }
        });
    }

    /**
     * Countdown of count seconds on tv_number, which is not clickable until the end; there the
     * listener puts its own text back.
     */
    public void countDown(final int count, final TextView tv_number, final OnCountFinishLisener lisener) {
        tv_number.setClickable(false);
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(count + 1)
                .compose(this.<Long>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        long left = count - aLong;
                        tv_number.setText(String.format("%s s", String.valueOf(left)));
                        if (left == 0) {
                            tv_number.setClickable(true);
                            if (lisener != null) {
                                lisener.onCountFinish(tv_number);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a new array without the element at index, leaving the given array unchanged.
     */
    public JSONArray removeJsonObject(JSONArray jsonArray, int index) {
        JSONArray mJsonArray = new JSONArray();
        if (index < 0 || index > jsonArray.length())
            return mJsonArray;
        for (int i = 0; i < index; i++) {
            try {
                mJsonArray.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = index + 1; i < jsonArray.length(); i++) {
            try {
                mJsonArray.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mJsonArray;
    }

    /**
     * 周几, such as 周一.
     */
    public String getWeekByCal(Calendar calendar) {
        return DeliveryDateUtil.getWeekByCal(calendar);
    }

    /**
     * Loads the DaPeng delivery slots of the current DaPeng shop: the reply's "result" holds the
     * slots still open today and "data" the slots of every later day, each with its "dmnr" label.
     * dateView (and timeView, if given) then show deliveryDate, or when that is empty the first
     * open slot in the form the slot picker writes ("3月5号[周二]  slot"); lisener (may be null)
     * receives both arrays.
     */
    public void getDaPengDateTime(final TextView dateView, final TextView timeView, final String deliveryDate, final OnChangeDateTimeLisener lisener) {
        Observable.just(ApiConfig.DAPENG_SELECT_DATE_TIME)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("shopid", DapengMarketActivity.shopId);
                            return new JSONObject(OkHttpClientManager.post(s, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject json) {
                        if (json == null) {
                            return;
                        }
                        if (!"1".equals(json.optString("sta"))) {
                            showToast(json.optString("err"));
                            return;
                        }
                        JSONArray today = json.optJSONArray("result");
                        JSONArray later = json.optJSONArray("data");
                        if (today == null) {
                            today = new JSONArray();
                        }
                        if (later == null) {
                            later = new JSONArray();
                        }
                        String text = TextUtils.isEmpty(deliveryDate) ? firstDateTime(today, later) : deliveryDate;
                        dateView.setText(text);
                        if (timeView != null) {
                            timeView.setText(text);
                        }
                        if (lisener != null) {
                            lisener.onChangeClick(today, later);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private String firstDateTime(JSONArray today, JSONArray later) {
        Calendar day = Calendar.getInstance();
        JSONArray slots = today;
        if (slots.length() == 0) {
            day.add(Calendar.DATE, 1);
            slots = later;
        }
        JSONObject slot = slots.optJSONObject(0);
        if (slot == null) {
            return "";
        }
        return String.format("%d月%d号[%s]  %s", day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE),
                getWeekByCal(day), slot.optString("dmnr"));
    }

    /**
     * The provinces with their cities and counties, from the area data, for an AddressPicker;
     * nothing is emitted when the data cannot be read.
     */
    public Observable<ArrayList<Province>> cityDialog() {
        return Observable.fromCallable(new Callable<ArrayList<Province>>() {
            @Override
            public ArrayList<Province> call() throws Exception {
                return new Gson().fromJson(readAsset(CITY_DATA), new TypeToken<ArrayList<Province>>() {
                }.getType());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<ArrayList<Province>>>() {
                    @Override
                    public Observable<ArrayList<Province>> call(Throwable throwable) {
                        throwable.printStackTrace();
                        return Observable.empty();
                    }
                })
                .compose(this.<ArrayList<Province>>bindToLifecycle());
    }

    /**
     * Every city of the area data with its pinyin, in pinyin order (cities without pinyin last).
     */
    public Observable<ArrayList<City>> getAllCities() {
        return Observable.fromCallable(new Callable<ArrayList<City>>() {
            @Override
            public ArrayList<City> call() throws Exception {
                ArrayList<City> cities = new ArrayList<>();
                JSONArray provinces = new JSONArray(readAsset(CITY_DATA));
                for (int i = 0; i < provinces.length(); i++) {
                    JSONArray list = provinces.getJSONObject(i).optJSONArray("cities");
                    for (int j = 0; list != null && j < list.length(); j++) {
                        JSONObject city = list.getJSONObject(j);
                        cities.add(new City(city.getString("areaName"), city.optString("pinyin")));
                    }
                }
                Collections.sort(cities, new Comparator<City>() {
                    @Override
                    public int compare(City a, City b) {
                        return sortKey(a).compareTo(sortKey(b));
                    }
                });
                return cities;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ArrayList<City>>bindToLifecycle());
    }

    private static String sortKey(City city) {
        return TextUtils.isEmpty(city.getPinyin()) ? "~" : city.getPinyin().toLowerCase();
    }

    private String readAsset(String name) throws Exception {
        InputStream in = getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Shows a year-month-day picker opening on today and emits it, so the subscriber sets its
     * listener.
     */
    public Observable<DatePicker> dateTimeDialog() {
        DatePicker picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(false);
        picker.setSubmitTextColor(PICKER_COLOR);
        picker.setCancelTextColor(PICKER_COLOR);
        picker.setTopLineColor(PICKER_COLOR);
        picker.setTextColor(PICKER_COLOR, 0xff999999);
        WheelView.DividerConfig config = new WheelView.DividerConfig();
        config.setColor(PICKER_COLOR);
        picker.setDividerConfig(config);
        picker.show();
        return Observable.just(picker);
    }

    /**
     * An empty map of extras for startIntent.
     */
    public Map<String, Object> getMap() {
        return new HashMap<>();
    }

    /**
     * Starts cls with each entry of map as an extra.
     */
    public void startIntent(Class<?> cls, Map<String, Object> map) {
        Intent intent = new Intent(this, cls);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() instanceof Parcelable) {
                intent.putExtra(entry.getKey(), (Parcelable) entry.getValue());
            } else if (entry.getValue() instanceof Serializable) {
                intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        startActivity(intent);
    }

    /**
     * Whether the system draws a navigation bar over part of the screen.
     */
    public boolean isNavigationBarExists() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics shown = new DisplayMetrics();
        display.getMetrics(shown);
        return real.heightPixels > shown.heightPixels || real.widthPixels > shown.widthPixels;
    }

    /**
     * Height of the navigation bar in pixels, 0 when the system names none.
     */
    public int getNavigationBarHeight() {
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The web page to share: its link, title, description and, when thumbUrl is given, its
     * thumbnail (picture addresses without a scheme get http://).
     */
    public UMWeb shareUrl(String url, String title, String description, String thumbUrl) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        if (!TextUtils.isEmpty(thumbUrl)) {
            web.setThumb(new UMImage(this, thumbUrl.startsWith("http") ? thumbUrl : "http://" + thumbUrl));
        }
        return web;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
        App.getAppContext().activities.remove(this);
    }

    public interface OnBackClickLisener {
        void backClick();
    }

    public interface OnRightClickLisener {
        void rightClick();
    }

    public interface OnMiddleClick {
        void middleClick();
    }

    public interface OnLocaltionCallBackLisener {
        void onLocation(BDLocation location);
    }

    public interface OnTimeFinish {
        void timeFinish();
    }

    public interface OnCountFinishLisener {
        void onCountFinish(TextView tv_number);
    }

    public interface OnChangeDateTimeLisener {
        void onChangeClick(JSONArray json, JSONArray dataJson);
    }
}
