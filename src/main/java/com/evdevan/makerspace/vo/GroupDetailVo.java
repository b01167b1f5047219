/*
 * Groups a detail record with its reviews. The outer object holds ifmember, err and sta, one
 * ListBean under the field named list, and an ArrayList of ReviewBean. The class has no logic:
 * every value is set and read through accessors. Nested objects are returned by reference, so
 * changes made to a returned ListBean or review list show in this object too. ListBean implements
 * Serializable, while the outer class and ReviewBean do not.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The string and object fields start null and sta starts at 0 until their setters run; the outer
 * setters all return void.
 */
public class GroupDetailVo {

    private String ifmember;
    private String err;
    /**
     * Unlike the other top-level values this is an int, so it reads as 0 rather than null when it
     * was never set.
     */
    private int sta;
    /**
     * Holds a single ListBean, not a collection, even though the field is named list.
     */
    private ListBean list;
    /**
     * Declared as ArrayList rather than List, so setReview accepts only ArrayList instances. The
     * list is stored as passed, without a copy.
     */
    private ArrayList<ReviewBean> review;

    public String getIfmember() {
        return ifmember;
    }

    public void setIfmember(String ifmember) {
        this.ifmember = ifmember;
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

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    public ArrayList<ReviewBean> getReview() {
        return review;
    }

    public void setReview(ArrayList<ReviewBean> review) {
        this.review = review;
    }

    /**
     * Every field is a String, so Java serialization covers all of them. No serialVersionUID is
     * declared, so the runtime derives one from the class structure, and adding or removing
     * members changes it.
     */
    public static class ListBean implements Serializable {

        private String id;
        private String business_uid;
        private String groupname;
        private String groupintroduce;
        private String groupprice;
        private String retailprice;
        private String reservation;
        private String number;
        private String rule;
        private String reminder;
        private String image;
        private String notice;
        private String personnum;
        private String nickname;
        private String place;
        private String position1;
        private String position2;
        private String abbreviation;
        private String deposit;//定金
        private String stock;
        private String refund;
        private String graphic;
        private String refundname;
        private String logo;
        private String starttime;
        private String endtime;
        private String type;
        private String typename;
        private String outtime;
        private String remarks;
        private String activity;
        private String groupdetails;

        /**
         * Prices, fees, stock and number in this bean, such as groupprice, deliveryfee,
         * startingprice and vipprice, are stored as text. Any arithmetic needs the caller to parse
         * them first and to handle null or non-numeric values.
         */
        private String xg;
        private String tel1;
        private String deliveryfee;
        private String startingprice;
        private String vipprice;

        public String getVipprice() {
            return vipprice;
        }

        public void setVipprice(String vipprice) {
            this.vipprice = vipprice;
        }

        public String getXg() {
            return xg;
        }

        public void setXg(String xg) {
            this.xg = xg;
        }

        public String getTel1() {
            return tel1;
        }

        public void setTel1(String tel1) {
            this.tel1 = tel1;
        }

        public String getDeliveryfee() {
            return deliveryfee;
        }

        public void setDeliveryfee(String deliveryfee) {
            this.deliveryfee = deliveryfee;
        }

        public String getStartingprice() {
            return startingprice;
        }

        public void setStartingprice(String startingprice) {
            this.startingprice = startingprice;
        }

        public String getActivity() {
            return activity;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public String getSfsj() {
            return sfsj;
        }

        public void setSfsj(String sfsj) {
            this.sfsj = sfsj;
        }

        /**
         * Declared after its accessors, which Java allows; the field starts null like the rest of
         * the bean.
         */
        private String sfsj;//是否以商家

        public String getGraphic() {
            return graphic;
        }

        /**
         * From here to setEndtime each setter returns this, so calls such as
         * setType(a).setTypename(b) can be chained; the other setters in ListBean return void and
         * end a chain.
         */
        public ListBean setGraphic(String graphic) {
            this.graphic = graphic;
            return this;
        }

        public String getRefundname() {
            return refundname;
        }

        public ListBean setRefundname(String refundname) {
            this.refundname = refundname;
            return this;
        }

        public String getOuttime() {
            return outtime;
        }

        public ListBean setOuttime(String outtime) {
            this.outtime = outtime;
            return this;
        }

        public String getTypename() {
            return typename;
        }

        public ListBean setTypename(String typename) {
            this.typename = typename;
            return this;
        }

        public String getType() {
            return type;
        }

        public ListBean setType(String type) {
            this.type = type;
            return this;
        }

        public String getRefund() {
            return refund;
        }

        public ListBean setRefund(String refund) {
            this.refund = refund;
            return this;
        }

        public String getLogo() {
            return logo;
        }

        public ListBean setLogo(String logo) {
            this.logo = logo;
            return this;
        }

        /**
         * starttime, endtime and outtime are plain strings with no parsing or ordering check here,
         * so an end earlier than a start is stored exactly as given.
         */
        public String getStarttime() {
            return starttime;
        }

        public ListBean setStarttime(String starttime) {
            this.starttime = starttime;
            return this;
        }

        public String getEndtime() {
            return endtime;
        }

        public ListBean setEndtime(String endtime) {
            this.endtime = endtime;
            return this;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBusiness_uid() {
            return business_uid;
        }

        public void setBusiness_uid(String business_uid) {
            this.business_uid = business_uid;
        }

        public String getGroupname() {
            return groupname;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public String getGroupintroduce() {
            return groupintroduce;
        }

        public void setGroupintroduce(String groupintroduce) {
            this.groupintroduce = groupintroduce;
        }

        public String getGroupdetails() {
            return groupdetails;
        }

        public void setGroupdetails(String groupdetails) {
            this.groupdetails = groupdetails;
        }

        public String getGroupprice() {
            return groupprice;
        }

        public void setGroupprice(String groupprice) {
            this.groupprice = groupprice;
        }

        public String getRetailprice() {
            return retailprice;
        }

        public void setRetailprice(String retailprice) {
            this.retailprice = retailprice;
        }

        public String getReservation() {
            return reservation;
        }

        public void setReservation(String reservation) {
            this.reservation = reservation;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getRule() {
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        public String getReminder() {
            return reminder;
        }

        public void setReminder(String reminder) {
            this.reminder = reminder;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public String getPersonnum() {
            return personnum;
        }

        public void setPersonnum(String personnum) {
            this.personnum = personnum;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPlace() {
            return place;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public String getPosition1() {
            return position1;
        }

        public void setPosition1(String position1) {
            this.position1 = position1;
        }

        public String getPosition2() {
            return position2;
        }

        public void setPosition2(String position2) {
            this.position2 = position2;
        }

        public String getAbbreviation() {
            return abbreviation;
        }

        public void setAbbreviation(String abbreviation) {
            this.abbreviation = abbreviation;
        }

        public String getDeposit() {
            return deposit;
        }

        public void setDeposit(String deposit) {
            this.deposit = deposit;
        }

        public String getStock() {
            return stock;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }
    }

    /**
     * Not Serializable, unlike ListBean. It is also the element type that GroupEvaluateVo uses for
     * its list, so a change here affects both containers.
     */
    public static class ReviewBean {

        private String replycontent;
        private String replytime;

        public String getReplycontent() {
            return replycontent;
        }

        /**
         * The setters for replycontent, replytime, nickname and logo return this for chaining;
         * those from setId on return void.
         */
        public ReviewBean setReplycontent(String replycontent) {
            this.replycontent = replycontent;
            return this;
        }

        public String getReplytime() {
            return replytime;
        }

        public ReviewBean setReplytime(String replytime) {
            this.replytime = replytime;
            return this;
        }

        public String getNickname() {
            return nickname;
        }

        public ReviewBean setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public String getLogo() {
            return logo;
        }

        public ReviewBean setLogo(String logo) {
            this.logo = logo;
            return this;
        }

        /**
         * These fields are declared after the accessors that use them, which Java allows; all
         * fields of this bean start null until set.
         */
        private String nickname;
        private String logo;

        /**
         * id, purchaseid, buyingid and userid are stored independently, with no check that they
         * agree with each other or with any other record.
         */
        private String id;
        private String purchaseid;
        private String buyingid;
        private String userid;
        /**
         * Kept as a string, so no numeric range is enforced here; any text, including null, is
         * stored as given.
         */
        private String assessment;
        private String content;
        private String image;
        private String createtime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPurchaseid() {
            return purchaseid;
        }

        public void setPurchaseid(String purchaseid) {
            this.purchaseid = purchaseid;
        }

        public String getBuyingid() {
            return buyingid;
        }

        public void setBuyingid(String buyingid) {
            this.buyingid = buyingid;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getAssessment() {
            return assessment;
        }

        public void setAssessment(String assessment) {
            this.assessment = assessment;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
