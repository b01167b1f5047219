/*
 * Camera scan screen built on the zxing CaptureFragment, with its behavior chosen by the "code"
 * extra. In "qrcode" mode a scan opens DaPengBScanFreeOrderDetail with the scanned text. In "cart"
 * mode the scanned barcode is looked up for the shop, the product name and price appear in a
 * delayed toast, and the item is added to the cart while a badge on the cart icon counts up. The
 * cart count is first fetched when the screen opens. The qBadgeView field is shared: whichever of
 * getDaPengFreeCartNum or getDaPengGoodDetail finishes first creates it.
 */
package com.evdevan.makerspace.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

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

/**
 * 二维码/条码扫描界面
 */

public class DaPengQrCodeActivity extends BaseActivity {

    private ImageView iv_cart_num;
    private QBadgeView qBadgeView;
    private String shopid;
    private String code;
    /**
     * Static handle set to the most recently created instance in onCreate and cleared when that
     * instance is destroyed.
     */
    public static Activity activity;
    private long touchTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_qrcode);
        setBackEnable();
        setMiddleTitle("二维码/条码");
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initIntent() {
        // shopid is sent with every request here and passed on to the next screens.
        shopid = getIntent().getStringExtra("shopid");
        code = getIntent().getStringExtra("code");
    }

    @Override
    protected void initView() {
        iv_cart_num = (ImageView) findViewById(R.id.iv_cart_num);
        RelativeLayout rr_free_cart = (RelativeLayout) findViewById(R.id.rr_free_cart);
        // "qrcode" hides the cart area and "cart" loads its count. Any other value keeps the cart
        // area without a count, and every scan then shows the unsupported toast.
        if ("qrcode".equals(code)) {
            rr_free_cart.setVisibility(View.GONE);
        } else if ("cart".equals(code)) {
            getDaPengFreeCartNum();
        }

        // The fragment owns the camera and decoding and reports each decoded text through the
        // analyze callback.
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                if ("qrcode".equals(code)) {
                    Intent intent = new Intent(DaPengQrCodeActivity.this, DaPengBScanFreeOrderDetail.class);
                    intent.putExtra("qrcode", result);
                    intent.putExtra("shopid", shopid);
                    startActivity(intent);
                } else if ("cart".equals(code)) {
                    getDaPengGoodDetail(result);
                } else {
                    showToast("暂不支持非众创二维码扫描");
                }

            }

            @Override
            public void onAnalyzeFailed() {

            }
        });

        // The scanner is placed into fl_zxing_container, replacing anything already there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_zxing_container, captureFragment)
                .commit();
        captureFragment.setCameraInitCallBack(new CaptureFragment.CameraInitCallBack() {
            @Override
            public void callBack(Exception e) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    protected void initLisener() {
        iv_cart_num.setOnClickListener(this);
    }

    /**
     * Makes two posts in a row on the io thread: a lookup by sptm and shopid, then, only if the
     * lookup succeeds, an add-to-cart that also sends uid. The lookup reply goes to the handler
     * whether or not it succeeded; the add-to-cart reply goes to onNext.
     */
    private void getDaPengGoodDetail(final String result) {
        Observable.just(ApiConfig.DAPENG_GET_GOOD_DETAIL_BYCODE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject jsonObject = null;
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sptm", result);
                    map.put("shopid", shopid);
                    jsonObject = new JSONObject(OkHttpClientManager.post(url, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).map(new Func1<JSONObject, JSONObject>() {
            @Override
            public JSONObject call(JSONObject jsonObject) {
                try {
                    // handler was created on the main thread, so this moves the product toast off
                    // the io thread. It is shown 500 ms later.
                    Message message = Message.obtain();
                    message.obj = jsonObject;
                    handler.sendMessageDelayed(message, 500);
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("uid", preferenceConfig.getUid());
                        map.put("sptm", result);
                        map.put("shopid", shopid);
                        return new JSONObject(OkHttpClientManager.post(ApiConfig.DAPENG_FREE_ADD_MARKET_CART, map));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
                // null means the cart add was never attempted, because the lookup failed.
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                showToast("加入购物车失败");
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    if (json != null && "1".equals(json.getString("sta"))) {
                        // If the count request has not created the badge yet, a badge with default
                        // styling is made here.
                        if (qBadgeView == null) {
                            qBadgeView = new QBadgeView(DaPengQrCodeActivity.this);
                        }
                        // The count rises by one for each successful add, with no refetch.
                        // Example: a badge showing 3 becomes 4.
                        int badgeNumber = qBadgeView.getBadgeNumber();
                        badgeNumber++;
                        qBadgeView.bindTarget(iv_cart_num);
                        qBadgeView.setBadgeNumber(badgeNumber);
                    } else {
                        // On failure the server's "err" text is shown.
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The cart icon opens the cart for the same shop and closes the scanner.
        if (v.getId() == R.id.iv_cart_num) {
            Intent intent = new Intent(this, DaPengFreeCartActivity.class);
            intent.putExtra("shopid", shopid);
            startActivity(intent);
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject json = (JSONObject) msg.obj;
                if (json == null) {
                    showToast("网络异常，请稍后重试");
                } else if ("1".equals(json.getString("sta"))) {
                    showToast(json.getJSONObject("list").getString("spmc") + "\n￥" + json.getJSONObject("list").getString("price"));
                }else {
                    showToast(json.getString("err"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fetches the cart's item count once, in "cart" mode, and shows it on the cart icon. The badge
     * is created, styled and bound only if it does not exist yet. After that, setBadgeNumber
     * overwrites any count already shown.
     */
    private void getDaPengFreeCartNum() {
        Observable.just(ApiConfig.DAPENG_FREE_CART_NUMBER).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String url) {
                JSONObject jsonObject = null;
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("uid", preferenceConfig.getUid());
                    map.put("shopid", shopid);
                    jsonObject = new JSONObject(OkHttpClientManager.post(url, map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        String num = jsonObject.getString("num");
                        if (qBadgeView == null) {
                            qBadgeView = new QBadgeView(DaPengQrCodeActivity.this);
                            // ARGB colour of the badge background.
                            qBadgeView.setBadgeBackgroundColor(0xffa52e28);
                            qBadgeView.setGravityOffset(0, 8, true);
                            qBadgeView.bindTarget(iv_cart_num);
                        }
                        // A non-numeric "num" throws NumberFormatException, which the catch below
                        // prints, and the badge is left unchanged.
                        qBadgeView.setBadgeNumber(Integer.parseInt(num));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
