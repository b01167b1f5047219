/*
 * Holds one goods record as a plain Serializable bean. Every field is a String with a matching
 * getter and setter, and there is no logic, validation or default, so a field that is never set
 * stays null. SchoolHomeListVo collects these beans into lists, and SchoolHomeVo carries those
 * lists under qtsp.
 */
package com.evdevan.makerspace.market.vo;

import java.io.Serializable;

/**
 * Serializable works here because every field is a String; a field of a non-serializable type
 * would make Java serialization of this bean, and of the lists holding it, fail.
 */
public class SchoolHomeItemBean implements Serializable{

    /**
     * id            //商品ID
     * sptm          //商品条码
     * spmc         //商品名称
     * abbreviation    后台定义的规格
     * mold            // 'coupon' => 现金券，'material'=> 实物
     * ssdp            //所属店铺
     * yjfl             // 一级分类
     * ejfl              //二级分类
     * shopid        //所属店ID
     * price
     * spms            //商品描述
     * sptp
     * stock           //库存
     * spxl              //销量
     * sppf                //评分
     * sfsj                //上架时间
     * bq                //标签
     * bz                //标志 1 正常 2锁定
     */

    private String id, sptm, spmc, ssdp, yjfl, ejfl,
            price, spms, sptp,shopid,type,vipprice,originalprice,abbreviation,mold;
    /**
     * stock, spxl and sppf are Strings, as are price, vipprice and originalprice above, so code
     * that compares or adds them must parse them and handle null, empty or non-numeric text
     * itself.
     */
    private String stock,spxl;
    private String sppf;
    private String sfsj;
    private String bq;
    /**
     * bz is stored as given; nothing here limits it to the two values listed in the comment above,
     * so readers must tolerate other text or null.
     */
    private String bz;

    /**
     * Every accessor pair in this class just reads or overwrites its field; setters accept null
     * and getters return whatever was last stored.
     */
    public String getSfsj() {
        return sfsj;
    }

    public void setSfsj(String sfsj) {
        this.sfsj = sfsj;
    }

    public String getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(String originalprice) {
        this.originalprice = originalprice;
    }

    public String getVipprice() {
        return vipprice;
    }

    public void setVipprice(String vipprice) {
        this.vipprice = vipprice;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getMold() {
        return mold;
    }

    public void setMold(String mold) {
        this.mold = mold;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getSpxl() {
        return spxl;
    }

    public void setSpxl(String spxl) {
        this.spxl = spxl;
    }

    public String getSppf() {
        return sppf;
    }

    public void setSppf(String sppf) {
        this.sppf = sppf;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSptm() {
        return sptm;
    }

    public void setSptm(String sptm) {
        this.sptm = sptm;
    }

    public String getSpmc() {
        return spmc;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getSsdp() {
        return ssdp;
    }

    public void setSsdp(String ssdp) {
        this.ssdp = ssdp;
    }

    public String getYjfl() {
        return yjfl;
    }

    public void setYjfl(String yjfl) {
        this.yjfl = yjfl;
    }

    public String getEjfl() {
        return ejfl;
    }

    public void setEjfl(String ejfl) {
        this.ejfl = ejfl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSpms() {
        return spms;
    }

    public void setSpms(String spms) {
        this.spms = spms;
    }

    public String getSptp() {
        return sptp;
    }

    public void setSptp(String sptp) {
        this.sptp = sptp;
    }


    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getBq() {
        return bq;
    }

    public void setBq(String bq) {
        this.bq = bq;
    }

    /**
     * type has no entry in the field list at the top; like the other fields it is free text with
     * no default.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
