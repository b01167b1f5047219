/*
 * Carries the result of a login call: an int status, error text, four session strings, and the
 * lists and user record returned with them. Every member is written through a setter and read
 * through a getter, with no checks or conversions in between.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginVo implements Serializable {
    private String err;
    /**
     * A primitive int, so it reads 0 until setSta is called.
     */
    private int sta;
    /**
     * These four start as empty strings, so their getters return non-null text until a setter is
     * given null. The list fields and userVo start as null.
     */
    private String tok = "", rol = "", uid = "", business = "";
    private ArrayList<LoginListVo> loginListVos;
    private ArrayList<UrlVo> urls;
    private UserVo userVo;
    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly as well as through the accessors.
     */
    ArrayList<InformationBean> infomation;
    ArrayList<GroupOrderBean> buyingsgoods;
    ArrayList<GroupOrderBean> buyingsservice;
    ArrayList<MicroShopBean> microShops;

    public ArrayList<MicroShopBean> getMicroShops() {
        return microShops;
    }

    /**
     * Stores the caller's list reference rather than a copy, so later edits to that list are
     * visible through getMicroShops.
     */
    public void setMicroShops(ArrayList<MicroShopBean> microShops) {
        this.microShops = microShops;
    }

    public ArrayList<InformationBean> getInfomation() {
        return infomation;
    }

    public void setInfomation(ArrayList<InformationBean> infomation) {
        this.infomation = infomation;
    }

    public ArrayList<GroupOrderBean> getBuyingsgoods() {
        return buyingsgoods;
    }

    public void setBuyingsgoods(ArrayList<GroupOrderBean> buyingsgoods) {
        this.buyingsgoods = buyingsgoods;
    }

    public ArrayList<GroupOrderBean> getBuyingsservice() {
        return buyingsservice;
    }

    public void setBuyingsservice(ArrayList<GroupOrderBean> buyingsservice) {
        this.buyingsservice = buyingsservice;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public int getSta() {
        return sta;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTok() {
        return tok;
    }

    public void setTok(String tok) {
        this.tok = tok;
    }

    public String getRol() {
        return rol;
    }

    public void setRol(String rol) {
        this.rol = rol;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public ArrayList<LoginListVo> getLoginListVos() {
        return loginListVos;
    }

    public void setLoginListVos(ArrayList<LoginListVo> loginListVos) {
        this.loginListVos = loginListVos;
    }

    public ArrayList<UrlVo> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<UrlVo> urls) {
        this.urls = urls;
    }

    public UserVo getUserVo() {
        return userVo;
    }

    public void setUserVo(UserVo userVo) {
        this.userVo = userVo;
    }
}
