/*
 * Wraps one shared Retrofit client behind a lazily created singleton. The constructor builds an
 * OkHttpClient with 30-second timeouts and the ServerSetting interceptor, then creates a
 * MovieService proxy once. Each public method takes an Observable from that proxy and passes it,
 * with the caller's ProgressSubscriber, to toSubscribe. toSubscribe runs the request on an io
 * thread and delivers the result on the Android main thread. Callers reach this class only through
 * getInstance, so every call shares the same client settings.
 */
package com.evdevan.makerspace.rxhttp.http;

import com.evdevan.makerspace.net.ServerSetting;
import com.evdevan.makerspace.rxhttp.subscribers.ProgressSubscriber;
import com.evdevan.makerspace.vo.BaseScanGoodBean;
import com.evdevan.makerspace.vo.BaseShopListBean;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 异步封装类
 */

public class HttpMethods {
    /**
     * In seconds, applied separately to connect, read and write, so any one slow phase alone can
     * fail a call after 30 seconds.
     */
    private static final int DEFAULT_TIMEOUT = 30;
    private Retrofit retrofit;
    private MovieService movieService;
    //构造函数私有
    private HttpMethods(){
        //手动创建一个OkHttpClient并设置超时时间
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).build();
        // OkHttp runs this interceptor on every request made through the client built below, so
        // whatever it changes applies to all endpoints.
        builder.addInterceptor(new ServerSetting());

        // The relative paths in MovieService resolve against this base URL. Response bodies become
        // the declared String or bean types through ResponseConvertFactory, and the RxJava adapter
        // lets service methods return Observables.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(ResponseConvertFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("https://api.shop.example/")
                .build();
        // The proxy is created once and shared; a request it describes does not start until
        // toSubscribe subscribes to the returned Observable.
        movieService = retrofit.create(MovieService.class);
    }
    /**
     * 根据uid和buyingid来获取团购详情信息
     * @param subscriber
     */
    public void getGroupDetail(ProgressSubscriber<String> subscriber,String tok, String uid, String buyingid) {
        // Argument order matters: this endpoint takes tok before uid, while updateOsVersion and
        // getAppVersion take uid first. Since all are Strings, swapping them compiles and sends
        // the wrong form fields.
        Observable<String> observable = movieService.getGroupDetail(tok,uid,buyingid);
        toSubscribe(observable, subscriber);
    }

    /**
     * 根据uid来获取当前用户的vip信息
     * @param subscriber
     */
    public void getVipInfo(ProgressSubscriber<String> subscriber, String uid) {
        Observable<String> observable = movieService.getVipInfo(uid);
        toSubscribe(observable, subscriber);
    }
    /**
     * 拉取PC端其他角色的数据
     * @param subscriber
     */
    public void pullCData(ProgressSubscriber<String> subscriber) {
        Observable<String> observable = movieService.pullCData();
        toSubscribe(observable, subscriber);
    }
    /**
     * 根据uid来拉取PC端商户权限的数据
     * @param subscriber
     */
    public void pullBData(ProgressSubscriber<String> subscriber, String tok, String uid) {
        Observable<String> observable = movieService.pullBData(tok,uid);
        toSubscribe(observable, subscriber);
    }
    /**
     * 根据uid来获取当前用户信息
     * @param subscriber
     */
    public void getMineInfo(ProgressSubscriber<String> subscriber, String uid) {
        Observable<String> observable = movieService.getMineInfo(uid);
        toSubscribe(observable, subscriber);
    }
    /**
     * 根据uid和retailid来获取商品信息
     * @param subscriber
     */
    public void goodDetail(ProgressSubscriber<String> subscriber, String uid,String retailid) {
        Observable<String> observable = movieService.goodDetail(uid,retailid);
        toSubscribe(observable, subscriber);
    }
    /**
     * 根据uid来获取当前用户的购物车信息
     * @param subscriber
     */
    public void getCartList(ProgressSubscriber<String> subscriber, String uid,String business_uid) {
        Observable<String> observable = movieService.getCartList(uid,business_uid);
        toSubscribe(observable, subscriber);
    }
    /**
     * 根据页码和店铺id获取店铺详情
     * @param subscriber
     */
    public void getNewShopDetail(ProgressSubscriber<String> subscriber, String page, String wstore_id) {
        Observable<String> observable = movieService.getNewShopDetail(page,wstore_id);
        toSubscribe(observable, subscriber);
    }
    /**
     * 根据uid来更新当前用户的手机系统信息
     * @param subscriber
     */
    public void updateOsVersion(ProgressSubscriber<String> subscriber, String uid,String tok, String phone) {
        Observable<String> observable = movieService.updateOsVersion(uid,tok,phone);
        toSubscribe(observable, subscriber);
    }

    /**
     * 根据uid来获取当前的app信息
     * @param subscriber
     */
    public void getAppVersion(ProgressSubscriber<String> subscriber, String uid, String tok) {
        Observable<String> observable = movieService.getAppVersion(uid, tok);
        toSubscribe(observable, subscriber);
    }

    /**
     * 自动售货机 uid、shopid、rfid 获取价格
     * @param subscriber
     */
    public void iFureeGoPay(ProgressSubscriber<String> subscriber, String uid, String shopid, String rfid) {
        Observable<String> observable = movieService.iFureeGoPay(uid, shopid,rfid);
        toSubscribe(observable, subscriber);
    }

    /**
     * 自动售货机 uid 和 checkoutid ，shopid获取
     * @param subscriber
     */
    public void changeAdUid(ProgressSubscriber<String> subscriber, String uid, String shopid, String checkoutid) {
        Observable<String> observable = movieService.changeAdUid(uid, shopid,checkoutid);
        toSubscribe(observable, subscriber);
    }

    /**
     * 扫码获取扫描商品信息
     * @param subscriber
     */
    public void getScanResult(ProgressSubscriber<String> subscriber, String uid) {
        Observable<String> observable = movieService.getScanResult(uid);
        toSubscribe(observable, subscriber);
    }

    /**
     * 获取商户接口
     * @param subscriber
     */
    public void getShopLists(ProgressSubscriber<BaseShopListBean> subscriber, String uid) {
        // Unlike the String-returning methods, this emits a BaseShopListBean already converted
        // from the response; goIFureeGoPayDetail below does the same with BaseScanGoodBean.
        Observable<BaseShopListBean> observable = movieService.getShopLists(uid);
        toSubscribe(observable, subscriber);
    }

    //在访问HttpMethods时创建单例
    private static class SingletonHolder{
        /**
         * Created when SingletonHolder is first loaded, on the first getInstance call; class
         * initialization makes this happen once even with concurrent callers.
         */
        private static final HttpMethods INSTANCE = new HttpMethods();
    }

    //获取单例
    public static HttpMethods getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * The HTTP call starts on an io thread when s subscribes, and unsubscribing also runs there.
     * onNext, onError and onCompleted are moved to the main thread, so subscribers may update
     * views but must not block. A failure reaches s.onError instead of being thrown to the caller.
     */
    private <T> void toSubscribe(Observable<T> o, Subscriber<T> s){
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }


    /**
     * 自动售货机2 uid、shopid 和 rfid 获取数据详情
     * @param subscriber
     */
    public void goIFureeGoPayDetail(ProgressSubscriber<BaseScanGoodBean> subscriber, String uid, String shopid, String rfid) {
        Observable<BaseScanGoodBean> observable =  movieService.goIFureeGoPayDetail(uid,shopid,rfid);
        toSubscribe(observable, subscriber);
    }
}
