/*
 * Shows one retail item and lets the user add it to the cart, favourite or unfavourite it, share
 * it, call the shop, read reviews, view the banner pictures full-screen or open the shop page.
 * initView binds the views and registers a receiver for "cartchange" broadcasts. initData starts a
 * location lookup, the detail request and a browsing-history post, and initLisener wires the
 * clicks. Every network call has the same RxJava shape: form fields are posted on an io thread,
 * the body is parsed into a JSONObject (null on any failure), and the result is handled on the
 * main thread, where "sta" equal to "1" means success. The click handlers rely on fields filled by
 * the detail response: list, detailVo, tel1, shareText and isCollection.
 */
package com.evdevan.makerspace.market.activity;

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

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.PicViewerActivity;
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

/**
 * 商品详情
 */

public class GoodsDetailAct extends BaseActivity {
    private LinearLayout ll_phone;
    /**
     * Item id from the "orderid" extra; the detail, history, add-to-cart and cancel-favourite
     * requests send it as retailid. It stays null if the extra is absent.
     */
    private String orderId;
    private TextView tv_group_title, tv_money, tv_original_price, tv_detail_groupDetail, tv_name_groupDetail, tv_buy_groupDetail, tv_evaluate, tv_activity;
    private Banner ssv_groupDetail;
    private ImageView iv_share, iv_message, iv_cart, iv_shop, iv_collect;
    private String shareText;
    /**
     * Written later by the location callback registered in initData, so they hold 0 until a fix
     * arrives.
     */
    private double latitude, longitude;
    /**
     * Badge over the cart icon, created lazily by whichever of setCartNumber or getCartList runs
     * first; later calls only change its number.
     */
    private QBadgeView qBadgeView;
    /**
     * Item payload of the last successful detail response; null until that response arrives, so
     * the share, cart and shop clicks depend on it.
     */
    private GoodsDetailVo.ListBean list;
    private String tel1;
    /**
     * Overwritten with the server's ifcollection value when the details load; the favourite click
     * picks add or cancel from it.
     */
    private String isCollection = "0";//是否被收藏 0代表没有收藏 1代表收藏
    private GoodsDetailVo detailVo;
    /**
     * Only whether this extra is null matters: it decides whether the cart icon opens a new shop
     * page or switches the tab of the existing one.
     */
    private String fromhome;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById calls in initView need this layout to be in place.
        setContentView(R.layout.market_activity_good_detail);
    }

    @Override
    protected void initView() {
        setBackEnable();
        fromhome = getIntent().getStringExtra("fromhome");
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        iv_shop = (ImageView) findViewById(R.id.iv_shop);
        // The struck-through original price goes into the view with id tv_vip_price.
        tv_original_price = (TextView) findViewById(R.id.tv_vip_price);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
        tv_activity = (TextView) findViewById(R.id.tv_activity);
        ssv_groupDetail = (Banner) findViewById(R.id.ssv_groupDetail);
        iv_message = (ImageView) findViewById(R.id.iv_message);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_cart = (ImageView) findViewById(R.id.iv_cart);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_share.setVisibility(View.VISIBLE);
        // The loader must be set before goodDetail calls setImages and start on the banner.
        ssv_groupDetail.setImageLoader(new GlideImageLoader());
        tv_group_title = (TextView) findViewById(R.id.tv_group_title);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_name_groupDetail = (TextView) findViewById(R.id.tv_name_groupDetail);
        tv_detail_groupDetail = (TextView) findViewById(R.id.tv_detail_groupDetail);
        tv_buy_groupDetail = (TextView) findViewById(R.id.tv_buy_groupDetail);
        // Paired with unregisterReceiver in onDestroy. Besides broadcasts from other screens, this
        // also receives the one getCartList sends from this activity.
        IntentFilter intentFilter=new IntentFilter("cartchange");
        registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in initView; an activity that is destroyed while still
        // registered leaks its receiver.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Keeps the badge in step with cart changes made elsewhere; a broadcast without "num" resets
     * the badge to 0.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int num=intent.getIntExtra("num",0);
            setCartNumber(num);
        }
    };

    /**
     * Creates and styles the badge on first use and binds it to the cart icon, then sets the
     * count. Every cart count update in this screen ends here or in the same code inside
     * getCartList.
     */
    private void setCartNumber(int number){
        if(qBadgeView==null){
            qBadgeView=new QBadgeView(this);
            qBadgeView.setBadgeBackgroundColor(0xffa52e28);
            qBadgeView.bindTarget(iv_cart);
            qBadgeView.setBadgeTextSize(10, true);
            qBadgeView.setGravityOffset(0, 7, true);
        }

        qBadgeView.setBadgeNumber(number);
    }

    @Override
    protected void initData() {
       // The callback runs asynchronously; the detail request below does not wait for coordinates.
       getLocation(new OnLocaltionCallBackLisener() {
           @Override
           public void onLocation(BDLocation location) {
               latitude = location.getLatitude();
               longitude = location.getLongitude();
           }
       });
        // Must be read before goodDetail and addHistory, whose background steps read orderId.
        if(getIntent().hasExtra("orderid")){
            orderId = getIntent().getStringExtra("orderid");
        }
        // Both requests run at once with no order between them; only goodDetail drives the UI.
        goodDetail();
        addHistory();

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
        // Passes the banner's full url list under "pic" and the tapped index under "currentId", so
        // the viewer opens on the picture that was tapped.
        ssv_groupDetail.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(GoodsDetailAct.this, PicViewerActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> imageUrls = (ArrayList<String>) ssv_groupDetail.getImageUrls();
                bundle.putSerializable("pic",imageUrls);
                intent.putExtra("currentId",position);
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
                // Does nothing until the detail response has set tel1.
                if (!TextUtils.isEmpty(tel1)) {
                    alertMoileDialog(tel1);
                }
                break;
            case R.id.tv_buy_groupDetail:
                addCart();
                break;
            case R.id.iv_share:
                // The link is the item's graphic url with "&cs=1&shopid=" and the shop id appended
                // (shop id 7 adds "&cs=1&shopid=7"). The title is the app name, the text is
                // shareText built in goodDetail, and the image is the sptp string.
                if (detailVo != null) {
                    new ShareAction(this)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                            .withMedia(shareUrl(detailVo.getList().getGraphic() + "&cs=1&shopid="+ list.getShopid(), getString(R.string.app_name), shareText, detailVo.getList().getSptp()))
                            .open();
                }
                break;
            case R.id.tv_evaluate:
                if (detailVo != null) {
                    // An empty review list shows a toast instead of opening the list; otherwise
                    // the item id is passed as "orderid".
                    if(detailVo.getList().getPjcontent().size()==0){
                        showToast("暂无评价");
                    }else{
                        Intent intent = new Intent(this, EvaluateGoodListActivity.class);
                        intent.putExtra("orderid", detailVo.getList().getId());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_collect:
                // "0" adds a favourite (only once detailVo exists) and "1" cancels one; any other
                // value from the server makes the tap do nothing.
                if (isCollection.equals("0")) {
                    if (detailVo != null) {
                        collection(detailVo.getList().getId());
                    }
                } else if (isCollection.equals("1")) {
                    cancleCollect();
                }
                break;
            case R.id.iv_cart:
                // When launched with "fromhome", opens the shop page for this item's shop, tagged
                // "fromdetail". Otherwise it asks the live SchoolMainActivity instance, if any, to
                // change tab. In both cases this screen then finishes; with "fromhome" the tap is
                // ignored until the detail response has filled list.
                if (fromhome != null) {
                    if (list == null)
                        break;
                    Intent intent = new Intent(this, SchoolMainActivity.class);
                    intent.putExtra("shopid", list.getShopid());
                    intent.putExtra("place", list.getPlace());
                    intent.putExtra("shopname", list.getAbbreviation());
                    intent.putExtra("fromdetail", "detail");
                    startActivity(intent);
                } else {
                    if(SchoolMainActivity.activity!=null){
                        SchoolMainActivity.activity.changeTab();
                    }
                }
                finish();
                break;
            case R.id.iv_shop:
                // Ignored until the detail response has filled list.
                if(list!=null){
                    Intent intent = new Intent(this, SchoolMainActivity.class);
                    intent.putExtra("shopid", list.getShopid());
                    intent.putExtra("place", list.getPlace());
                    intent.putExtra("shopname", list.getAbbreviation());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Asks for confirmation, then launches ACTION_DIAL with a tel: uri, which opens the dialer
     * with the number filled in but does not place the call.
     */
    private void alertMoileDialog(final String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            T.showShort(App.context, "拨打电话为空！");
        } else {
            new AlertDialog.Builder(GoodsDetailAct.this)
                    .setTitle("拨打电话")
                    .setMessage("是否拨打商家电话？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //拨打电话
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + mobile);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Posts uid, num fixed at "1" and retailid. On success it refreshes the cart count through
     * SchoolMainActivity when that instance exists, otherwise through this activity's getCartList.
     * On failure it toasts the server's "err" text, or a failure text when no reply came.
     */
    private void addCart() {
        Observable.just(ApiConfig.URL_SCHOOL_ADDTOCAR)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonobject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("num", "1");
                            params.put("retailid", orderId);
                            String s1 = OkHttpClientManager.post(s, params);
                            // Any exception leaves jsonobject null, so failures reach onNext as
                            // null rather than onError.
                            jsonobject = new JSONObject(s1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonobject;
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
                            // onCompleted also dismisses the dialog, so it is dismissed more than
                            // once per request.
                            dismissDialog();
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                if (SchoolMainActivity.activity != null) {
                                    SchoolMainActivity.activity.getCartList();
                                } else {
                                    getCartList();
                                }
                                showToast("成功添加到购物车");
                            } else {
                                showToast(jsonObject != null ? jsonObject.getString("err") : "添加购物车失败!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * Posts uid and, on success, adds up the num string of every cart line for the badge: lines
     * with "2" and "3" give 5. It then broadcasts the total as "cartchange" so registered screens
     * update. A non-numeric num throws inside the try, and the badge stays unchanged.
     */
    public void getCartList() {
        Observable.just(ApiConfig.URL_SCHOOL_CAR_LIST)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());

                            String s1 = OkHttpClientManager.post(s, params);

                            jsonObject = new JSONObject(s1);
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                SchoolCarListVo bean = new Gson().fromJson(jsonObject.toString(), SchoolCarListVo.class);
                                ArrayList<SchoolCarListVo.GoodsBean> goods = bean.getGoods();
                                int goodsNum = 0;
                                for (int i = 0; i < goods.size(); i++) {
                                    SchoolCarListVo.GoodsBean goodsBean = goods.get(i);
                                    goodsNum += Integer.parseInt(goodsBean.getNum());
                                }
                                // Same lazy setup as setCartNumber, so the badge exists whichever
                                // path runs first.
                                if (qBadgeView == null) {
                                    qBadgeView = new QBadgeView(GoodsDetailAct.this);
                                    qBadgeView.setBadgeBackgroundColor(0xffa52e28);
                                    qBadgeView.setGravityOffset(17, 0, true);
                                    qBadgeView.setBadgeTextSize(10, true);
                                    qBadgeView.bindTarget(iv_cart);
                                }
                                qBadgeView.setBadgeNumber(goodsNum);

                                // This activity's own receiver also gets this broadcast and calls
                                // setCartNumber again with the same total.
                                Intent intent=new Intent("cartchange");
                                intent.putExtra("num",goodsNum);
                                sendBroadcast(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Records a view of this item for the user; the response is ignored.
     */
    private void addHistory() {
        Observable.just(ApiConfig.URL_SCHOOL_ADDHISTORY)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("retailid", orderId);
                            map.put("uid", preferenceConfig.getUid());
                            String result = OkHttpClientManager.post(s, map);
                            jsonObject = new JSONObject(result);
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
                    public void onNext(JSONObject jsonObject) {
                    }
                });
    }
    /**
     * Reads the cart total directly from the server's "num" field. bindToLifecycle ends the
     * subscription when the activity's lifecycle ends, so a late reply does not touch a finished
     * screen.
     */
    private void getCartNum(){
        Observable.just(ApiConfig.GET_CART_NUM)
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
                            String result = OkHttpClientManager.post(s, map);
                            jsonObject = new JSONObject(result);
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
                    public void onNext(JSONObject jsonObject) {
                        try {
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                setCartNumber(Integer.parseInt(jsonObject.getString("num")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts uid and the given item id as retailid. On success it switches the icon to the filled
     * state and sets isCollection to "1"; any other reply shows a failure toast.
     */
    private void collection(final String id) {
        Observable.just(ApiConfig.URL_SCHOOL_COLLECT)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("uid", preferenceConfig.getUid());
                            params.put("retailid", id);
                            // Posts to the same url that just() emitted, so s and this constant
                            // are interchangeable here.
                            String s1 = OkHttpClientManager.post(ApiConfig.URL_SCHOOL_COLLECT, params);
                            jsonObject = new JSONObject(s1);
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
     * Sends orderId from the intent as retailid, not the id from the detail response. Only success
     * changes the state, and no toast is shown on failure.
     */
    private void cancleCollect() {
        Observable.just(ApiConfig.CANCEL_COLLECTION)
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            HashMap<String, String> collectParams = new HashMap<>();
                            collectParams.put("uid", preferenceConfig.getUid());
                            collectParams.put("retailid", orderId);
                            String collectResult = OkHttpClientManager.post(s, collectParams);
                            jsonObject = new JSONObject(collectResult);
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
     * Loads the item and fills the whole screen. It also sets the fields the click handlers read
     * and starts getCartNum, but only after a successful reply.
     */
    private void goodDetail() {
        Observable.just(ApiConfig.URL_SCHOOL_GOODS_DETAIL)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("retailid", orderId);
                            map.put("uid", preferenceConfig.getUid());
                            String result = OkHttpClientManager.post(s, map);
                           jsonObject = new JSONObject(result);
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
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                // The whole response is parsed with Gson, and list holds the item
                                // section used below.
                                detailVo = new Gson().fromJson(jsonObject.toString(), GoodsDetailVo.class);
                                list = detailVo.getList();
                                tv_name_groupDetail.setText(list.getStore());
                                // Static fields on SchoolMainActivity now point at this item's
                                // shop, so that screen sees this shop's place, name and id.
                                SchoolMainActivity.place=list.getPlace();
                                SchoolMainActivity.shopName=list.getAbbreviation();
                                SchoolMainActivity.shopId=list.getShopid();
                                if(!TextUtils.isEmpty(list.getActivity())){
                                    tv_activity.setVisibility(View.VISIBLE);
                                    tv_activity.setText(list.getActivity());
                                }
                                tel1 = list.getTel1();
                                tv_detail_groupDetail.setText(list.getSpms());
                                // Replaces the store name set above; the shop abbreviation is what
                                // remains shown.
                                tv_name_groupDetail.setText(list.getAbbreviation());
                                setMiddleTitle(list.getSpmc());
                                // Starts only after a successful detail load, so the badge appears
                                // after the item data.
                                getCartNum();
                                tv_original_price.setText("￥" + list.getOriginalprice());
                                tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                String img = list.getSptp();
                                isCollection = list.getIfcollection();
                                iv_collect.setVisibility(View.VISIBLE);
                                if (isCollection.equals("0"))
                                    iv_collect.setImageResource(R.mipmap.uncollect);
                                else if (isCollection.equals("1"))
                                    iv_collect.setImageResource(R.mipmap.collect);
                                // Built as abbreviation, "-", name, then the price after a yuan
                                // sign: "Shop", "Tea" and "9.9" give "Shop-Tea￥9.9".
                                shareText = list.getAbbreviation() + "-" + list.getSpmc() + "￥" + list.getPrice();
                                String[] urls = img.split(",");
                                ArrayList<UrlVo> imgList = new ArrayList<>();
                                for (String url : urls) {
                                    UrlVo urlVo = new UrlVo();
                                    urlVo.setContent(url);
                                    imgList.add(urlVo);
                                }
                                List<String> urlsLists = new ArrayList<String>();
                                for (int i = 0; i < imgList.size(); i++) {
                                    urlsLists.add("http://"+imgList.get(i).getContent());
                                }
                                ssv_groupDetail.setImages(urlsLists);
                                ssv_groupDetail.start();
                                tv_group_title.setText(list.getSpmc());
                                tv_money.setText(list.getSpms());
                                // Replaces the description set on the line above; the view ends up
                                // showing the price.
                                tv_money.setText("￥" + list.getPrice());
                                List<AssessmentGoodBean> pjcontent = list.getPjcontent();
                                // The label only announces whether reviews exist; the click
                                // handler checks the same list again before opening it.
                                if(pjcontent.size()!=0){
                                    tv_evaluate.setText("查看全部评论");
                                }else{
                                    tv_evaluate.setText("暂无评价");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
