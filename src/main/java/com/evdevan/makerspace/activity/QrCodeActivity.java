/*
 * Scans QR codes and barcodes with a ZBarView and acts on each result according to the "code"
 * intent extra. In "qrcode" mode it opens BScanFreeOrderDetail with the scanned text. In "cart"
 * mode it looks the barcode up on the server and adds it to the free cart; any other mode only
 * shows a toast. The camera runs between onStart and onStop, and scanning is re-armed after each
 * result, on a touch at most once a second, and when a cart request ends. In cart mode the shared
 * qBadgeView on iv_cart_num is seeded from the server count, then raised by one per successful
 * add.
 */
package com.evdevan.makerspace.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.activity.SchoolMainActivity;
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class QrCodeActivity extends BaseActivity {

    /**
     * Static reference to the current instance, set in onCreate and cleared in onDestroy.
     */
    public static QrCodeActivity activity;
    private ZBarView zxingview;
    /**
     * Mode read from the intent; initView and the scan delegate compare it to "qrcode" and "cart".
     */
    private String code;
    /**
     * Time of the last touch-triggered restart, in ms; it starts at 0, so the first touch always
     * restarts scanning.
     */
    private long touchTime;
    private ImageView iv_cart_num;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode2);
        activity = this;
        setBackEnable();
        setMiddleTitle("二维码/条码");
    }

    @Override
    protected void initIntent() {
        // A missing extra leaves code null, which matches neither mode: the cart area stays
        // visible without a count, and every scan only toasts.
        code = getIntent().getStringExtra("code");
    }

    @Override
    protected void initView() {
        zxingview = (ZBarView) findViewById(R.id.zxingview);
        iv_cart_num = (ImageView) findViewById(R.id.iv_cart_num);
        RelativeLayout rr_free_cart = (RelativeLayout) findViewById(R.id.rr_free_cart);
        //是否显示右上角
        if ("qrcode".equals(code)) {
            rr_free_cart.setVisibility(View.GONE);
        } else if ("cart".equals(code)) {
            getFreeCartNum();
        }

    }

    @Override
    protected void initData() {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initLisener() {
        //触摸时重新开始扫描，间隔至少一秒
        zxingview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Example: a touch at t=5000 restarts and stores 5000, touches at 5400 and 5800
                // are ignored (gaps 400 and 800), and a touch at 6200 restarts again (gap 1200).
                if ((System.currentTimeMillis() - touchTime) > 1000) {
                    zxingview.startSpot();
                    touchTime = System.currentTimeMillis();
                }
                // Returning false leaves the event to the view's own touch handling.
                return false;
            }
        });
        iv_cart_num.setOnClickListener(QrCodeActivity.this);

        //二维码扫描监听
        zxingview.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                vibrate();
                // Outside qrcode mode, restarting right away lets the next code be read; in cart
                // mode getGoodDetail stops it again on subscribe until its requests end. In qrcode
                // mode scanning resumes in onStart on return from the detail screen.
                if (!"qrcode".equals(code))
                    zxingview.startSpot();
                if ("qrcode".equals(code)) {
                    // Both shop-id branches open the same screen with the scanned text under
                    // "qrcode".
                    if ("0".equals(preferenceConfig.getShopId())) {
                        Intent intent = new Intent(QrCodeActivity.this, BScanFreeOrderDetail.class);
                        intent.putExtra("qrcode",result);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(QrCodeActivity.this, BScanFreeOrderDetail.class);
                        intent.putExtra("qrcode",result);
                        startActivity(intent);
                    }
                } else if ("cart".equals(code)) {
                    //获取商品信息
                    getGoodDetail(result);
                } else {
                    showToast("暂不支持非众创二维码扫描");
                }
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {

            }

            @Override
            public void onScanQRCodeOpenCameraError() {

            }
        });

    }

    /**
     * Looks up the scanned barcode (sent as "sptm") and, only when the lookup's "sta" is "1",
     * posts it with uid and SchoolMainActivity.shopId to the free-cart endpoint. Both calls run on
     * the io scheduler, and the result is handled on the main thread. Scanning stops when the
     * chain is subscribed and restarts in onNext, onCompleted and onError, so each request ends
     * with scanning live again.
     */
    @SuppressWarnings("unchecked")
    private void getGoodDetail(final String result) {
        //获取商品信息，之后添加到购物车
        Observable.just(ApiConfig.GET_GOOD_DETAIL_BYCODE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // Stopping here keeps further scans from starting overlapping requests while this
                // one runs.
                zxingview.stopSpot();
            }
        })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        // Network and parse errors are swallowed here, so a failure reaches the
                        // next step as null instead of as onError.
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("sptm", result);
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
                    }
                })
                .map(new Func1<JSONObject, JSONObject>() {
                    @Override
                    public JSONObject call(JSONObject json) {
                        try {

                            // The lookup result always goes to handler, whatever its outcome. The
                            // name-and-price or error toast therefore appears about 500 ms later
                            // on the main thread, while the add-to-cart call proceeds here.
                            Message msg = Message.obtain();
                            msg.obj = json;
                            handler.sendMessageDelayed(msg,500);

                            // Only a successful lookup leads to the add; a failed add ends in
                            // onError, and in every other case this step emits null.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                //添加到购物车
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("uid", preferenceConfig.getUid());
                                map.put("sptm", result);
                                map.put("shopid", SchoolMainActivity.shopId);
                                return new JSONObject(OkHttpClientManager.post(ApiConfig.FREE_ADD_MARKET_CART, map));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Because Observable.just emits a single item, startSpot runs twice per
                        // request: once in onNext, then again here.
                        try {
                            if (zxingview != null)
                                zxingview.startSpot();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast("添加购物车失败");
                        try {
                            if (zxingview != null)
                                zxingview.startSpot();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(JSONObject json) {
                        try {
                            if (zxingview != null)
                                zxingview.startSpot();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Each successful add raises the badge by one locally instead of
                            // re-reading the count. For example, a server count of 3 followed by
                            // two adds shows 5. If getFreeCartNum has not created the badge yet,
                            // it is created here without its colour and offset.
                            if (json != null && "1".equals(json.getString("sta"))) {
                                if (qBadgeView == null)
                                    qBadgeView = new QBadgeView(QrCodeActivity.this);
                                int num = qBadgeView.getBadgeNumber();
                                num = num + 1;
                                qBadgeView.bindTarget(iv_cart_num);
                                qBadgeView.setBadgeNumber(num);
                            } else {
                                // On failure the add response's "err" text is shown.
                                showToast(json.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Created as a field, so it is bound to the main thread's looper and can show toasts for
     * messages posted from the io thread. A "sta" of "1" shows the lookup's "list" fields "spmc"
     * and "price" as "name\n￥price"; no reply shows a network error; otherwise it shows "err".
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject json = (JSONObject) msg.obj;
                if (json != null && "1".equals(json.getString("sta"))) {
                    showToast(json.getJSONObject("list").getString("spmc") + "\n￥" + json.getJSONObject("list").getString("price"));
                } else if (json == null) {
                    showToast("网络异常，请稍后重试");
                } else {
                    showToast(json.getString("err"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //免密购购物车
            case R.id.iv_cart_num:
                Intent intent = new Intent(QrCodeActivity.this, FreeCartActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs each time the screen becomes visible. Because onStop releases the camera, returning
     * from a scan result reopens it and resumes scanning.
     */
    @Override
    protected void onStart() {
        super.onStart();
        zxingview.startCamera();
        zxingview.showScanRect(); // 显示扫描框
        zxingview.startSpot();
    }

    @Override
    protected void onStop() {
        zxingview.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The scanner view is released before the base class tears down the activity.
        zxingview.onDestroy();
        if (activity == this)
            activity = null;
        super.onDestroy();
    }


    /**
     * 震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // A 50 ms pulse as feedback for a successful scan.
        vibrator.vibrate(50);
    }

    /**
     * Shared by getFreeCartNum, which creates and styles it, and the cart-add result, which
     * increments it.
     */
    private QBadgeView qBadgeView;

    /**
     * Fetches the user's free-cart item count, called from initView in cart mode only.
     * When "sta" is "1", "num" becomes the badge number.
     * Errors are not shown: onError is empty, and exceptions from parsing are printed.
     */
    @SuppressWarnings("unchecked")
    private void getFreeCartNum() {
        Observable.just(ApiConfig.FREE_CART_NUMBER)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject object = null;
                        try {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("uid", preferenceConfig.getUid());
                            object = new JSONObject(OkHttpClientManager.post(s, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return object;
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
                            if (json != null && "1".equals(json.getString("sta"))) {
                                String num = json.getString("num");
                                // The badge is styled and bound to iv_cart_num only once; later
                                // calls just change its number.
                                if (qBadgeView == null) {
                                    qBadgeView = new QBadgeView(QrCodeActivity.this);
                                    qBadgeView.setBadgeBackgroundColor(0xffa52e28);
                                    qBadgeView.setGravityOffset(0, 8, true);
                                    qBadgeView.bindTarget(iv_cart_num);
                                }
                                // A non-numeric "num" throws NumberFormatException, which is
                                // caught below and leaves the badge unchanged.
                                qBadgeView.setBadgeNumber(Integer.parseInt(num));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
