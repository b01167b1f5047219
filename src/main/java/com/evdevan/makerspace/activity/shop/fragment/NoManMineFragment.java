/*
 * Profile menu screen whose rows open web pages, the open-door list or the user's market photo.
 * Three rows launch WebActivity with a fixed url extra, one launches OpenDoorListActivity
 * directly, and the photo row runs getPhoto. getPhoto posts the stored uid to GET_MARKET_PHOTO off
 * the main thread while a loading dialog shows. Back on the main thread it either opens
 * MyPhotoActivity with the returned photo value, or shows a toast with the server's err text or a
 * network message.
 */
package com.evdevan.makerspace.activity.shop.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.activity.WebActivity;
import com.evdevan.makerspace.activity.shop.MyPhotoActivity;
import com.evdevan.makerspace.activity.shop.OpenDoorListActivity;
import com.evdevan.makerspace.base.BaseFragment;
import com.evdevan.makerspace.common.ApiConfig;
import com.evdevan.makerspace.net.OkHttpClientManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NoManMineFragment extends BaseFragment {

    private View rr_aboutus;
    private View rr_cooperation;
    private View rr_open;
    private View rr_use;
    private View rr_photo;

    @Override
    protected View initContentView(LayoutInflater inflater) {
        return inflater.inflate(com.evdevan.makerspace.R.layout.fragment_noman_mine, null);
    }

    @Override
    protected void initView(View view) {
        setMiddleTitle("我的");
        rr_aboutus = view.findViewById(R.id.rr_aboutus);
        rr_cooperation = view.findViewById(R.id.rr_cooperation);
        rr_use = view.findViewById(R.id.rr_use);
        rr_open = view.findViewById(R.id.rr_open);
        rr_photo = view.findViewById(R.id.rr_photo);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initLisener() {
        rr_open.setOnClickListener(this);
        rr_aboutus.setOnClickListener(this);
        rr_use.setOnClickListener(this);
        rr_cooperation.setOnClickListener(this);
        rr_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rr_aboutus:
                Intent aboutus = new Intent(getActivity(), WebActivity.class);
                // WebActivity reads the page address to load from the url extra; the other two web
                // rows follow the same pattern.
                aboutus.putExtra("url", "https://mp.weixin.qq.com/s/KgRyUjLcLKCoHqBxJdFSYA");
                startActivity(aboutus);
                break;
            case R.id.rr_cooperation:
                Intent cooperation = new Intent(getActivity(), WebActivity.class);
                cooperation.putExtra("url", "http://jk.shopapp.example/hzjm/hzjm.html");
                startActivity(cooperation);
                break;
            case R.id.rr_open:
                // Unlike the web rows, this one passes no extras.
                Intent users = new Intent(getActivity(), OpenDoorListActivity.class);
                startActivity(users);
                break;
            case R.id.rr_photo:
                getPhoto();
                break;
            case R.id.rr_use:
                Intent use = new Intent(getActivity(), WebActivity.class);
                use.putExtra("url", "http://jk.shopapp.example/information/sysc.php");
                startActivity(use);
                break;
        }
    }

    /**
     * Order matters here. doOnSubscribe runs on the subscribing thread, which is the main thread
     * from onClick, so the dialog is up before the request starts. observeOn(io) then moves the
     * blocking post off the UI thread.
     */
    private void getPhoto() {
        Observable.just(ApiConfig.GET_MARKET_PHOTO)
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
                        // Any failure in the post or in parsing the reply leaves jsonObject null
                        // instead of raising onError, so onNext receives null and the network
                        // toast is shown.
                        JSONObject jsonObject = null;
                        try {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", preferenceConfig.getUid());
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
                        // Completion closes the dialog again; after a normal reply onNext has
                        // already done so.
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error also closes the dialog so it does not stay up after a failure.
                        dismissDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        try {
                            dismissDialog();
                            // Success means sta equals the string 1. A missing sta, photo or err
                            // key throws JSONException, which the catch below only prints, so no
                            // toast appears.
                            if (jsonObject != null && "1".equals(jsonObject.getString("sta"))) {
                                Intent photo = new Intent(getActivity(), MyPhotoActivity.class);
                                // The photo value is passed unchanged as the photo extra for
                                // MyPhotoActivity.
                                photo.putExtra("photo", jsonObject.getString("photo"));
                                startActivity(photo);
                            } else if (jsonObject != null) {
                                showToast(jsonObject.getString("err"));
                            } else {
                                showToast("网络异常，请稍后重试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
