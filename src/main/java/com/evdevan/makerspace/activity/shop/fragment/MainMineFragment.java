/*
 * Builds the account screen of a shop app in one of two modes picked by the stored client state:
 * "1" gives the user layout, and any other value gives the merchant layout. initView binds every
 * view into fields, and changeClient plus onHiddenChanged use those fields, so they must run only
 * after initView. Each time the fragment is shown, changeClient toggles row visibility and the
 * JSON string given to newInstance fills the profile header. Clicks on any row go to onClick,
 * which checks login, network and the stored review state before it opens a screen or starts a
 * background request. getVipInfo and getSelfEmp post the stored uid on an IO thread and handle the
 * reply on the main thread.
 */
package com.evdevan.makerspace.activity.shop.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.CardShopOrdersActivity;
import com.evdevan.makerspace.activity.ChangeBussnessTypeActivity;
import com.evdevan.makerspace.activity.CheckGroupCouponAct;
import com.evdevan.makerspace.activity.DaPengMyMarketOrderActivity;
import com.evdevan.makerspace.activity.DaPengQrCodeActivity;
import com.evdevan.makerspace.activity.IssueGroupAct;
import com.evdevan.makerspace.activity.LoginAct;
import com.evdevan.makerspace.activity.MainActivity;
import com.evdevan.makerspace.activity.MyCardListActivity;
import com.evdevan.makerspace.activity.MyMarketOrderActivity;
import com.evdevan.makerspace.activity.MyMoneyActivity;
import com.evdevan.makerspace.activity.PersonInfoActivity;
import com.evdevan.makerspace.activity.PrinterSetActivity;
import com.evdevan.makerspace.activity.QrCodeActivity;
import com.evdevan.makerspace.activity.RecommendActivity;
import com.evdevan.makerspace.activity.SetActivity;
import com.evdevan.makerspace.activity.shop.NoManShopMainActivity;
import com.evdevan.makerspace.activity.shop.VipActivity;
import com.evdevan.makerspace.base.App;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;
import com.evdevan.makerspace.util.CircleTransform;
import com.evdevan.makerspace.util.StatusBarCompat;
import com.evdevan.makerspace.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every row registers this fragment as its click listener, which compiles only because
 * BaseFragment is a View.OnClickListener, so all row handling passes through the id switch in
 * onClick.
 */
public class MainMineFragment extends BaseFragment {
    /**
     * View references stay null until initView assigns them.
     */
    private TextView tv_nickname,
            tv_member_name, tv_card_number, tv_gopay, tv_end_date,
            tv_info_set;
    /**
     * onClick reads this label's text back to decide which mode the switch broadcast asks for, so
     * its text also acts as state.
     */
    public TextView tv_client;
    private RelativeLayout rr_userinfo, rr_noman, rr_card_orders;
    private RelativeLayout rr_adinfo, rr_retailorders, rr_market_orders, rr_scan;
    private RelativeLayout rr_check_coupon, rr_create_group;
    private RelativeLayout rr_card,
            rr_print;
    /**
     * These rows are only shown, hidden or clicked, so they are typed as View and assigned without
     * a cast.
     */
    private View rr_bussness, rr_group, rr_money, rr_set, rr_tuijian;
    private RelativeLayout rr_info_set;
    private RelativeLayout rr_client;
    private ImageView iv_icon;
    private View rootView;

    /**
     * rr_group is always hidden and rr_tuijian always shown, whatever the mode. Client state "1"
     * selects the user rows, and any other value, including null or "2", selects the merchant
     * rows. For example, state "2" with market flag "1" shows rr_bussness, rr_print and rr_scan
     * and hides the coupon check.
     */
    public void changeClient() {
        String state = preferenceConfig.getClientState();
        rr_group.setVisibility(View.GONE);
        rr_tuijian.setVisibility(View.VISIBLE);
        if ("1".equals(state)) {
            setMiddleTitle("我的用户版");
            tv_info_set.setText("我的会员");
            rr_bussness.setVisibility(View.GONE);
            rr_card.setVisibility(View.VISIBLE);
            rr_info_set.setVisibility(View.VISIBLE);
            rr_check_coupon.setVisibility(View.GONE);
            rr_print.setVisibility(View.GONE);
            rr_create_group.setVisibility(View.GONE);
            rr_money.setVisibility(View.VISIBLE);
            rr_scan.setVisibility(View.GONE);
            rr_market_orders.setVisibility(View.GONE);
            rr_retailorders.setVisibility(View.GONE);
            rr_card_orders.setVisibility(View.GONE);
            rr_adinfo.setVisibility(View.GONE);
            rr_userinfo.setVisibility(View.VISIBLE);
            rr_noman.setVisibility(View.VISIBLE);

        } else {
            setMiddleTitle("我的商家版");
            tv_info_set.setText("商家基本信息");
            rr_money.setVisibility(View.GONE);
            rr_info_set.setVisibility(View.GONE);

            rr_card.setVisibility(View.GONE);
            rr_print.setVisibility(View.VISIBLE);
            rr_check_coupon.setVisibility(View.VISIBLE);
            // With market flag "1", scan is shown and market orders, group creation and the coupon
            // check are hidden. In every other case the coupon check keeps the visibility set just
            // above, because the group-type test can only set it visible again.
            if ("1".equals(preferenceConfig.getMarket())) {
                rr_scan.setVisibility(View.VISIBLE);
                rr_market_orders.setVisibility(View.GONE);
                rr_create_group.setVisibility(View.GONE);
                rr_check_coupon.setVisibility(View.GONE);
            } else {
                rr_create_group.setVisibility(View.GONE);
                if (!"1".equals(preferenceConfig.getGroupType())) {
                    rr_check_coupon.setVisibility(View.VISIBLE);
                }

            }
            rr_bussness.setVisibility(View.VISIBLE);

            rr_retailorders.setVisibility(View.GONE);
            rr_card_orders.setVisibility(View.GONE);
            rr_adinfo.setVisibility(View.GONE);

            rr_userinfo.setVisibility(View.GONE);
            rr_noman.setVisibility(View.GONE);

        }
    }

    /**
     * Holds the instance most recently built by newInstance, so other code can reach the live
     * fragment statically. onDestroy clears it only if it still points to that instance.
     */
    public static MainMineFragment fragment;

    /**
     * param1 should be a JSON string. It is stored under "agrs1", the same key onHiddenChanged
     * reads, so both spellings must stay in sync.
     */
    public static MainMineFragment newInstance(String param1) {

        fragment = new MainMineFragment();

        Bundle args = new Bundle();

        args.putString("agrs1", param1);

        fragment.setArguments(args);

        return fragment;

    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Inflates with no parent, so the root layout's own parameters are not applied against a
        // container.
        return View.inflate(getActivity(), R.layout.fragment_main_mine, null);
    }


    /**
     * Sets the top spacer's height in pixels. It reads rootView, so it works only after initView
     * has stored the view.
     */
    private void setStausHeight(int mheight) {
        RelativeLayout view_top = (RelativeLayout) rootView.findViewById(R.id.view_top);
        ViewGroup.LayoutParams params = view_top.getLayoutParams();
        params.height = mheight;
        view_top.setLayoutParams(params);
    }

    @Override
    protected void initView(View view) {
        rootView = view;
        // The status bar is made transparent only on API 21 and above. For client state "1" or
        // "2", the top spacer is then resized to the height Util.getWindowStateHeight returns. Any
        // other state keeps the layout's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.TRANSPARENT);
        }
        String state = preferenceConfig.getClientState();
        if ("1".equals(state)) {
            setStausHeight(Util.getWindowStateHeight(getContext()));
        } else if ("2".equals(state)) {
            setStausHeight(Util.getWindowStateHeight(getContext()));
        }

        setMiddleTitle("我的");
        iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        tv_card_number = (TextView) view.findViewById(R.id.tv_card_number);
        tv_member_name = (TextView) view.findViewById(R.id.tv_member_name);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_gopay = (TextView) view.findViewById(R.id.tv_gopay);
        tv_client = (TextView) view.findViewById(R.id.tv_client);
        tv_end_date = (TextView) view.findViewById(R.id.tv_end_date);
        // The label is set only for states "1" and "2". Any other state keeps the layout text,
        // which onClick treats like the state "2" label.
        if ("1".equals(preferenceConfig.getClientState())) {
            tv_client.setText("切换到卖家模式");
        } else if ("2".equals(preferenceConfig.getClientState())) {
            tv_client.setText("切换到买家模式");
        }
        rr_noman = (RelativeLayout) view.findViewById(R.id.rr_noman);
        rr_adinfo = (RelativeLayout) view.findViewById(R.id.rr_adinfo);
        rr_userinfo = (RelativeLayout) view.findViewById(R.id.rr_userinfo);
        rr_client = (RelativeLayout) view.findViewById(R.id.rr_client);
        rr_card = (RelativeLayout) view.findViewById(R.id.rr_card);
        rr_print = (RelativeLayout) view.findViewById(R.id.rr_print);
        rr_card_orders = (RelativeLayout) view.findViewById(R.id.rr_card_orders);
        rr_retailorders = (RelativeLayout) view.findViewById(R.id.rr_retailorders);
        rr_market_orders = (RelativeLayout) view.findViewById(R.id.rr_market_orders);
        rr_scan = (RelativeLayout) view.findViewById(R.id.rr_scan);
        rr_bussness = view.findViewById(R.id.rr_bussness);
        rr_bussness = view.findViewById(R.id.rr_bussness);
        rr_tuijian = view.findViewById(R.id.rr_tuijian);

        rr_set = view.findViewById(R.id.rr_set);
        rr_group = view.findViewById(R.id.rr_group);
        rr_money = view.findViewById(R.id.rr_money);
        rr_info_set = (RelativeLayout) view.findViewById(R.id.rr_info_set);
        tv_info_set = (TextView) view.findViewById(R.id.tv_info_set);
        rr_check_coupon = (RelativeLayout) view.findViewById(R.id.rr_check_coupon);
        rr_create_group = (RelativeLayout) view.findViewById(R.id.rr_create_group);
        // Unlike the checks above, this calls equals on the returned value, so getClientState()
        // must not be null here.
        if (preferenceConfig.getClientState().equals("1")) {
            tv_info_set.setText("我的会员");
        } else if (preferenceConfig.getClientState().equals("2")) {
            tv_info_set.setText("商家基本信息");
        }
    }

    /**
     * Refreshes only when the fragment becomes visible. The profile data comes from the argument
     * string fixed at creation, so each show repaints the same values. If "sta" is not "1", the
     * header is left as it was. A missing key or bad JSON throws and is caught, so any fields not
     * yet set keep their old values.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            changeClient();
            try {
                String args1 = getArguments().getString("agrs1");
                JSONObject json = new JSONObject(args1);
                if ("1".equals(json.getString("sta"))) {
                    String nickName = json.getString("nickname");
                    if (!TextUtils.isEmpty(nickName)) {
                        tv_nickname.setText(nickName);
                    } else {

                        // Masks the middle four digits of an 11-digit run: "13812345678" becomes
                        // "138****5678". Shorter numbers do not match and are shown as given.
                        String phone = json.getString("mobile").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                        tv_nickname.setText(phone);

                    }
                    // Only the exact label for the ordinary tier gets the plain background with
                    // opaque dark-gray text (0xff4b4b4b). Any other label gets the VIP background
                    // and opaque white text.
                    if ("普通会员".equals(json.getString("member"))) {
                        tv_member_name.setBackgroundResource(R.mipmap.normal_bg);
                        tv_member_name.setTextColor(0xff4b4b4b);
                    } else {
                        tv_member_name.setBackgroundResource(R.mipmap.vip_bg);
                        tv_member_name.setTextColor(0xffffffff);
                    }
                    tv_member_name.setText(json.getString("member"));
                    // This hiding can be undone below: ifmember "1" sets the end date VISIBLE
                    // again even when memberend is empty.
                    if (!TextUtils.isEmpty(json.getString("memberend"))) {
                        tv_end_date.setText(json.getString("memberend"));
                    } else {
                        tv_end_date.setVisibility(View.GONE);
                    }

                    Glide.with(App.getAppContext()).load("http://" + json.getString("photo")).
                            error(R.mipmap.icon_defaute_head).
                            transform(new CircleTransform(getActivity()))
                            .placeholder(R.mipmap.icon_defaute_head).
                            into(iv_icon);
                    // For example, cardnum "3" is shown as "3" followed by the count suffix.
                    tv_card_number.setText(String.format("%s张", json.getString("cardnum")));

                    // The pay link is always shown. ifmember only picks between the renew and open
                    // texts and whether the end date is visible or merely invisible, which keeps
                    // its layout space.
                    if ("1".equals(json.getString("ifmember"))) {
                        tv_gopay.setVisibility(View.VISIBLE);
                        tv_end_date.setVisibility(View.VISIBLE);
                        tv_gopay.setText("IFuree会员 去续费");
                    } else {
                        tv_gopay.setVisibility(View.VISIBLE);
                        tv_end_date.setVisibility(View.INVISIBLE);
                        tv_gopay.setText("IFuree会员 去开通");

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps an older instance's destruction from clearing a newer instance
        // created since.
        if (fragment == this) {
            fragment = null;
        }
    }

    /**
     * Uses the fields set in initView, so this must run after it. Hidden rows stay registered but
     * cannot be tapped while GONE.
     */
    @Override
    protected void initLisener() {
        rr_noman.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        tv_gopay.setOnClickListener(this);
        rr_card.setOnClickListener(this);
        rr_set.setOnClickListener(this);
        rr_group.setOnClickListener(this);
        rr_money.setOnClickListener(this);
        rr_tuijian.setOnClickListener(this);
        rr_info_set.setOnClickListener(this);
        rr_check_coupon.setOnClickListener(this);
        rr_create_group.setOnClickListener(this);
        rr_bussness.setOnClickListener(this);
        rr_print.setOnClickListener(this);
        rr_scan.setOnClickListener(this);
        rr_market_orders.setOnClickListener(this);
        rr_retailorders.setOnClickListener(this);
        rr_card_orders.setOnClickListener(this);
        rr_client.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // When isLoggedOut() returns true, the login screen opens and no row action runs.
        if (isLoggedOut()) {
            Intent intent = new Intent(getActivity(), LoginAct.class);
            startActivity(intent);
            return;
        }
        // When checkNet() returns false, the click is dropped here with no further action.
        if (!checkNet()) {
            return;
        }
        Intent intent;
        // The review state is read once for the checkState calls. The other gates read the
        // preferences again. In merchant mode ("2"), any review state other than "3" sends most
        // rows to getUserState instead of their screen.
        String state = preferenceConfig.getState();
        String client = preferenceConfig.getClientState();
        switch (v.getId()) {
            case R.id.iv_icon:
                intent = new Intent(getActivity(), PersonInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_gopay:
                getVipInfo();
                break;
            case R.id.rr_noman://无人超市
                intent = new Intent(getActivity(), NoManShopMainActivity.class);
                startActivity(intent);
                break;
            case R.id.rr_card://我的卡包
                intent = new Intent(getActivity(), MyCardListActivity.class);
                intent.putExtra("bussnessuid", "");
                startActivity(intent);
                break;
            case R.id.rr_card_orders://卡券订单
                intent = new Intent(getActivity(), CardShopOrdersActivity.class);
                startActivity(intent);
                break;
            case R.id.rr_money:
                intent = new Intent(getActivity(), MyMoneyActivity.class);
                startActivity(intent);
                break;
            // In merchant mode the review gate runs first. After it passes, user mode requests VIP
            // data through getVipInfo and merchant mode opens the business-type screen. Any other
            // client state does nothing.
            case R.id.rr_info_set://我的会员 / 商家基本信息

                if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                    getUserState();
                } else {

                    intent = new Intent();
                    if (preferenceConfig.getClientState().equals("1")) {
                        getVipInfo();
                    } else if (preferenceConfig.getClientState().equals("2")) {
                        intent = new Intent(getActivity(), ChangeBussnessTypeActivity.class);
                        startActivity(intent);
                    }
                }

                break;
            case R.id.rr_bussness:

                // checkState returns true only after it has shown a toast for a blocking review
                // state. This row applies it in both modes, unlike the coupon check, which applies
                // it only in merchant mode.
                if (!checkState(state)) {
                    intent = new Intent(getActivity(), ChangeBussnessTypeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rr_market_orders://闪购订单
                if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                    getUserState();
                } else {

                    // Shop id "0" opens one orders screen. Any other value, including null, opens
                    // the alternative one.
                    String isMarket = preferenceConfig.getShopId();
                    if ("0".equals(isMarket)) {
                        intent = new Intent(getActivity(), MyMarketOrderActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), DaPengMyMarketOrderActivity.class);
                        startActivity(intent);

                    }
                }

                break;
            case R.id.rr_create_group://发布闪购
                if (!checkState(state)) {
                    // An empty or null group type shows a toast and stops. Any non-empty value
                    // asks the server through getSelfEmp before the publish screen opens.
                    if (TextUtils.isEmpty(preferenceConfig.getGroupType())) {
                        showToast("没有发布团购权限");
                    } else {
                        getSelfEmp();

                    }
                }
                break;
            case R.id.rr_group://团购管理
                if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                    getUserState();
                }

                break;
            case R.id.rr_scan://扫码
                if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                    getUserState();
                } else {
                    // When camera permission is already granted, the scanner opens at once.
                    // Otherwise it opens from the grant callback. Denial does nothing, and both
                    // paths choose the scanner activity by shop id exactly as the orders row does.
                    String[] pers = new String[]{Manifest.permission.CAMERA};
                    if (PermissionsUtil.hasPermission(getActivity(), pers)) {
                        if ("0".equals(preferenceConfig.getShopId())) {
                            intent = new Intent(getActivity(), QrCodeActivity.class);
                            intent.putExtra("code", "qrcode");
                            startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), DaPengQrCodeActivity.class);
                            intent.putExtra("code", "qrcode");
                            startActivity(intent);

                        }
                    } else {
                        // The callback reads the shop id again when permission is granted, so it
                        // uses the value current at that time, not the one from the tap.
                        PermissionsUtil.requestPermission(getActivity(), new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permissions) {
                                if ("0".equals(preferenceConfig.getShopId())) {

                                    Intent intent = new Intent(getActivity(), QrCodeActivity.class);
                                    intent.putExtra("code", "qrcode");
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), DaPengQrCodeActivity.class);
                                    intent.putExtra("code", "qrcode");
                                    startActivity(intent);

                                }
                            }

                            @Override
                            public void permissionDenied(@NonNull String[] permissions) {

                            }
                        }, pers, false, null);
                    }

                }

                break;
            case R.id.rr_check_coupon:
                // The two-argument overload applies the review check only in merchant mode, so
                // user mode always opens the coupon check.
                if (!checkState(state, client)) {
                    intent = new Intent(getActivity(), CheckGroupCouponAct.class);
                    startActivity(intent);

                }
                break;
            case R.id.rr_set://设置
                if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                    getUserState();
                } else {

                    intent = new Intent(getActivity(), SetActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rr_print://打印机设置
                if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                    getUserState();
                } else {

                    intent = new Intent(getActivity(), PrinterSetActivity.class);
                    // Passes a one-element boolean array holding the connection flag for printer
                    // 0.
                    intent.putExtra("connect_status", getConnectState());
                    startActivity(intent);
                }

                break;
            case R.id.rr_tuijian://推荐
                if ("2".equals(preferenceConfig.getClientState()) && !"3".equals(preferenceConfig.getState())) {
                    getUserState();
                } else {

                    Intent mIntent = new Intent(getActivity(), RecommendActivity.class);
                    startActivity(mIntent);
                }
                break;
            case R.id.rr_client://切换用户版
                // The target mode comes from the label text, not the preference. The label written
                // for state "1" sends "2", and any other text sends "1". Only the broadcast is
                // sent here; the label is not changed.
                Intent client_intent = new Intent("change_client");
                String client_text = tv_client.getText().toString();
                if ("切换到卖家模式".equals(client_text)) {
                    client_intent.putExtra("client", "2");
                } else {
                    client_intent.putExtra("client", "1");

                }
                getActivity().sendBroadcast(client_intent);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog on subscription, which happens on the calling main thread, and
     * binds the chain to the fragment lifecycle. It then posts the uid to the VIP endpoint on an
     * IO thread and handles the reply on the main thread. With sta "1", VipActivity opens with the
     * whole reply as "data". Otherwise the server's "err" text is shown as a toast.
     */
    private void getVipInfo() {
        Observable.just(ApiConfig.GO_VIP_PAGE).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> param = new HashMap<>();
                            param.put("uid", preferenceConfig.getUid());


                            // The post result is parsed directly. Any network or parse exception
                            // is printed and the chain carries on with a null JSONObject.
                            json = new JSONObject(OkHttpClientManager.post(s, param));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return json;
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
                        Intent intent = new Intent(getActivity(), VipActivity.class);

                        intent.putExtra("data", json.toString());
                        startActivity(intent);
                    } else {
                        // For a null reply, this line throws and the catch below prints it, so
                        // only the dialog dismissal is visible.
                        showToast(json.getString("err"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fills one slot, for printer index 0, which is true only when the service reports status 3. A
     * RemoteException leaves it false. The cast requires the host activity to be MainActivity.
     */
    private boolean[] getConnectState() {
        boolean[] state = new boolean[1];
        for (int i = 0; i < 1; i++) {
            try {
                if (((MainActivity) getActivity()).gpService.getPrinterConnectStatus(i) == 3) {
                    state[i] = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Uses the same pipeline as getVipInfo against the market endpoint. With sta "1", the publish
     * screen opens with selfsupport "1" when the reply says "1", and "2" for any other value. Any
     * other reply, or a null one, only closes the dialog.
     */
    private void getSelfEmp() {
        Observable.just(ApiConfig.GET_IS_MARKET).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadDialog();
            }
        }).compose(this.<String>bindToLifecycle()).observeOn(Schedulers.io())
                .map(new Func1<String, JSONObject>() {
                    @Override
                    public JSONObject call(String s) {
                        JSONObject json = null;
                        try {
                            Map<String, String> param = new HashMap<>();
                            param.put("uid", preferenceConfig.getUid());


                            json = new JSONObject(OkHttpClientManager.post(s, param));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return json;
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
                        Intent intent = new Intent(getActivity(), IssueGroupAct.class);
                        if ("1".equals(json.getString("selfsupport"))) {
                            intent.putExtra("selfsupport", "1");

                        } else {
                            intent.putExtra("selfsupport", "2");


                        }
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * In user mode this returns false, so the caller proceeds. In merchant mode ("2") it defers to
     * the single-argument check.
     */
    private boolean checkState(String state, String clientState) {
        if ("2".equals(clientState)) {
            return checkState(state);
        } else {
            return false;

        }

    }

    /**
     * Review state "1", "2" or "4" shows its toast and returns true, which blocks the caller. "3",
     * null and any other value return false with no toast.
     */
    private boolean checkState(String state) {
        boolean hasCheck = false;
        if ("1".equals(state)) {
            showToast("未提交审核");
            hasCheck = true;
        } else if ("2".equals(state)) {
            showToast("正在审核中");
            hasCheck = true;
        } else if ("4".equals(state)) {
            showToast("审核未通过");
            hasCheck = true;
        }
        return hasCheck;
    }

}
