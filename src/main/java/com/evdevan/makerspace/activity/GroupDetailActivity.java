/*
 * Shows one group-buy item loaded from the server, and lets the user call the merchant, share the
 * item, view its pictures and reviews, or go on to the order preview. initIntent reads the item id
 * into buyingid, and getGroupDetail sends that id with the token and uid. Its success handler
 * fills the views and caches tel1, typeId, the prices and listBean. onClick and
 * toGroupOrderPreview read those cached fields, so buying, sharing and editing depend on the
 * detail call having succeeded first. The client state from preferenceConfig decides what the
 * screen offers: "1" gets buying, "2" gets the edit, 上架 and 下架 controls.
 */
package com.evdevan.makerspace.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.rxhttp.http.HttpMethods;
import com.evdevan.makerspace.rxhttp.subscribers.ProgressSubscriber;
import com.evdevan.makerspace.rxhttp.subscribers.SubscriberOnNextErrorListener;
import com.evdevan.makerspace.util.T;
import com.evdevan.makerspace.vo.CommonBean;
import com.evdevan.makerspace.vo.GroupDetailVo;
import com.evdevan.makerspace.vo.UrlVo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.GlideImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 拼团详情
 */
public class GroupDetailActivity extends BaseActivity {

    private LinearLayout ll_phone;
    private Banner ssv_groupDetail;
    private TextView tv_group_title, tv_vip_price, tv_buy_groupDetail, tv_name_groupDetail, tv_detail_groupDetail,
            tv_timeLimit_groupDetail, tv_warm_groupDetail, tv_evaluate, tv_activity, tv_money,tv_deposit;
    private ImageView iv_share;
    private String tel1;
    /**
     * Whole item record from the last successful detail response. It is passed unchanged to the
     * edit screen and read again for stock, xg, deposit, graphic and image when sharing or
     * ordering.
     */
    private GroupDetailVo.ListBean listBean;
    /**
     * Built in the detail handler as abbreviation, a dash, group name, then ￥ and the price. For
     * abbreviation "A", name "B" and price "9.9" it becomes "A-B￥9.9".
     */
    private String shareText = "";
    private Gson gson = new Gson();
    /**
     * Holds the most recently created instance until it is destroyed, so other classes can reach it as
     * GroupDetailActivity.activity.
     */
    public static GroupDetailActivity activity;
    private String groupName;
    private String business_uid;
    private String groupPrice;
    private String typeId;
    /**
     * Membership flag from the detail response. When it is "0" the order screens are given
     * groupPrice, otherwise vipprice.
     */
    private String ifmember;
    private String vipprice;
    private ArrayList<GroupDetailVo.ReviewBean> dataList;
    /**
     * Item id from the "orderid" extra. It is sent with both the detail request and the preview
     * request, and passed on to later screens as "orderid" and "ID".
     */
    private String buyingid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_group_detail);
    }

    @Override
    protected void initView() {
        setBackEnable();
        tv_deposit = (TextView) findViewById(R.id.tv_deposit);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
        ssv_groupDetail = (Banner) findViewById(R.id.ssv_groupDetail);
        tv_group_title = (TextView) findViewById(R.id.tv_group_title);
        tv_vip_price = (TextView) findViewById(R.id.tv_vip_price);
        tv_buy_groupDetail = (TextView) findViewById(R.id.tv_buy_groupDetail);
        tv_name_groupDetail = (TextView) findViewById(R.id.tv_name_groupDetail);
        tv_detail_groupDetail = (TextView) findViewById(R.id.tv_detail_groupDetail);
        tv_timeLimit_groupDetail = (TextView) findViewById(R.id.tv_timeLimit_groupDetail);
        tv_warm_groupDetail = (TextView) findViewById(R.id.tv_warm_groupDetail);
        tv_activity = (TextView) findViewById(R.id.tv_activity);
        tv_money = (TextView) findViewById(R.id.tv_money);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setImageResource(R.mipmap.icon_share_group);
        iv_share.setVisibility(View.VISIBLE);
        // Client state "2" hides the share icon that was just made visible. Below, the same state
        // gets a "修改" right button that opens EditGroupAct with listBean.
        if ("2".equals(preferenceConfig.getClientState())) {
            iv_share.setVisibility(View.GONE);
        }
        ssv_groupDetail.setImageLoader(new GlideImageLoader());
        if ("2".equals(preferenceConfig.getClientState())) {
            setRight("修改");
        }
        // The detail request is made once, here. buyingid must already have been read by
        // initIntent, because it is passed as the item id.
        getGroupDetail();

    }

    @Override
    protected void initIntent() {
        // Without this extra buyingid stays null, and null is what gets sent with the requests.
        if (getIntent().hasExtra("orderid")) {
            buyingid = getIntent().getStringExtra("orderid");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The banner plays automatically only while the screen is visible; onStop pauses it.
        ssv_groupDetail.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ssv_groupDetail.stopAutoPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    /**
     * 获取拼团详情
     */
    void getGroupDetail() {
        // ProgressSubscriber is created with this activity and true. The listener below treats the
        // raw response as an Object and parses its toString as JSON.
        HttpMethods.getInstance().getGroupDetail(new ProgressSubscriber<>(new SubscriberOnNextErrorListener() {
            @Override
            public void onNext(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    // Only "sta" equal to "1" counts as success; otherwise the server's "err" text
                    // is toasted. Any exception while parsing or filling the views is caught below
                    // and only printed, so the views can be left partly filled.
                    if (jsonObject!=null&&"1".equals(jsonObject.getString("sta"))) {
                        // The whole reply is mapped into GroupDetailVo. ifmember and review are
                        // read from the top level, and the item fields from the nested list
                        // object.
                        GroupDetailVo detailVo = new Gson().fromJson(jsonObject.toString(), GroupDetailVo.class);
                        ifmember = detailVo.getIfmember();
                        listBean = detailVo.getList();
                        tel1 = listBean.getTel1();
                        groupName = listBean.getGroupname();
                        business_uid = listBean.getBusiness_uid();
                        setMiddleTitle(groupName);
                        groupPrice = listBean.getGroupprice();
                        typeId = listBean.getType();
                        // The activity line stays hidden unless the server sends non-empty text.
                        if (!TextUtils.isEmpty(listBean.getActivity())) {
                            tv_activity.setText(listBean.getActivity());
                            tv_activity.setVisibility(View.VISIBLE);
                        }
                        shareText = listBean.getAbbreviation() + "-" + listBean.getGroupname() + "￥" + listBean.getGroupprice();
                        String outTime = listBean.getOuttime();
                        // Outtime "0" keeps the item open. Any other value shows 已结束 on a grey
                        // button that cannot be clicked.
                        if ("0".equals(outTime)) {
                            // State "1" gets the buy label. State "2" gets 下架 when sfsj is "1" or
                            // 上架 when it is "2"; any other sfsj keeps the layout's default text.
                            if (preferenceConfig.getClientState().equals("1")) {
                                tv_buy_groupDetail.setText("立即抢购");
                                tv_buy_groupDetail.setBackgroundResource(R.drawable.btn_group_orange);
                                tv_buy_groupDetail.setClickable(true);
                            } else if (preferenceConfig.getClientState().equals("2")) {
                                if ("1".equals(listBean.getSfsj())) {
                                    tv_buy_groupDetail.setText("下架");
                                    tv_buy_groupDetail.setBackgroundResource(R.drawable.btn_group_orange);
                                    tv_buy_groupDetail.setClickable(true);
                                } else if ("2".equals(listBean.getSfsj())) {
                                    tv_buy_groupDetail.setText("上架");
                                    tv_buy_groupDetail.setBackgroundResource(R.drawable.btn_group_orange);
                                    tv_buy_groupDetail.setClickable(true);
                                }
                            }
                            // This check runs after the state labels and overwrites their text.
                            // Any stock other than "0" shows 立即购买, even in state "2". Stock "0"
                            // shows 预定 only for type "1", and other types keep the earlier label.
                            if ("0".equals(listBean.getStock())) {
                                if ("1".equals(listBean.getType())) {
                                    tv_buy_groupDetail.setText("预定");
                                }
                            } else {
                                tv_buy_groupDetail.setText("立即购买");
                            }
                        } else {
                            tv_buy_groupDetail.setText("已结束");
                            tv_buy_groupDetail.setBackgroundResource(R.drawable.bt_logingrey_bg);
                            tv_buy_groupDetail.setClickable(false);

                        }

                        tv_group_title.setText(listBean.getGroupname());
                        // Prices are shown as returned, with a leading ￥, so "9.9" appears as
                        // ￥9.9.
                        tv_money.setText(String.format("￥%s", listBean.getGroupprice()));
                        // The deposit is shown only for type "2" items that have one.
                        if ("2".equals(listBean.getType())&& !TextUtils.isEmpty(listBean.getDeposit())) {
                            tv_deposit.setText(String.format("￥%s", listBean.getDeposit()));
                            tv_deposit.setVisibility(View.VISIBLE);
                        }
                        //vipprice
                        vipprice = listBean.getVipprice();
                        tv_vip_price.setText(String.format("￥%s", vipprice));
                        tv_name_groupDetail.setText(listBean.getAbbreviation());
                        tv_detail_groupDetail.setText(listBean.getGroupdetails());
                        tv_timeLimit_groupDetail.setText(String.format("%s至%s", listBean.getStarttime(), listBean.getEndtime()));
                        tv_warm_groupDetail.setText(listBean.getReminder());
                        String image = listBean.getImage();
                        if (!TextUtils.isEmpty(image)) {
                            String[] split = image.split(",");
                            List<UrlVo> urls = new ArrayList<>();
                            // The UrlVo wrappers get an empty link address and are used only to
                            // build the string list below.
                            for (String s : split) {
                                UrlVo urlVo = new UrlVo();
                                urlVo.setContent(s);
                                urlVo.setLinkaddress("");
                                urls.add(urlVo);
                            }
                            //设置轮播图片
                            List<String> urlsLists = new ArrayList<>();
                            for (UrlVo urlVo : urls) {
                                urlsLists.add("http://" + urlVo.getContent());
                            }
                            ssv_groupDetail.setImages(urlsLists);
                            ssv_groupDetail.start();
                        }

                        // The review list only sets the label text; tv_evaluate's click handler
                        // decides whether the review screen opens.
                        dataList = detailVo.getReview();
                        if (dataList != null && dataList.size() != 0) {
                            tv_evaluate.setText("查看全部评论");
                        }else{
                            tv_evaluate.setText("暂无评价");
                        }
                    } else {
                        showToast(jsonObject.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object o) {
                // Request errors arrive as an Object and are toasted in their string form.
                showToast(o.toString());
            }
        }, this, true), getTok(), getUid(), buyingid);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        ll_phone.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_buy_groupDetail.setOnClickListener(this);
        tv_evaluate.setOnClickListener(this);
        // The right button exists only in state "2", where initView sets it. It passes the loaded
        // listBean as the "data" serializable extra.
        setRightClick(new OnRightClickLisener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(GroupDetailActivity.this, EditGroupAct.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", listBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ssv_groupDetail.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(GroupDetailActivity.this, PicViewerActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<String> imageUrls = (ArrayList<String>) ssv_groupDetail.getImageUrls();
                bundle.putSerializable("pic", imageUrls);
                intent.putExtra("currentId", position);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * 拨打商家电话确认对话框
     *
     * @param mobile 电话号码
     */
    private void alertMoileDialog(final String mobile) {
        // Empty numbers stop here with a short toast, as a second guard besides the check in
        // onClick.
        if (TextUtils.isEmpty(mobile)) {
            T.showShort(App.context, "拨打电话为空！");
            return;
        }

        new AlertDialog.Builder(this).setTitle("拨打电话")//设置对话框标题

                .setMessage("是否拨打商家电话？")//设置显示的内容

                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮

            @Override
            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                // ACTION_DIAL only fills in the dialer with the number; the user still places the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + mobile));
                startActivity(intent);
            }

        }).show();//在按键响应事件中显示此对话框
    }

    /**
     * umeng分享
     */
    private UMShareListener uMShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Only failures whose message contains 没有安装应用 give feedback, and only for WEIXIN and
            // QQ. A WEIXIN_CIRCLE failure shows nothing.
            if (throwable.getMessage().contains("没有安装应用")) {
                if (SHARE_MEDIA.WEIXIN.equals(share_media)) {
                    showToast("您还未安装微信客户端");
                }
                if (SHARE_MEDIA.QQ.equals(share_media)) {
                    showToast("您还未安装QQ客户端");
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    @Override
    public void onClick(View view) {
        // One Intent is made per click, and only the review branch uses it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll_phone:
                if (!TextUtils.isEmpty(tel1)) {
                    alertMoileDialog(tel1);
                }
                break;
            case R.id.iv_share:
                if (listBean == null) {
                    break;
                }
                // The share content is built from the loaded item's graphic and image, the app
                // name and shareText. It is offered to the WEIXIN, WEIXIN_CIRCLE and QQ targets,
                // and failures go to uMShareListener.
                new ShareAction(this).setCallback(uMShareListener)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                        .withMedia(shareUrl(listBean.getGraphic(), getString(R.string.app_name), shareText, listBean.getImage()))
                        .open();
                break;
            case R.id.tv_buy_groupDetail://立即购买
                // An empty token shows the not-logged-in toast. With a token, only state "1" goes
                // on to the order preview; other states do nothing here.
                if (!TextUtils.isEmpty(preferenceConfig.getToken())) {
                    if (preferenceConfig.getClientState().equals("1")) {
                        toGroupOrderPreview();
                    }
                } else showToast("您还没有登陆！");
                break;
            case R.id.tv_evaluate:
                // An empty review list toasts and stops. Otherwise the review screen opens with
                // buyingid as "ID".
                if (dataList != null && dataList.size() == 0) {
                    showToast("暂无评价");
                    break;
                }

                intent.setClass(this, GroupEvaluateListAct.class);
                intent.putExtra("ID", buyingid);
                startActivity(intent);
                break;
        }

    }

    /**
     * 拼团订单预览
     */
    private void toGroupOrderPreview() {
        // The preview endpoint is emitted once. The loading dialog is shown on subscribe, the
        // chain is bound to the activity lifecycle, and the POST runs on the io scheduler before
        // the result returns to the main thread.
        Observable.just(ApiConfig.TO_GROUP_ORDERPREVIEW)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoadDialog();
                    }
                })
                .compose(this.<String>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject jsonObject = null;
                        try {
                            // The request carries uid, business_uid and buyingid, so the detail
                            // response must have set business_uid before this runs.
                            Map<String, String> map = new HashMap();
                            map.put("uid", preferenceConfig.getUid());
                            map.put("business_uid", business_uid);
                            map.put("buyingid", buyingid);
                            jsonObject = new JSONObject(OkHttpClientManager.post(s, map));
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
                        // onCompleted and onError both close the loading dialog, and onNext also
                        // closes it before reading the reply.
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
                            if (jsonObject!=null&&"1".equals(jsonObject.getString("sta"))) {
                                // redenvelopes must parse as a float. If it or the express array
                                // is missing or malformed, the catch below handles the exception
                                // and no screen opens.
                                float redenvelopes = Float.parseFloat(jsonObject.getString("redenvelopes"));
                                JSONArray expressArray = jsonObject.getJSONArray("express");
                                // Type "1" needs pickuptime, deliverytime, dispatchings,
                                // dispatching, businessplace and buyingbag in the reply. Type "2"
                                // reads none of these, and any other type opens nothing.
                                if ("1".equals(typeId)) {
                                    Type listType = new TypeToken<List<CommonBean>>() {
                                    }.getType();
                                    // Gson maps both time arrays into CommonBean lists using the
                                    // TypeToken above. They are sent as timedatas and timedatas2.
                                    ArrayList<CommonBean> timeList1 = gson.fromJson(jsonObject.getJSONArray("pickuptime").toString(), listType);
                                    ArrayList<CommonBean> timeList2 = gson.fromJson(jsonObject.getJSONArray("deliverytime").toString(), listType);
                                    Intent intent = new Intent(GroupDetailActivity.this, GroupSumitOrderAct.class);
                                    intent.putExtra("ifmember", ifmember);
                                    String dispatchings = jsonObject.getString("dispatchings");
                                    if ("1".equals(typeId)) {
                                        if ("0".equals(dispatchings)) {
                                            expressArray = removeJsonObject(expressArray, 1);
                                        }
                                    } else {
                                        expressArray = removeJsonObject(expressArray, 1);
                                    }
                                    intent.putExtra("express", removeJsonObject(expressArray, 1).toString());
                                    // tips is optional; its own try keeps a missing tips object
                                    // from stopping the order screen.
                                    try {
                                        JSONObject jsonObject1 = jsonObject.getJSONObject("tips");
                                        intent.putExtra("tips", jsonObject1.getString("dmnr"));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    intent.putExtra("orderid", buyingid);
                                    intent.putExtra("stock", listBean.getStock());
                                    intent.putExtra("type_id", typeId);
                                    intent.putExtra("TITLE", groupName);
                                    // The price goes in "data": groupPrice when ifmember is "0",
                                    // otherwise vipprice. For example, ifmember "1" sends the
                                    // member price.
                                    if ("0".equals(ifmember)) {
                                        intent.putExtra("data", groupPrice);
                                    } else {
                                        intent.putExtra("data", vipprice);
                                    }
                                    String dataList = jsonObject.getString("list");
                                    // A list string that is non-empty and not "null" is wrapped
                                    // with err "", sta "1", dispatching and businessplace into a
                                    // response-shaped object. Otherwise the same shape is built
                                    // with a null list, so the order screen always gets
                                    // addressJson.
                                    if(!TextUtils.isEmpty(dataList)&&!"null".equals(dataList)){
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("err", "");
                                        jsonObject1.put("sta", "1");
                                        JSONObject jsonObject2 = new JSONObject(dataList);
                                        jsonObject1.put("list",jsonObject2);
                                        jsonObject1.put("dispatching", jsonObject.getJSONObject("dispatching"));
                                        jsonObject1.put("businessplace", jsonObject.getString("businessplace"));
                                        intent.putExtra("addressJson",jsonObject1.toString());
                                    }else{
                                        JSONObject jObj = new JSONObject("{\"err\": \"\",\"sta\": \"1\", \"list\": null}");
                                        jObj.put("dispatching", jsonObject.getJSONObject("dispatching"));
                                        jObj.put("businessplace", jsonObject.getString("businessplace"));
                                        intent.putExtra("addressJson", jObj.toString());
                                    }
                                    intent.putExtra("ID", business_uid);
                                    intent.putExtra("xg", listBean.getXg());

                                    intent.putExtra("timedatas", timeList1);
                                    intent.putExtra("timedatas2", timeList2);
                                    intent.putExtra("redenvelopes", redenvelopes);
                                    // buyingbag is read last. If it is missing, the exception
                                    // skips startActivity even though the intent is already
                                    // filled.
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("buyingbag");//打包费
                                    intent.putExtra("packagemoney", jsonObject1.getString("dmnr"));
                                    startActivity(intent);
                                } else if ("2".equals(typeId)) {
                                    Intent intent = new Intent(GroupDetailActivity.this, GroupSumitOrderAct.class);
                                    intent.putExtra("ifmember", ifmember);
                                    intent.putExtra("orderid", buyingid);
                                    intent.putExtra("TITLE", groupName);
                                    intent.putExtra("ID", business_uid);
                                    intent.putExtra("xg", listBean.getXg());
                                    intent.putExtra("redenvelopes", redenvelopes);

                                    intent.putExtra("express", removeJsonObject(expressArray, 1).toString());

                                    if ("0".equals(ifmember)) {
                                        // Service orders get the price as a float, so a
                                        // non-numeric groupPrice or vipprice lands in the catch
                                        // below and no screen opens. The deposit goes in "data",
                                        // and the packing money is fixed at "0".
                                        intent.putExtra("serviceGroupPrice", Float.parseFloat(groupPrice));
                                    } else {
                                        intent.putExtra("serviceGroupPrice", Float.parseFloat(vipprice));
                                    }

                                    intent.putExtra("data", listBean.getDeposit());
                                    intent.putExtra("type_id", typeId);
                                    intent.putExtra("packagemoney", "0");
                                    startActivity(intent);
                                }
                            } else if (jsonObject == null) {
                                showToast("请求失败，请稍后重试");
                            } else {
                                // Any "sta" other than "1" shows the server's err message.
                                showToast(jsonObject.getString("err"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
