/*
 * Holds an order body that is only ever written: screens fill it through the setters and Gson
 * serializes the whole object, so no getter reads a field back in Java. The order of setter calls
 * does not matter. A field that is never set stays null, and Gson by default leaves null fields
 * out of the JSON instead of sending them as null.
 */
package com.evdevan.makerspace.vo;

import java.util.List;

/**
 * An order as the order preview screens submit it: Gson turns it into the JSON that is posted, so
 * the field names are the keys the server reads.
 */
public class OrderPreviewBean {

    /**
     * Every scalar value, money and counts included, is a String, so the caller formats amounts
     * such as deliveryfee before setting them and the server receives them as JSON strings.
     */
    private String uid;
    private String name;
    private String tel;
    private String location;
    private String remarks;
    private String shopid;
    private String business_uid;
    private String timearea;
    private String distributiontype;
    private String deliveryfee;
    private String express;
    private String shoppingbag;
    private String shoppingbagnum;
    private String ifredenvelopes;
    private String vcardid;
    private String shoppingcartid;
    /**
     * The goods lines are stored as the same list the caller passes, so changes made to that list
     * before serialization show up in the posted JSON.
     */
    private List<OrderGood> detail;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public void setBusiness_uid(String business_uid) {
        this.business_uid = business_uid;
    }

    public void setTimearea(String timearea) {
        this.timearea = timearea;
    }

    public void setDistributiontype(String distributiontype) {
        this.distributiontype = distributiontype;
    }

    public void setDeliveryfee(String deliveryfee) {
        this.deliveryfee = deliveryfee;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public void setShoppingbag(String shoppingbag) {
        this.shoppingbag = shoppingbag;
    }

    public void setShoppingbagnum(String shoppingbagnum) {
        this.shoppingbagnum = shoppingbagnum;
    }

    public void setIfredenvelopes(String ifredenvelopes) {
        this.ifredenvelopes = ifredenvelopes;
    }

    public void setVcardid(String vcardid) {
        this.vcardid = vcardid;
    }

    public void setShoppingcartid(String shoppingcartid) {
        this.shoppingcartid = shoppingcartid;
    }

    public void setDetail(List<OrderGood> detail) {
        this.detail = detail;
    }
}
