/*
 * Hosts a zxing CaptureFragment and routes each decoded text by its shape. All digits go to a
 * goods page, and a dash-separated text with the marker goes to a server call that then opens
 * WXPayEntryActivity. Links with checkoutid go straight to WXPayEntryActivity, links with rfid
 * trigger a server lookup of the order's goods, other links open in WebActivity, and anything else
 * is shown as a toast. The query-string helpers lowercase the whole text before splitting it into
 * a key-value map. The rfid path passes the server's goods bean and the raw text on to
 * ScanPayGoodListActivity.
 */
package com.evdevan.makerspace.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.CommonString;
import com.evdevan.makerspace.rxhttp.http.HttpMethods;
import com.evdevan.makerspace.rxhttp.subscribers.ProgressSubscriber;
import com.evdevan.makerspace.rxhttp.subscribers.SubscriberOnNextErrorListener;
import com.evdevan.makerspace.vo.BaseScanGoodBean;
import com.evdevan.makerspace.wxapi.WXPayEntryActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanQrCodeActivity extends BaseActivity {
    /**
     * Holds the live scanner so other screens can reach it; onDestroy clears it only if no newer
     * instance has replaced it.
     */
    public static Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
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
        setBackEnable();
        setMiddleTitle("二维码/条码");

        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                // The order of checks matters: a digits-only code wins first, and a text
                // containing both '-' and the marker is handled before the http checks, even if it
                // is also a link.
                if (result.matches("[0-9]+")) {
                    Intent resultIntent = new Intent(ScanQrCodeActivity.this, GoodInfoActivity.class);
                    resultIntent.putExtra("code", result);
                    startActivity(resultIntent);
                } else if (result.contains("-") &&
                        result.contains("WRCSDDJS")) {
                    // changeAdUid reads parts 1 to 3, so the text needs at least four
                    // dash-separated parts.
                    String[] orderInfo = result.split("-");
                    changeAdUid(orderInfo);
                } else if (result.contains("http")) {
                    if (result.contains("http") && result.contains("?checkoutid=")) {
                        // urlRequest lowercases everything, so a key written as CheckoutId still
                        // matches, but the values come back lowercased too. The raw contains
                        // checks above are case-sensitive.
                        Map<String, String> stringStringMap = urlRequest(result);
                        String orderId = stringStringMap.get("checkoutid");
                        String totalMoney = stringStringMap.get("totalmoney");
                        Intent intent2 = new Intent(ScanQrCodeActivity.this, WXPayEntryActivity.class);
                        // The order id is the checkoutid value prefixed by CommonString.WRCS(),
                        // and the type is "wrcs2.0".
                        intent2.putExtra("orderid",CommonString.WRCS() + orderId);
                        intent2.putExtra("type","wrcs2.0");
                        // A missing or non-numeric totalmoney makes parseFloat throw; the toast is
                        // shown and the payment screen is not opened.
                        try {
                            intent2.putExtra("data",Float.parseFloat(totalMoney));
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("数据异常！");
                            return;
                        }
                        startActivity(intent2);
                    } else if(result.contains("http") && result.contains("&rfid=")){
                       // Parses the same way as urlRequest: a query "shopid=12&rfid=ab" gives
                       // shopid "12" and rfid "ab".
                       Map<String, String> stringStringMap = URLRequest(result);
                        String shopId = stringStringMap.get("shopid");//shopid
                        String rfid = stringStringMap.get("rfid");//rfid
                        //获取订单购物数据
                        goIFureeGoPayDetail(shopId,rfid,result);
                    }else{
                        // Any other link is opened as a page in WebActivity.
                        Intent resultIntent = new Intent(ScanQrCodeActivity.this, WebActivity.class);
                        resultIntent.putExtra("url", result);
                        startActivity(resultIntent);
                    }
                } else {
                    // Text that matches no pattern is just shown to the user.
                    Toast.makeText(ScanQrCodeActivity.this, result, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAnalyzeFailed() {

            }
        });

        // Puts the scanner fragment into fl_zxing_container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commit();

        captureFragment.setCameraInitCallBack(new CaptureFragment.CameraInitCallBack() {
            @Override
            public void callBack(Exception e) {

            }
        });
    }

    /**
     * Asks the server for the goods of the order identified by the user's uid, shopid and rfid,
     * then picks the next screen from the reply.
     */
    private void goIFureeGoPayDetail(String shopid, String rfid, String result) {
        HttpMethods.getInstance().goIFureeGoPayDetail(
                new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
            @Override
            public void onNext(Object t) {
                BaseScanGoodBean baseScanGoodBean = (BaseScanGoodBean)t;
                // A null or empty goods list is treated as already paid, and only a toast is
                // shown.
                if(baseScanGoodBean.getList() == null || baseScanGoodBean.getList().size() == 0){
                    showToast("已支付！");
                }else{
                    // The "lists" and "result" keys match what ScanPayGoodListActivity.initIntent
                    // reads.
                    Map<String, Object> map = getMap();
                    map.put("lists",baseScanGoodBean);
                    map.put("result",result);
                    startIntent(ScanPayGoodListActivity.class,map);
                }
            }

            @Override
            public void onError(Object e) {
                // Errors arrive as Object and are cast to String, so this handler expects a
                // message string.
                String s = (String)e;
                showToast(s);
            }
        },ScanQrCodeActivity.this,true),getUid(),shopid,rfid);

    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {

    }

    /**
     * 解析出url参数中的键值对（键值均转为小写）
     * 如 "index.jsp?Action=del&id=123"，解析出action:del,id:123存入map中
     *
     * @param URL url地址
     * @return 参数键值对
     */
    public static Map<String, String> URLRequest(String URL) {
        // Empty segments, such as those from "&&", split to [""] and are skipped. A segment like
        // "a=b=c" keeps only "b", and a repeated key overwrites the earlier value.
        Map<String, String> mapRequest = new HashMap<String, String>();

        String strUrlParam = truncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (!arrSplitEqual[0].equals("")) {
                    //只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * 去掉url中的路径，留下请求参数部分
     *
     * @param strURL url地址
     * @return url请求参数部分
     */
    private static String truncateUrlPage(String strURL) {
        String strAllParam = null;
        String[] arrSplit = null;

        // This lowercasing is why every key and value the two parsers return is lowercase. Only
        // the text between the first and second '?' is kept, and null is returned when there is no
        // '?' or nothing after it; "abc?" gives null, while "?a=1" gives "a=1".
        strURL = strURL.trim().toLowerCase();

        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1 && arrSplit.length > 1) {
            if (arrSplit[1] != null) {
                strAllParam = arrSplit[1];
            }
        }
        return strAllParam;
    }

    public static Map<String, String> urlRequest(String URL) {
        // Parses step for step like URLRequest; the checkoutid branch uses this one.
        Map<String, String> mapRequest = new HashMap<String, String>();

        String strUrlParam = truncateUrlPage(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        //每个键值为一组
        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = strSplit.split("[=]");

            //解析出键值
            if (arrSplitEqual.length > 1) {
                //正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (!arrSplitEqual[0].equals("")) {
                    //只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Sends the uid with parts 1 and 2 of the scanned text, then opens payment only if the server
     * accepts.
     */
    private void changeAdUid(final String[] orderInfo) {
        HttpMethods.getInstance().changeAdUid(
                new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
                    @Override
                    public void onNext(Object t) {
                        try {
                            // When sta is "1", WXPayEntryActivity gets CommonString.DPWRCSJS()
                            // plus part 2 as the order id, type "dpmarket" and part 3 parsed as
                            // the amount, and the scanner closes. JSON or number errors fall to
                            // the catch and show a toast.
                            JSONObject jsonObject = new JSONObject(t.toString());
                            if ("1".equals(jsonObject.getString("sta"))) {
                                Intent intent2 = new Intent(ScanQrCodeActivity.this, WXPayEntryActivity.class);
                                intent2.putExtra("orderid",CommonString.DPWRCSJS() + orderInfo[2]);
                                intent2.putExtra("type","dpmarket");
                                intent2.putExtra("data",Float.parseFloat(orderInfo[3]));
                                startActivity(intent2);
                                finish();
                            } else {
                                showToast(jsonObject.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("数据异常！");
                        }
                    }

                    @Override
                    public void onError(Object e) {
                        // The error object is shown through String.valueOf, so a null error still
                        // produces a toast.
                        showToast(String.valueOf(e));
                    }
                },ScanQrCodeActivity.this,true),getUid(),orderInfo[1], orderInfo[2]);

    }

}
