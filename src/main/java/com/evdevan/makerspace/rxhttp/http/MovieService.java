package com.evdevan.makerspace.rxhttp.http;

import com.evdevan.makerspace.vo.BaseScanGoodBean;
import com.evdevan.makerspace.vo.BaseShopListBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 接口类
 */

public interface MovieService {

    /**
     * 根据uid和buyingid来获取团购详情信息
     * @param uid
     * @return
     */
    @POST("index.php?g=user&m=biz&a=app_buying_detail_b")
    @FormUrlEncoded
    Observable<String> getGroupDetail(@Field("tok") String tok, @Field("uid") String uid, @Field("buying_id") String buyingid);

    /**
     * 根据uid来获取当前用户的vip信息
     * @param uid
     * @return
     */
    @POST("index.php?g=user&m=biz&a=app_main_member_index")
    @FormUrlEncoded
    Observable<String> getVipInfo(@Field("uid") String uid);

    /**
     * 拉取pc端其他角色的菜单信息
     * @return
     */
    @POST("index.php?g=user&m=profile&a=app_rol_change_b2c_201903")
    Observable<String> pullCData();
    /**
     * 根据uid来拉取pc端商户权限的菜单信息
     * @return
     */
    @POST("index.php?g=user&m=profile&a=app_biz_home_page")
    @FormUrlEncoded
    Observable<String> pullBData(@Field("tok")String tok, @Field("uid")String uid);

    /**
     * 根据uid来获取当前用户信息
     * @return
     */
    @POST("index.php?g=user&m=biz&a=app_main_member_home")
    @FormUrlEncoded
    Observable<String> getMineInfo(@Field("uid") String uid);

    /**
     * 根据uid来获取当前商品信息
     * @param uid retailid
     * @return
     */
    @POST("index.php?g=user&m=biz&a=app_wstore_retail_detail")
    @FormUrlEncoded
    Observable<String> goodDetail(@Field("uid") String uid, @Field("retailid") String retailid);

    /**
     * 根据uid来获取当前用户的购物车信息
     * @param
     * @return
     */
    @POST("index.php?g=user&m=biz&a=app_wstore_shopping_cart_list")
    @FormUrlEncoded
    Observable<String> getCartList(@Field("uid") String uid,@Field("business_uid")String business_uid);

    /**
     * 即时购
     * @return
     */
    @POST("index.php?g=user&m=profile&a=app_wstore_info_v2")
    @FormUrlEncoded
    Observable<String> getNewShopDetail(@Field("page") String page,@Field("wstore_id") String wstore_id);

    /***
     * 更新特定用户ID 当前的操作系统
     * @return
     */
    @POST("index.php?g=user&m=public&a=app_user_phone")
    @FormUrlEncoded
    Observable<String> updateOsVersion(@Field("uid") String uid, @Field("tok") String tok, @Field("phone") String phone);

    /**
     * 获取当前的软件版本信息
     * @return
     */
    @POST("index.php?g=user&m=public&a=app_system_version")
    @FormUrlEncoded
    Observable<String> getAppVersion(@Field("uid") String uid, @Field("tok") String tok);


    /**
     * 自动售货机
     * @param uid
     * @param rfid
     * @param shopid
     * @return
     */
    @POST("index.php?g=user&m=biz&a=app_main_retail_price")
    @FormUrlEncoded
    Observable<String> iFureeGoPay(@Field("uid") String uid, @Field("shopid")String shopid, @Field("rfid")String rfid);

    /**
     * 自动售货机
     * @param uid
     * @param shopid
     * @param checkoutid
     * @return
     */
    @POST("index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_updateuid")
    @FormUrlEncoded
    Observable<String> changeAdUid(@Field("uid") String uid, @Field("shopid")String shopid, @Field("checkoutid")String checkoutid);

    /**
     * 扫码获取扫描商品信息
     * @param uid
     * @return
     */
    @POST("index.php?g=user&m=biz&a=app_dp_unmanned_supermarket_updateuid")
    @FormUrlEncoded
    Observable<String> getScanResult(@Field("uid") String uid);

    /**
     * 获取商户接口
     * @param uid
     * @return
     */
    @POST("index.php?g=user&m=public&a=app_main_marketlist")
    @FormUrlEncoded
    Observable<BaseShopListBean> getShopLists(@Field("uid") String uid);


    /**
     * 自助出售机2 通过 uid、shopid 和 rfid 码获取
     * @param uid
     * @param shopid
     * @param rfid
     * @return
     */
    @POST("index.php?g=user&m=biz&a=app_main_retail_detail")
    @FormUrlEncoded
    Observable<BaseScanGoodBean> goIFureeGoPayDetail(@Field("uid") String uid, @Field("shopid")String shopid, @Field("rfid")String rfid);
}
