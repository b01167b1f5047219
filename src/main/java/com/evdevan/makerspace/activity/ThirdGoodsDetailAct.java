/*
 * Shows the detail page for one goods item, whose id arrives as the "orderid" extra, and lets the
 * user add it to the cart, collect or uncollect it, share it, call the shop, open its reviews or
 * jump to the shop page. initView binds the views and registers a receiver for "cartchange"
 * broadcasts; initData starts a location lookup, records a browsing-history entry and then
 * requests the detail. Most fields (list, detailVo, tel1, wstorecategory, shareText, isCollection)
 * stay at their defaults until goodDetail's success callback fills them, so several click branches
 * check for null or empty first. Every request except goodDetail is an RxJava chain that posts a
 * form on the io scheduler, hands the parsed JSON back to the main thread, and treats "sta" equal
 * to "1" as success. The activity also writes shop data into ThirdShopMainActivity's static fields
 * and calls that activity's static instance when one exists.
 */
package com.evdevan.makerspace.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.AssessmentGoodBean;
import com.evdevan.makerspace.market.vo.GoodsDetailVo;
import com.evdevan.makerspace.market.vo.UrlVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.rxhttp.http.HttpMethods;
import com.evdevan.makerspace.rxhttp.subscribers.ProgressSubscriber;
import com.evdevan.makerspace.rxhttp.subscribers.SubscriberOnNextErrorListener;
import com.evdevan.makerspace.util.T;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ThirdGoodsDetailAct extends BaseActivity {
    private LinearLayout ll_phone;
    private ImageView iv_shop, iv_message, iv_cart, iv_share, iv_collect;
    private TextView tv_vip_price;
    private TextView tv_evaluate;
    /**
     * Goods record taken from the detail response; it is null until goodDetail succeeds, and the
     * cart, collect and cart-count requests read the business uid from it.
     */
    private GoodsDetailVo.ListBean list;
    private GoodsDetailVo detailVo;
    /**
     * Goods id from the "orderid" extra, sent as the id for the history, cart, uncollect and
     * detail requests; it stays null when the extra is absent.
     */
    private String orderId;
    private Banner ssv_groupDetail;
    /**
     * Shop phone number from the detail response; the phone row dials only when this is non-empty.
     */
    private String tel1;
    /**
     * Filled asynchronously by the location callback in initData, so it holds 0.0 until that
     * callback runs.
     */
    private double longitude;
    private double latitude;
    private TextView tv_group_title, tv_money, tv_name_groupDetail, tv_detail_groupDetail, tv_buy_groupDetail;
    private QBadgeView qBadgeView;
    /**
     * "0" means not collected and "1" means collected; any other value leaves the icon unchanged
     * and makes the collect click do nothing.
     */
    private String isCollection = "0";
    /**
     * Share text built in goodDetail as abbreviation, "-", spmc, "￥", price; for example "ShopA",
     * "Tea" and "9.9" give "ShopA-Tea￥9.9".
     */
    private String shareText;
    private String wstorecategory;
    /**
     * Any non-null "fromhome" extra makes the cart icon open the shop page; when it is null, the
     * icon switches a tab on the existing shop activity instead.
     */
    private String fromhome;
    private TextView tv_activity;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, or findViewById returns null.
        setContentView(R.layout.market_activity_good_detail);
    }

    @Override
    protected void initView() {
        setBackEnable();
        fromhome = getIntent().getStringExtra("fromhome");
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        tv_vip_price = (TextView) findViewById(R.id.tv_vip_price);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
        tv_activity = (TextView) findViewById(R.id.tv_activity);
        ssv_groupDetail = (Banner) findViewById(R.id.ssv_groupDetail);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_cart = (ImageView) findViewById(R.id.iv_cart);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        // The share icon is shown at once, while the collect icon only becomes visible after the
        // detail loads.
        iv_share.setVisibility(View.VISIBLE);
        ssv_groupDetail.setImageLoader(new GlideImageLoader());
        tv_group_title = (TextView) findViewById(R.id.tv_group_title);

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_name_groupDetail = (TextView) findViewById(R.id.tv_name_groupDetail);
        tv_detail_groupDetail = (TextView) findViewById(R.id.tv_detail_groupDetail);
        tv_buy_groupDetail = (TextView) findViewById(R.id.tv_buy_groupDetail);
        // Registered here and unregistered in onDestroy, so badge updates arrive only while this
        // screen exists.
        IntentFilter intentFilter = new IntentFilter("cartchange");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Reads the cart count from the broadcast's "num" extra; a missing extra yields 0, which is
     * passed to the badge as is.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int num = intent.getIntExtra("num", 0);
            setCartNumber(num);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Creates the badge on the first call, bound to the cart icon, and only updates the number on
     * later calls; both the broadcast and getCartNum go through here.
     */
    private void setCartNumber(int num) {
        if (qBadgeView == null) {
            qBadgeView = new QBadgeView(this);
            qBadgeView.setBadgeBackgroundColor(0xffa52e28);
            qBadgeView.bindTarget(iv_cart);
            qBadgeView.setBadgeTextSize(10, true);
            qBadgeView.setGravityOffset(0, 7, true);
        }
        qBadgeView.setBadgeNumber(num);
    }

    @Override
    protected void initData() {
        // The callback runs later, so the coordinates are not ready when the requests below are
        // sent.
        getLocation(new OnLocaltionCallBackLisener() {
            @Override
            public void onLocation(BDLocation bdLocation) {
                latitude = bdLocation.getLatitude();
                longitude = bdLocation.getLongitude();
            }
        });
        if (getIntent().hasExtra("orderid")) {
            orderId = getIntent().getStringExtra("orderid");
        }
        // addHistory reads ThirdShopMainActivity.businessUid, which this screen updates only once
        // its detail response arrives, so goodDetail calls it from there.
        goodDetail();
    }

    @Override
    protected void initLisener() {
        ll_phone.setOnClickListener(this);
        iv_collect.setOnClickListener(this);
        tv_buy_groupDetail.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_evaluate.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        iv_cart.setOnClickListener(this);
        iv_shop.setOnClickListener(this);
        // A banner tap opens the picture viewer with every loaded image URL under "pic" and the
        // tapped index under "currentId".
        ssv_groupDetail.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(ThirdGoodsDetailAct.this, PicViewerActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> uploadPicList=(ArrayList<String>)ssv_groupDetail.getImageUrls();
                bundle.putSerializable("pic", uploadPicList);
                intent.putExtra("currentId", position);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In both branches this screen finishes afterwards; the home path also marks the shop
            // page with "fromdetail" and passes the category loaded with the detail, so it does
            // nothing until the detail has loaded.
            case R.id.iv_cart:
                if (fromhome != null) {
                    if (list == null)
                        break;
                    Intent intent2 = new Intent(this, ThirdShopMainActivity.class);
                    intent2.putExtra("microshopid", list.getBusiness_uid());
                    intent2.putExtra("place", list.getPlace());
                    intent2.putExtra("shopName", list.getAbbreviation());
                    intent2.putExtra("wstoreinfo", list.getWstoreinfo());
                    intent2.putExtra("fromdetail", "detail");
                    intent2.putExtra("wstorecategory", wstorecategory);
                    startActivity(intent2);
                } else {
                    if (ThirdShopMainActivity.activity != null) {
                        ThirdShopMainActivity.activity.changeTab();
                    }
                }
                finish();

                break;
            case R.id.iv_collect:
                // Collecting sends the detail's own id, whereas cancleCollect sends orderId.
                if (isCollection.equals("0")) {
                    if (detailVo != null)
                        collection(detailVo.getList().getId());
                } else if (isCollection.equals("1")) {
                    cancleCollect();
                }
                break;
            case R.id.iv_share:
                // The link is the graphic URL plus "&cs=3&shopid=" and the business uid; for
                // example "g?id=7" with uid "12" becomes "g?id=7&cs=3&shopid=12", shared with the
                // app name as title, shareText and the sptp image string.
                if (detailVo != null)
                    new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ).withMedia(shareUrl(detailVo.getList().getGraphic() + "&cs=3&shopid=" + list.getBusiness_uid(), getString(R.string.app_name), shareText, detailVo.getList().getSptp())).open();
                break;
            // Unlike the cart path, this opens the shop page without the "fromdetail" marker, and
            // only once the detail has loaded.
            case R.id.iv_shop:
                if (list != null) {
                    Intent intent = new Intent(this, ThirdShopMainActivity.class);
                    intent.putExtra("microshopid", list.getBusiness_uid());
                    intent.putExtra("place", list.getPlace());
                    intent.putExtra("shopName", list.getAbbreviation());
                    intent.putExtra("wstoreinfo", list.getWstoreinfo());
                    intent.putExtra("wstorecategory", wstorecategory);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.ll_phone:
                if (!TextUtils.isEmpty(tel1))
                    alertMoileDialog(tel1);
                break;
            case R.id.tv_buy_groupDetail:
                // Before the detail loads the add is sent unchecked; afterwards the stock string
                // must parse to an integer above zero, so "0" shows the out-of-stock toast
                // instead.
                if (detailVo == null || Integer.parseInt(detailVo.getList().getStock()) > 0)
                    addCart();
                else
                    showToast("库存不足！");
                break;
            case R.id.tv_evaluate:
                if (detailVo != null) {
                    // An empty review list only shows a toast; otherwise the review list screen
                    // receives the detail id under "orderid".
                    if (detailVo.getList().getPjcontent().size() == 0) {
                        showToast("暂无评价");
                    } else {
                        Intent intent1 = new Intent(this, ThirdEvaluateGoodListActivity.class);
                        intent1.putExtra("orderid", detailVo.getList().getId());
                        startActivity(intent1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation first; the positive button starts ACTION_DIAL with a "tel:" URI, for
     * example "tel:12345", which opens the dialer with the number filled in rather than placing
     * the call.
     */
    private void alertMoileDialog(final String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            T.showShort(App.context, "拨打电话为空！");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("拨打电话")
                .setMessage("是否拨打商家电话？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + mobile);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Adds one unit of this goods item to the cart for the current user. On success, the cart is
     * refreshed through the shop activity if one exists; otherwise the badge is updated through
     * getCartNum. A non-"1" status gives no message.
     */
    private void addCart() {
        Observable.just(ApiConfig.URL_THIRD_ADDTOCAR)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String baseUrl) {
                        JSONObject json = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("num", "1");
                            params.put("retailid", orderId);
                            params.put("business_uid", list.getBusiness_uid());
                            // Any network or parse failure is caught here, so the subscriber
                            // receives a null JSON object rather than an error.
                            json = new JSONObject(OkHttpClientManager.post(baseUrl, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            // The dialog is dismissed here as well as in onCompleted and onError,
                            // so it closes whichever path the chain ends on.
                            dismissDialog();
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                if (ThirdShopMainActivity.activity != null) {
                                    ThirdShopMainActivity.activity.getCartList();
                                } else {
                                    getCartNum();
                                }
                                showToast("成功添加到购物车");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Records a browsing-history entry; the response is ignored, and failures only print a stack
     * trace.
     */
    private void addHistory() {
        Observable.just(ApiConfig.URL_THIRD_ADDHISTORY)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String baseUrl) {
                        JSONObject json = null;
                        try {
                            Map<String, String> collectParams = new HashMap<>();
                            collectParams.put("business_uid", ThirdShopMainActivity.businessUid);
                            collectParams.put("retailid", orderId);
                            collectParams.put("uid", preferenceConfig.getUid());
                            json = new JSONObject(OkHttpClientManager.post(baseUrl, collectParams));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
                    public void onNext(JSONObject jsonObject) {
                    }
                });
    }
    /**
     * Fetches the shop cart count and shows it on the badge; it reads the business uid from list,
     * so it is called from goodDetail after list is set and again after a cart add.
     */
    private void getCartNum() {
        Observable.just(ApiConfig.THIRD_GET_CART_NUM)
                .compose(this.<String>bindToLifecycle())   //绑定生命周期
                .observeOn(Schedulers.io())               //子线程执行网络请求
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String baseUrl) {
                        JSONObject json = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("business_uid", list.getBusiness_uid());
                            json = new JSONObject(OkHttpClientManager.post(baseUrl, map));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())   //回到主线程处理请求结果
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
                                // The "num" string is parsed to an int; a non-numeric value throws
                                // and is caught below, leaving the badge unchanged.
                                setCartNumber(Integer.parseInt(json.getString("num")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Collects the goods item with the given id; success switches the icon and sets isCollection
     * to "1", and any other outcome, including a null response, shows the failure toast.
     */
    private void collection(final String id) {
        Observable.just(ApiConfig.URL_THIRD_COLLECT)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String baseUrl) {
                        JSONObject json = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("retailid", id);
                            params.put("business_uid", list.getBusiness_uid());
                            json = new JSONObject(OkHttpClientManager.post(baseUrl, params));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                iv_collect.setImageResource(R.mipmap.collect);
                                isCollection = "1";
                                showToast("收藏成功");
                            } else {
                                showToast("收藏失败!");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Removes the collection using orderId and the uid, without a business uid; only success
     * changes the flag and icon, and a failure is silent.
     */
    private void cancleCollect() {
        Observable.just(ApiConfig.THIRD_CANCEL_COLLECTION)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String baseUrl) {
                        JSONObject json = null;
                        try {
                            HashMap<String, String> collectParams = new HashMap<>();
                            collectParams.put("uid", preferenceConfig.getUid());
                            collectParams.put("retailid", orderId);
                            json = new JSONObject(OkHttpClientManager.post(baseUrl, collectParams));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return json;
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                isCollection = "0";
                                iv_collect.setImageResource(R.mipmap.uncollect);
                                showToast("取消收藏成功");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads the goods detail for getUid() and orderId through HttpMethods, with a
     * ProgressSubscriber built with this activity and true; the response object's string form is
     * parsed as JSON and then mapped by Gson into GoodsDetailVo.
     */
    private void goodDetail() {
        HttpMethods.getInstance().goodDetail(new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
            @Override
            public void onNext(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                        detailVo = new Gson().fromJson(jsonObject.toString(), GoodsDetailVo.class);
                        list = detailVo.getList();
                        wstorecategory = list.getWstorecategory();
                        tv_name_groupDetail.setText(list.getStore());
                        // Stores this shop's place, name and uid in ThirdShopMainActivity's static
                        // fields, where later addHistory calls read the uid.
                        ThirdShopMainActivity.place = list.getPlace();
                        ThirdShopMainActivity.shopName = list.getAbbreviation();
                        ThirdShopMainActivity.businessUid = list.getBusiness_uid();
                        addHistory();
                        // The VIP price string is parsed as a float and shown with two decimals;
                        // for example "12.5" becomes "￥12.50".
                        tv_vip_price.setText(String.format("￥%s", String.format("%.2f", Float.parseFloat(list.getVipprice()))));
                        tel1 = list.getTel1();//货物详情中的电话
                        if (!TextUtils.isEmpty(list.getActivity())) {
                            tv_activity.setVisibility(View.VISIBLE);
                            tv_activity.setText(list.getActivity());
                        }
                        tv_detail_groupDetail.setText(list.getSpms());
                        // This overwrites the store name set a few lines above, so the view ends
                        // up showing the abbreviation.
                        tv_name_groupDetail.setText(list.getAbbreviation());
                        setMiddleTitle(list.getAbbreviation());
                        // Called only after list is assigned, because the cart-count request reads
                        // the business uid from it.
                        getCartNum();
                        String img = list.getSptp();
                        //判断当前商品是否被收藏
                        isCollection = list.getIfcollection();
                        iv_collect.setVisibility(View.VISIBLE);
                        if (isCollection.equals("0")) {
                            iv_collect.setImageResource(R.mipmap.uncollect);
                        } else if (isCollection.equals("1")) {
                            iv_collect.setImageResource(R.mipmap.collect);
                        }
                        shareText = list.getAbbreviation() + "-" + list.getSpmc() + "￥" + list.getPrice();
                        String[] strPicList = img.split(",");
                        List<UrlVo> picLists = new ArrayList<>();
                        for (String strTpList : strPicList) {
                            UrlVo picList = new UrlVo();
                            picList.setContent(strTpList);
                            picLists.add(picList);
                        }
                        List<String> urlsLists = new ArrayList<>();
                        for (int i = 0; i < picLists.size(); i++) {
                            urlsLists.add("http://" + picLists.get(i).getContent());
                        }
                        // Images must be set before start() so the banner begins with this list.
                        ssv_groupDetail.setImages(urlsLists);
                        ssv_groupDetail.start();
                        tv_group_title.setText(list.getSpmc());
                        tv_money.setText(list.getSpms());
                        // This replaces the text set on the line above, so the view shows the
                        // price with a "￥" prefix.
                        tv_money.setText(String.format("￥%s", list.getPrice()));
                        List<AssessmentGoodBean> assList = list.getPjcontent();
                        // The label only reflects whether reviews exist; the click handler makes
                        // the same check again before opening the list.
                        if (assList.size() != 0) {
                            tv_evaluate.setText("查看全部评论");
                        } else {
                            tv_evaluate.setText("暂无评价");
                        }
                    } else {
                        // A non-success status shows the server's "err" message.
                        showToast(jsonObject.getString("err"));
                    }
                } catch (Exception e) {
                    // Any parse failure stops filling the screen at that point, leaving earlier
                    // views set and later ones at their defaults.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object code) {
                // Request errors are shown as the text of the code passed back by the subscriber.
                showToast(code.toString());
            }
        }, this, true), getUid(), orderId);
    }

}
