/*
 * A plain mutable row for the all-goods search results: each getter and setter only stores or
 * returns its field, with no checks, so any field may be null when the source left it out. Every
 * field is text, prices and the sales count included, so callers parse them before doing
 * arithmetic.
 */
package com.evdevan.makerspace.vo;

/**
 * A goods row of the all-goods search: goodXl is the sales count as text, mold tells which kind of
 * shop the goods belong to and shopId which shop.
 */
public class SearchBean {

    private String id;
    private String shopId;
    private String goodName;
    private String goodPic;
    /**
     * goodPrice and vipprice are separate strings; nothing here relates them or checks that either
     * holds a number.
     */
    private String goodPrice;
    private String vipprice;
    private String goodXl;
    private String abbreviation;
    /**
     * mold and moldtype are stored side by side with no rule in this class tying one to the other.
     */
    private String mold;
    private String moldtype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodPic() {
        return goodPic;
    }

    public void setGoodPic(String goodPic) {
        this.goodPic = goodPic;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getVipprice() {
        return vipprice;
    }

    public void setVipprice(String vipprice) {
        this.vipprice = vipprice;
    }

    public String getGoodXl() {
        return goodXl;
    }

    public void setGoodXl(String goodXl) {
        this.goodXl = goodXl;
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

    public String getMoldtype() {
        return moldtype;
    }

    public void setMoldtype(String moldtype) {
        this.moldtype = moldtype;
    }
}
