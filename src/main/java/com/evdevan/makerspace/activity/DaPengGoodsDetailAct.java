/*
 * Shows one product from a shop and lets the user buy, collect, share or review it. On opening, it
 * logs the view with the server and loads the product detail, and the detail load then fetches the
 * shop's cart count. Each server call posts a form from an io thread, parses the reply as JSON,
 * and handles it on the main thread only when "sta" is "1". Besides its own fields, the activity
 * reads and writes the static shop fields of DapengMarketActivity. It keeps its cart badge in step
 * with other screens through the "cartchange" broadcast.
 */
package com.evdevan.makerspace.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.market.vo.AssessmentGoodBean;
import com.evdevan.makerspace.market.vo.GoodsDetailVo;
import com.evdevan.makerspace.market.vo.SchoolCarListVo;
import com.evdevan.makerspace.market.vo.UrlVo;
import com.evdevan.makerspace.net.OkHttpClientManager;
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

public class DaPengGoodsDetailAct extends BaseActivity {
    /**
     * Product id taken from the "orderid" extra; it stays null when the extra is absent. It is
     * sent as retailid by the history, detail, add-to-cart and cancel-collection requests.
     */
    private String orderId;

    private TextView tv_group_title;
    private TextView tv_money;
    private TextView tv_name_groupDetail;
    private TextView tv_buy_groupDetail;
    private TextView tv_detail_groupDetail;
    private Banner ssv_groupDetail;
    private LinearLayout ll_phone;
    private ImageView iv_message;
    private ImageView iv_share;
    private ImageView iv_collect;
    private ImageView iv_cart;


    /**
     * Collection state as the server reports it, "0" or "1". The collect icon's click branches on
     * it, and any other value makes that click do nothing.
     */
    private String isCollection = "0";
    /**
     * Stays null until goodDetail gets a successful reply, so handlers that read it check for null
     * first.
     */
    private GoodsDetailVo detailVo;
    private String shareText;
    /**
     * Cart badge bound to iv_cart, created on first use by setCartNumber or getCartList. Whichever
     * runs first decides its gravity offset, because later calls reuse the same instance.
     */
    private QBadgeView qBadgeView;
    private ImageView iv_shop;
    /**
     * Only whether this extra is null matters; it decides whether the cart icon opens the market
     * screen before this activity finishes.
     */
    private String fromhome;
    /**
     * Same object as detailVo.getList(), set alongside it when the detail loads.
     */
    private GoodsDetailVo.ListBean list;
    /**
     * Read from the "shopid" extra. The shop button puts it in an intent, but the later put of
     * list.getShopid() under the same key replaces it.
     */
    private String shopId;
    /**
     * Shop phone number from the detail reply; the phone row does nothing while it is empty.
     */
    private String tel1;
    /**
     * Bound to the view with id tv_vip_price; it shows the struck-through original price.
     */
    private TextView tv_original_price;
    private TextView tv_evaluate;
    private TextView tv_activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_activity_good_detail);
    }

    @Override
    protected void initView() {
        setMiddleTitle("商品详情");
        setBackEnable();
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        // A null "fromhome" means the cart icon only closes this screen.
        fromhome = getIntent().getStringExtra("fromhome");
        shopId = getIntent().getStringExtra("shopid");
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        tv_original_price = (TextView) findViewById(R.id.tv_vip_price);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
        tv_activity = (TextView) findViewById(R.id.tv_activity);
        ssv_groupDetail = (Banner) findViewById(R.id.ssv_groupDetail);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_cart = (ImageView) findViewById(R.id.iv_cart);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        // Shown here because the share click needs this icon to be visible.
        iv_share.setVisibility(View.VISIBLE);
        // Banner images are loaded through Glide once goodDetail supplies the URL list.
        ssv_groupDetail.setImageLoader(new GlideImageLoader());
        tv_group_title = (TextView) findViewById(R.id.tv_group_title);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_name_groupDetail = (TextView) findViewById(R.id.tv_name_groupDetail);
        tv_detail_groupDetail = (TextView) findViewById(R.id.tv_detail_groupDetail);
        tv_buy_groupDetail = (TextView) findViewById(R.id.tv_buy_groupDetail);
        // Registered for as long as this activity lives and paired with the unregister in
        // onDestroy. getCartList sends the same "cartchange" action, so this activity also
        // receives its own broadcasts.
        IntentFilter intentFilter = new IntentFilter("cartchange");
        registerReceiver(broadcastReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the receiver would leak, because registration stays in effect after the
        // activity is destroyed.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Receives the cart total that any screen broadcasts under "cartchange"; a missing "num" extra
     * counts as 0 and clears the badge count.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int num = intent.getIntExtra("num", 0);
            setCartNumber(num);
        }

    };

    /**
     * Creates the badge on first call with its colour, text size and an offset of (0, 7). Later
     * calls only update the number.
     */
    private void setCartNumber(int number) {
        if (qBadgeView == null) {
            qBadgeView = new QBadgeView(this);
            qBadgeView.setBadgeBackgroundColor(0xffA52E28);
            qBadgeView.bindTarget(iv_cart);
            qBadgeView.setBadgeTextSize(10, true);
            qBadgeView.setGravityOffset(0, 7, true);
        }
        qBadgeView.setBadgeNumber(number);

    }

    @Override
    protected void initData() {
        // When the extra is absent, orderId stays null and null is sent as retailid in the
        // requests that follow.
        if (getIntent().hasExtra("orderid")) {
            orderId = getIntent().getStringExtra("orderid");
        }
        // Both requests start at once and do not wait on each other. The history reply is ignored,
        // and only the detail reply updates the screen.
        addHistory();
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
        // Tapping a banner image opens the full-screen viewer on the same image. It passes every
        // banner URL under "pic" and the tapped index under "currentId".
        ssv_groupDetail.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(DaPengGoodsDetailAct.this, PicViewerActivity.class);
                Bundle bundle = new Bundle();
                // The cast assumes the banner returns an ArrayList, because putSerializable needs
                // a Serializable list.
                ArrayList<String> imageUrls = (ArrayList<String>) ssv_groupDetail.getImageUrls();
                bundle.putSerializable("pic", imageUrls);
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
            case R.id.ll_phone:
                // A missing or empty number skips the dialog.
                if (!TextUtils.isEmpty(tel1)) {
                    alertMoileDialog(tel1);
                }
                break;
            case R.id.iv_collect:
                // Collecting sends the id from the loaded detail and is skipped until detailVo
                // exists. Cancelling needs no loaded detail because it sends orderId.
                if (isCollection.equals("0")) {
                    //收藏
                    if (detailVo != null)
                        collection(detailVo.getList().getId());
                } else if (isCollection.equals("1")) {
                    //取消收藏
                    cancleCollect();
                }
                break;
            case R.id.iv_shop:
                // Waits for the detail load, because the intent is filled from list. The shop id
                // sent is list.getShopid(), since the second put under "shopid" replaces the
                // first.
                if (list != null) {
                    Intent intent1 = new Intent(DaPengGoodsDetailAct.this, DapengMarketActivity.class);
                    intent1.putExtra("shopid", shopId);
                    intent1.putExtra("shopid", list.getShopid());
                    intent1.putExtra("place", list.getPlace());
                    intent1.putExtra("shopname", list.getAbbreviation());
                    startActivity(intent1);
                }
                break;
            case R.id.iv_cart:
                // This activity always finishes. When it was opened with "fromhome" and the detail
                // has loaded, it first opens the market screen with "fromdetail" set so that screen
                // knows where it was opened from.
                if (fromhome != null && list != null) {
                    Intent intent1 = new Intent(DaPengGoodsDetailAct.this, DapengMarketActivity.class);
                    intent1.putExtra("shopid", list.getShopid());
                    intent1.putExtra("place", list.getPlace());
                    intent1.putExtra("shopname", list.getAbbreviation());
                    intent1.putExtra("fromdetail", "detail");
                    startActivity(intent1);
                }
                finish();
                break;
            case R.id.iv_share:
                // The shared page is the product's graphic link with "&cs=2&shopid=" and the shop
                // id appended. It offers WeChat, WeChat Moments and QQ as targets, with the app
                // name as title, shareText as text and the product images field as media.
                if (detailVo != null)
                    new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                            .withMedia(shareUrl(detailVo.getList().getGraphic() + "&cs=2&shopid=" + list.getShopid(),
                                    getString(R.string.app_name), shareText, detailVo.getList().getSptp()))
                            .open();
                break;
            case R.id.tv_buy_groupDetail:
                // Stock arrives as a string and is parsed here; zero or less shows a toast instead
                // of adding. If the detail has not loaded, no stock check is made and the add
                // request is sent anyway.
                if (detailVo != null && Integer.parseInt(detailVo.getList().getStock()) <= 0) {
                    showToast("库存不足！");
                } else
                    addCart();
                break;
            case R.id.tv_evaluate:
                if (detailVo != null) {
                    // The review list opens only when the detail has at least one review. It is
                    // passed the goods id and the shop's id, place and name.
                    if (detailVo.getList().getPjcontent().size() == 0) {
                        showToast("暂无评价");
                    } else {
                        Intent intent1 = new Intent(DaPengGoodsDetailAct.this, DaPengEvaluateGoodListActivity.class);
                        intent1.putExtra("orderid", list.getId());
                        intent1.putExtra("shopid", list.getShopid());
                        intent1.putExtra("place", list.getPlace());
                        intent1.putExtra("shopname", list.getAbbreviation());
                        startActivity(intent1);
                    }
                }
                break;
        }

    }

    /**
     * Asks for confirmation before opening the dialer. An empty number shows a toast and returns
     * without a dialog.
     */
    private void alertMoileDialog(final String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            T.showShort(App.context, "拨打电话为空！");
            return;
        }
        new AlertDialog.Builder(DaPengGoodsDetailAct.this).setTitle("拨打电话")
                .setMessage("是否拨打商家电话？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only fills in the number in the dialer, so the user still
                        // places the call and no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + mobile);
                        intent.setData(data);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Adds one unit of this product to the cart of the shop now held in
     * DapengMarketActivity.shopId. goodDetail replaces that id with the product's own shop id once
     * the detail loads.
     */
    private void addCart() {
        Observable.just(ApiConfig.DAPENG_URL_SCHOOL_ADDTOCAR).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                // doOnSubscribe runs on the subscribing thread, the main thread here, so the
                // loading dialog is shown before the request moves to the io thread.
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                // Any network or parse failure is caught and leaves this null. The null then
                // reaches onNext rather than onError, so the result handlers check for null.
                JSONObject jsonObject = null;
                try {

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("uid", preferenceConfig.getUid());
                    hashMap.put("num", "1");
                    hashMap.put("retailid", orderId);
                    hashMap.put("shopid", DapengMarketActivity.shopId);
                    String flaglist = OkHttpClientManager.post(s, hashMap);
                    jsonObject = new JSONObject(flaglist);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                // The dialog is dismissed here as well as in onCompleted, so it closes as soon as
                // the reply arrives.
                try {
                    dismissDialog();
                    if (json != null && "1".equals(json.getString("sta"))) {
                        //购物车列表
                        if (DapengMarketActivity.activity != null)
                            DapengMarketActivity.activity.getCartList();
                        else
                            getCartList();
                        DaPengGoodsDetailAct.this.showToast("成功添加到购物车");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the cart for the loaded product's shop, so it reads list and relies on the detail
     * having loaded. It totals the quantities, sets the local badge and broadcasts the total under
     * "cartchange".
     */
    public void getCartList() {
        Observable.just(ApiConfig.URL_DAPENG_CAR_LIST).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {

                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("uid", preferenceConfig.getUid());
                            hashMap.put("shopid", list.getShopid());
                            String flaglist = OkHttpClientManager.post(s, hashMap);
                            jsonObject = new JSONObject(flaglist);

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
                    public void onNext(JSONObject json) {
                        try {
                            if (json != null && "1".equals(json.getString("sta"))) {
                                SchoolCarListVo carListVo = new Gson().fromJson(json.toString(), SchoolCarListVo.class);
                                ArrayList<SchoolCarListVo.GoodsBean> goods = carListVo.getGoods();
                                // Quantities arrive as strings and are added up, so two lines with
                                // num "2" and "3" give a badge of 5.
                                int number = 0;
                                for (int i = 0; i < goods.size(); i++) {
                                    SchoolCarListVo.GoodsBean goodsBean = goods.get(i);
                                    number += Integer.parseInt(goodsBean.getNum());
                                }
                                // A badge created here gets an offset of (17, 0) and keeps it,
                                // unlike the one created in setCartNumber.
                                if (qBadgeView == null) {
                                    qBadgeView = new QBadgeView(DaPengGoodsDetailAct.this);
                                    qBadgeView.setBadgeBackgroundColor(0xffA52E28);
                                    qBadgeView.setBadgeTextSize(10, true);
                                    qBadgeView.setGravityOffset(17, 0, true);
                                    qBadgeView.bindTarget(iv_cart);
                                }
                                qBadgeView.setBadgeNumber(number);
                                // Other listening screens, and this activity's own receiver, pick
                                // up the new total from this broadcast.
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

    /**
     * 浏览历史
     */
    private void addHistory() {
        // Posts orderId and the user id so the server records the view. Every outcome, including
        // failure, is ignored.
        Observable.just(ApiConfig.DAPENG_URL_SCHOOL_ADDHISTORY).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("retailid", orderId);
                            params.put("uid", preferenceConfig.getUid());
                            String post = OkHttpClientManager.post(s, params);
                            jsonObject = new JSONObject(post);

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
                    public void onNext(JSONObject json) {
                    }
                });
    }


    /**
     * Posts the given product id with DapengMarketActivity.shopId. On "sta" "1" it shows the
     * collected icon and sets isCollection to "1". Any other reply, including a failed request,
     * shows the failure toast.
     */
    private void collection(final String id) {
        Observable.just(ApiConfig.DAPENG_URL_SCHOOL_COLLECT).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {

                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("uid", preferenceConfig.getUid());
                            hashMap.put("retailid", id);
                            hashMap.put("shopid", DapengMarketActivity.shopId);
                            String flaglist = OkHttpClientManager.post(s, hashMap);
                            jsonObject = new JSONObject(flaglist);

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
                    public void onNext(JSONObject json) {
                        try {
                            if (json != null && "1".equals(json.getString("sta"))) {
                                iv_collect.setImageResource(R.mipmap.collect);
                                isCollection = "1";
                                //收藏成功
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
     * Mirrors collection but sends orderId as retailid. On success it resets the state to "0" and
     * shows the uncollected icon, and a failure changes nothing and shows no message.
     */
    private void cancleCollect() {
        Observable.just(ApiConfig.DAPENG_CANCEL_COLLECTION).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {

                            HashMap<String, String> collectParams = new HashMap<>();
                            collectParams.put("uid", preferenceConfig.getUid());
                            collectParams.put("retailid", orderId);
                            collectParams.put("shopid", DapengMarketActivity.shopId);
                            String flaglist = OkHttpClientManager.post(s, collectParams);
                            jsonObject = new JSONObject(flaglist);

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
                    public void onNext(JSONObject json) {
                        try {
                            if (json != null && "1".equals(json.getString("sta"))) {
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
     * Loads the product, fills every view and sets up the banner. It also copies the product's
     * shop place, name and id into DapengMarketActivity's static fields, which later requests
     * read.
     */
    private void goodDetail() {
        Observable.just(ApiConfig.DAPENG_URL_SCHOOL_GOODS_DETAIL).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
            @Override
            public JSONObject call(String s) {
                JSONObject jsonObject = null;
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("retailid", orderId);
                    // This request sends whatever shop id the static field holds before the reply
                    // replaces it.
                    params.put("shopid", DapengMarketActivity.shopId);
                    params.put("uid", preferenceConfig.getUid());
                    String post = OkHttpClientManager.post(s, params);
                    jsonObject = new JSONObject(post);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                dismissDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    dismissDialog();
                    if (json != null && "1".equals(json.getString("sta"))) {
                        detailVo = new Gson().fromJson(json.toString(), GoodsDetailVo.class);
                        list = detailVo.getList();
                        // The store name set here is later replaced by the shop abbreviation on
                        // the same view.
                        tv_name_groupDetail.setText(list.getStore());
                        DapengMarketActivity.place = list.getPlace();
                        DapengMarketActivity.shopName = list.getAbbreviation();
                        // This is set before getCartNum is called below, so the cart count is
                        // fetched for this product's shop.
                        DapengMarketActivity.shopId = list.getShopid();
                        tel1 = list.getTel1();

                        //原价
                        tv_original_price.setText("￥" + list.getOriginalprice());
                        // STRIKE_THRU_TEXT_FLAG draws the original price crossed out, next to the
                        // current price.
                        tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        getCartNum();
                        if (!TextUtils.isEmpty(list.getActivity())) {
                            tv_activity.setVisibility(View.VISIBLE);
                            tv_activity.setText(list.getActivity());
                        }

                        tv_detail_groupDetail.setText(list.getSpms());
                        tv_name_groupDetail.setText(list.getAbbreviation());

                        setMiddleTitle(list.getAbbreviation());

                        String img = list.getSptp();
                        isCollection = list.getIfcollection();
                        iv_collect.setVisibility(View.VISIBLE);
                        // Only "0" and "1" change the icon, and any other value leaves the icon
                        // the layout set.
                        if (isCollection.equals("0")) {
                            iv_collect.setImageResource(R.mipmap.uncollect);
                        } else if (isCollection.equals("1")) {
                            iv_collect.setImageResource(R.mipmap.collect);
                        }
                        // For abbreviation "A", name "B" and price "9.9" the share text is
                        // "A-B￥9.9".
                        shareText = list.getAbbreviation()+"-"+list.getSpmc()+"￥"+list.getPrice();
                        String[] imgCount = img.split(",");

                        //获取图片list
                        ArrayList<UrlVo> imgList = new ArrayList<UrlVo>();
                        for (String aImgCount : imgCount) {
                            UrlVo urlVo = new UrlVo();
                            urlVo.setContent(aImgCount);
                            imgList.add(urlVo);
                        }

                        List<String> urlsLists = new ArrayList<>();
                        for (int i = 0; i < imgList.size(); i++) {
                            String url = imgList.get(i).getContent();
                            urlsLists.add("http://" + url);
                        }
                        ssv_groupDetail.setImages(urlsLists);
                        ssv_groupDetail.start();


                        tv_group_title.setText(list.getSpmc());
                        tv_money.setText(list.getSpms());
                        // Only the price stays on tv_money, because this call replaces the
                        // description set on the line above.
                        tv_money.setText("￥" + list.getPrice());


                        // The button label only hints at whether reviews exist. The click handler
                        // checks the same list size again before it opens the review screen.
                        List<AssessmentGoodBean> pjcontent = list.getPjcontent();
                        if (pjcontent.size() != 0) {
                            tv_evaluate.setText("查看全部评论");
                        } else {
                            tv_evaluate.setText("暂无评价");
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches the cart total for the shop in DapengMarketActivity.shopId and shows it through
     * setCartNumber. It is the only request here composed with bindToLifecycle, which ties it to
     * the activity's lifecycle.
     */
    private void getCartNum() {
        Observable.just(ApiConfig.DAPENG_GET_CART_NUM).compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io()).map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("shopid", DapengMarketActivity.shopId);
                            String post = OkHttpClientManager.post(s, params);
                            jsonObject = new JSONObject(post);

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
                    public void onNext(JSONObject json) {
                        try {
                            if (json != null && "1".equals(json.getString("sta"))) {
                                // The count arrives as a string in "num". A non-numeric value
                                // throws and is caught below, which leaves the badge as it was.
                                setCartNumber(Integer.parseInt(json.getString("num")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
