/*
 * Holds one order entry for the home order list as plain mutable state. Every field is filled
 * through its setter and read back through the matching getter, with no validation, parsing or
 * derived values between them. Amounts, counts, states and ids are all kept as text exactly as
 * given, so any arithmetic, comparison or formatting is left to the caller. The class declares
 * Serializable and carries an item list and a JSONObject alongside the strings.
 */
package com.evdevan.makerspace.vo;

import com.evdevan.makerspace.market.vo.OrderMarketBean;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于首页订单界面
 */
public class HomeOrderInfoBean implements Serializable{
    private String condition;

    //结算单号
    private String settlementno;
    /**
     * Starts false. The accessors isCheck and setCheck give it the bean property name check, not
     * isCheck, for any tool that derives property names from accessor methods.
     */
    private boolean isCheck;
    //true是会员；false是非会员
    private String ifmember;
    private String ifrefund;
    private String tkstate;
    private String type;
    /**
     * Raw text kept apart from the json field below. The two are set independently, and neither
     * setter updates the other.
     */
    private String json1;
    //判断配送方式
    private String distributiontype;
    //    配送费
    private String deliveryfee;
    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through getDetail, and a null list comes back as null.
     */
    private ArrayList<OrderMarketBean.OrderMarketDetail> detail;
    private String shopName;
    private String orderTitle;
    //    订单状态
    private String state;
    //    使用状态
    private String usestate;
    //    评价状态
    private String pjstate;
    private String orderType;
    //    订单号的id
    private String orderid;
    private String time;
    //    商品名称
    private String goodName;
    //    实付钱
    private String money;
    //    购买数量
    private String count;
    //    优惠券
    private String coupon;
    //    用户id
    private String user_id;
    private String third;
    /**
     * Starts as an empty string, so getNickname returns non-null text until setNickname is called
     * with null. Every other object field starts as null.
     */
    private String nickname = "";
    private String photo;
    private String buying_id;
    //商家id
    private String business_uid;
    private String code;
    private String mobile;
//    图片路径
    private String images;
    /**
     * Stored and returned by reference, so edits made through the object from getJson change this
     * bean's own JSON.
     */
    private transient JSONObject json;

    private String moldtype;
//    购物袋数量
    private String shoppingbagnum;
    private String shopid;
    //    购物袋
    private String shoppingbag ;

    /**
     * Kept separately from money and deliveryfee. No relation between these amounts is computed or
     * checked in this class.
     */
    private String cost ;

    public String getSettlementno() {
        return settlementno;
    }

    public void setSettlementno(String settlementno) {
        this.settlementno = settlementno;
    }

    public String getIfmember() {
        return ifmember;
    }

    /**
     * The membership marker is a String, not a boolean, so callers test it by comparing text. Any
     * text is accepted.
     */
    public void setIfmember(String ifmember) {
        this.ifmember = ifmember;
    }

    public String getIfrefund() {
        return ifrefund;
    }

    public void setIfrefund(String ifrefund) {
        this.ifrefund = ifrefund;
    }

    public String getTkstate() {
        return tkstate;
    }

    public void setTkstate(String tkstate) {
        this.tkstate = tkstate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJson1() {
        return json1;
    }

    public void setJson1(String json1) {
        this.json1 = json1;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * The parameter is named check to differ from the field isCheck, so the assignment needs no
     * this qualifier.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getDeliveryfee() {
        return deliveryfee;
    }

    /**
     * The fee is stored as given, with no parsing or rounding, so 5 and 5.00 remain two different
     * strings.
     */
    public void setDeliveryfee(String deliveryfee) {
        this.deliveryfee = deliveryfee;
    }

    public String getDistributiontype() {
        return distributiontype;
    }

    /**
     * The delivery marker is plain text. No set of allowed values is enforced here.
     */
    public void setDistributiontype(String distributiontype) {
        this.distributiontype = distributiontype;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getShoppingbag() {
        return shoppingbag;
    }

    public void setShoppingbag(String shoppingbag) {
        this.shoppingbag = shoppingbag;
    }

    public String getShoppingbagnum() {
        return shoppingbagnum;
    }

    public void setShoppingbagnum(String shoppingbagnum) {
        this.shoppingbagnum = shoppingbagnum;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getMoldtype() {
        return moldtype;
    }

    public void setMoldtype(String moldtype) {
        this.moldtype = moldtype;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Replaces the reference held in json. Passing null clears it, and getJson then returns null.
     */
    public void setJson(JSONObject json) {
        this.json = json;
    }

    public String getBusiness_uid() {
        return business_uid;
    }

    public void setBusiness_uid(String business_uid) {
        this.business_uid = business_uid;
    }

    public String getBuying_id() {
        return buying_id;
    }

    public void setBuying_id(String buying_id) {
        this.buying_id = buying_id;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUsestate() {
        return usestate;
    }

    public void setUsestate(String usestate) {
        this.usestate = usestate;
    }

    public String getPjstate() {
        return pjstate;
    }

    public void setPjstate(String pjstate) {
        this.pjstate = pjstate;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getMoney() {
        return money;
    }

    /**
     * The paid amount is stored as given. It is never recomputed here from count, coupon,
     * deliveryfee or cost, so the caller must keep them consistent.
     */
    public void setMoney(String money) {
        this.money = money;
    }

    public String getCount() {
        return count;
    }

    /**
     * The count is text, so a value such as 3 must be parsed by the caller before any
     * multiplication with money.
     */
    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Null is accepted and returned unchanged by getDetail, so code that iterates the items must
     * check for null first.
     */
    public void setDetail(ArrayList<OrderMarketBean.OrderMarketDetail> detail) {
        this.detail = detail;
    }

    public ArrayList<OrderMarketBean.OrderMarketDetail> getDetail() {
        return detail;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Stores the cost reference unchanged. Null is allowed.
     */
    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCost() {
        return cost;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(json == null ? null : json.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        try {
            json = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
