/*
 * Describes one entry whose kind is given by the int type, passed to the constructor as one of the
 * TYPE1 to TYPE9 constants. The entry has slots for every kind of content: lists of
 * GroupOrderBean, LoginListVo, RetailBean, UrlVo, InformationBean and String, a MicroShopBean, a
 * coordinate pair and ifureego. The type is stored and returned as given, and nothing here ties a
 * type value to the slots that get filled. Each collection starts null and is stored by reference
 * when set.
 */
package com.evdevan.makerspace.vo;

import java.util.ArrayList;

public class HomeBean {
    /**
     * The constants run from 0 to 8 in order, so TYPEn equals n minus 1; for example TYPE5 is 4
     * and TYPE9 is 8.
     */
    public static final int TYPE1 = 0;
    public static final int TYPE2 = 1;
    public static final int TYPE3 = 2;
    public static final int TYPE4 = 3;
    public static final int TYPE5 = 4;
    public static final int TYPE6 = 5;
    public static final int TYPE7 = 6;
    public static final int TYPE8 = 7;
    public static final int TYPE9 = 8;
    private ArrayList<GroupOrderBean> buyingsServiceGroup;
    private ArrayList<GroupOrderBean> buyingsGoodsGroup;
    private int type;
    private ArrayList<LoginListVo> homeTypes;
    private ArrayList<RetailBean> homeRetails;
    private ArrayList<UrlVo> indexAdUrls;
    private MicroShopBean microShopBean;
    private ArrayList<InformationBean> infomation;
    /**
     * latitude and longitude are primitives, so they read 0.0 until their setters run, and no
     * range check is applied to either.
     */
    private double latitude;

    private double longitude;

    public ArrayList<RetailBean> getRetailx() {
        return retailx;
    }

    public void setRetailx(ArrayList<RetailBean> retailx) {
        this.retailx = retailx;
    }

    private ArrayList<RetailBean> retailx;
    private String ifureego;

    public String getIfureego() {
        return ifureego;
    }

    public void setIfureego(String ifureego) {
        this.ifureego = ifureego;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public ArrayList<InformationBean> getInfomation() {
        return infomation;
    }

    public void setInfomation(ArrayList<InformationBean> infomation) {
        this.infomation = infomation;
    }

    public MicroShopBean getMicroShopBean() {
        return microShopBean;
    }

    public void setMicroShopBean(MicroShopBean microShopBean) {
        this.microShopBean = microShopBean;
    }

    public ArrayList<GroupOrderBean> getBuyingsServiceGroup() {
        return buyingsServiceGroup;
    }

    public void setBuyingsServiceGroup(ArrayList<GroupOrderBean> buyingsServiceGroup) {
        this.buyingsServiceGroup = buyingsServiceGroup;
    }

    public ArrayList<GroupOrderBean> getBuyingsGoodsGroup() {
        return buyingsGoodsGroup;
    }

    public void setBuyingsGoodsGroup(ArrayList<GroupOrderBean> buyingsGoodsGroup) {
        this.buyingsGoodsGroup = buyingsGoodsGroup;
    }

    public ArrayList<LoginListVo> getHomeTypes() {
        return homeTypes;
    }

    public void setHomeTypes(ArrayList<LoginListVo> homeTypes) {
        this.homeTypes = homeTypes;
    }

    public ArrayList<RetailBean> getHomeRetails() {
        return homeRetails;
    }

    public void setHomeRetails(ArrayList<RetailBean> homeRetails) {
        this.homeRetails = homeRetails;
    }

    public ArrayList<UrlVo> getIndexAdUrls() {
        return indexAdUrls;
    }

    public void setIndexAdUrls(ArrayList<UrlVo> indexAdUrls) {
        this.indexAdUrls = indexAdUrls;
    }

    /**
     * This is the only constructor, so every instance starts with a type. Any int is accepted,
     * including values outside 0 to 8, and setType can change it later.
     */
    public HomeBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIndexAdUrls2(ArrayList<UrlVo> indexAdUrls2) {
        this.indexAdUrls2 = indexAdUrls2;
    }

    public ArrayList<UrlVo> getIndexAdUrls2() {
        return indexAdUrls2;
    }

    /**
     * indexAdUrls, indexAdUrls2 and indexAdUrls3 are independent fields; the third holds plain
     * Strings, while the other two hold UrlVo objects.
     */
    private ArrayList<UrlVo> indexAdUrls2;

    public void setIndexAdUrls3(ArrayList<String> indexAdUrls3) {
        this.indexAdUrls3 = indexAdUrls3;
    }

    public ArrayList<String> getIndexAdUrls3() {
        return indexAdUrls3;
    }

    private ArrayList<String> indexAdUrls3;
}
