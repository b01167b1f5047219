/*
 * Carries a record of twenty-three string fields plus a list of OrderMarketDetail entries, each of
 * seven strings, between Android components as a Parcelable. writeToParcel and the protected
 * Parcel constructors must read exactly what was written in the same order, since a Parcel carries
 * no field names; CREATOR is what Android uses to rebuild each type. The no-argument constructors
 * and setters serve the other path, where an empty bean is filled field by field.
 */
package com.evdevan.makerspace.market.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Fields are scattered between the accessors, and the parcel order matches the declaration order
 * only for the first six fields, so consult writeToParcel, not the field list, when adding a
 * field.
 */
public class OrderMarketBean implements Parcelable {
    private String time;
    private String state;
    private String id;
    private String settlementno;
    private String pjtime;
    private String pjstate;

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    /**
     * cost, business_uid and condition are declared early but are the last strings written, as
     * condition, business_uid, cost in slots 21 to 23.
     */
    private String cost;
    private String business_uid;
    private String condition;

    public String getShoppingbagsize() {
        return shoppingbagsize;
    }

    public void setShoppingbagsize(String shoppingbagsize) {
        this.shoppingbagsize = shoppingbagsize;
    }

    private String shoppingbagsize;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    private String total;
    private String usestate;

    public String getDeliveryfee() {
        return deliveryfee;
    }

    public void setDeliveryfee(String deliveryfee) {
        this.deliveryfee = deliveryfee;
    }

    private String deliveryfee;
    private String location;
    private String name;
    private String tel;
    private String coupon;
    private String abbreviation;
    private String place;
    private String moldtype;
    private String shopid;
    private String shoppingbag;
    private String shoppingbagnum;

    public String getShoppingbagnum() {
        return shoppingbagnum;
    }

    public void setShoppingbagnum(String shoppingbagnum) {
        this.shoppingbagnum = shoppingbagnum;
    }

    public String getShoppingbag() {
        return shoppingbag;
    }

    public void setShoppingbag(String shoppingbag) {
        this.shoppingbag = shoppingbag;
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

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }


    public String getUsestate() {
        return usestate;
    }

    public void setUsestate(String usestate) {
        this.usestate = usestate;
    }

    public List<OrderMarketBean.OrderMarketDetail> getDetail() {
        return detail;
    }

    public void setDetail(List<OrderMarketBean.OrderMarketDetail> detail) {
        this.detail = detail;
    }

    /**
     * Travels as a typed list; getDetail returns this same list, so edits through it change the
     * bean.
     */
    private List<OrderMarketDetail> detail;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSettlementno() {
        return settlementno;
    }

    public void setSettlementno(String settlementno) {
        this.settlementno = settlementno;
    }

    public String getPjtime() {
        return pjtime;
    }

    public void setPjtime(String pjtime) {
        this.pjtime = pjtime;
    }

    public String getPjstate() {
        return pjstate;
    }

    public void setPjstate(String pjstate) {
        this.pjstate = pjstate;
    }

    /**
     * Implements both Parcelable and Serializable, so a detail can travel in a Parcel via CREATOR
     * or through Java serialization; all seven fields are String, and with no serialVersionUID
     * declared the runtime derives one from the class shape.
     */
    public static class OrderMarketDetail implements Parcelable, Serializable {
        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        /**
         * Declared first but written and read last in the parcel; its position there is what must
         * stay matched.
         */
        private String number;
        private String id;
        private String settlementid;
        private String retailid;
        private String price;
        private String spmc;
        private String sptp;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSettlementid() {
            return settlementid;
        }

        public void setSettlementid(String settlementid) {
            this.settlementid = settlementid;
        }

        public String getRetailid() {
            return retailid;
        }

        public void setRetailid(String retailid) {
            this.retailid = retailid;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSpmc() {
            return spmc;
        }

        public void setSpmc(String spmc) {
            this.spmc = spmc;
        }

        public String getSptp() {
            return sptp;
        }

        public void setSptp(String sptp) {
            this.sptp = sptp;
        }

        /**
         * Needed because declaring the Parcel constructor removes Java's implicit no-argument one;
         * building an empty detail and calling setters relies on it.
         */
        public OrderMarketDetail() {
        }

        @Override
        public int describeContents() {
            // 0 means no file descriptors are among the written values, which holds since only
            // strings are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes seven strings as id, settlementid, retailid, price, spmc, sptp, number and
            // ignores flags; a null field is written as a null string and reads back as null.
            dest.writeString(this.id);
            dest.writeString(this.settlementid);
            dest.writeString(this.retailid);
            dest.writeString(this.price);
            dest.writeString(this.spmc);
            dest.writeString(this.sptp);
            dest.writeString(this.number);
        }

        protected OrderMarketDetail(Parcel in) {
            // Reads in exactly the write order; swapping two lines would silently put, say, the
            // price text into retailid rather than fail, since every slot is a string.
            this.id = in.readString();
            this.settlementid = in.readString();
            this.retailid = in.readString();
            this.price = in.readString();
            this.spmc = in.readString();
            this.sptp = in.readString();
            this.number = in.readString();
        }

        public static final Parcelable.Creator<OrderMarketDetail> CREATOR = new Parcelable.Creator<OrderMarketDetail>() {
            @Override
            public OrderMarketDetail createFromParcel(Parcel source) {
                return new OrderMarketDetail(source);
            }

            @Override
            public OrderMarketDetail[] newArray(int size) {
                return new OrderMarketDetail[size];
            }
        };
    }

    /**
     * Kept for the same reason as in OrderMarketDetail: without it there would be no way to create
     * an empty bean for the setters to fill.
     */
    public OrderMarketBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twenty-three strings and then detail; the protected constructor must mirror this
        // sequence one for one. writeTypedList stores the element count first, or -1 for a null
        // list, then each element.
        dest.writeString(this.time);
        dest.writeString(this.state);
        dest.writeString(this.id);
        dest.writeString(this.settlementno);
        dest.writeString(this.pjtime);
        dest.writeString(this.pjstate);
        dest.writeString(this.total);
        dest.writeString(this.usestate);
        dest.writeString(this.deliveryfee);
        dest.writeString(this.location);
        dest.writeString(this.name);
        dest.writeString(this.tel);
        dest.writeString(this.coupon);
        dest.writeString(this.abbreviation);
        dest.writeString(this.place);
        dest.writeString(this.moldtype);
        dest.writeString(this.shopid);
        dest.writeString(this.shoppingbag);
        dest.writeString(this.shoppingbagnum);
        dest.writeString(this.shoppingbagsize);
        dest.writeString(this.condition);
        dest.writeString(this.business_uid);
        dest.writeString(this.cost);
        // A null detail is rebuilt as null and an empty one as an empty list, because
        // createTypedArrayList returns null on the -1 count.
        dest.writeTypedList(this.detail);
    }

    protected OrderMarketBean(Parcel in) {
        // Mirrors writeToParcel slot for slot, e.g. slot 7 is total and slot 21 is condition; a
        // new field must go at the same position in both methods or every later value shifts by
        // one.
        this.time = in.readString();
        this.state = in.readString();
        this.id = in.readString();
        this.settlementno = in.readString();
        this.pjtime = in.readString();
        this.pjstate = in.readString();
        this.total = in.readString();
        this.usestate = in.readString();
        this.deliveryfee = in.readString();
        this.location = in.readString();
        this.name = in.readString();
        this.tel = in.readString();
        this.coupon = in.readString();
        this.abbreviation = in.readString();
        this.place = in.readString();
        this.moldtype = in.readString();
        this.shopid = in.readString();
        this.shoppingbag = in.readString();
        this.shoppingbagnum = in.readString();
        this.shoppingbagsize = in.readString();
        this.condition = in.readString();
        this.business_uid = in.readString();
        this.cost = in.readString();
        // Builds each element through OrderMarketDetail.CREATOR, so the detail's own reader must
        // also match its writer.
        this.detail = in.createTypedArrayList(OrderMarketDetail.CREATOR);
    }

    /**
     * Android looks up this public static final field by the name CREATOR to rebuild the bean from
     * a Parcel; renaming it or making it non-static breaks unparceling.
     */
    public static final Parcelable.Creator<OrderMarketBean> CREATOR = new Parcelable.Creator<OrderMarketBean>() {
        @Override
        public OrderMarketBean createFromParcel(Parcel source) {
            return new OrderMarketBean(source);
        }

        @Override
        public OrderMarketBean[] newArray(int size) {
            return new OrderMarketBean[size];
        }
    };

    public String getBusiness_uid() {
        return business_uid;
    }

    public void setBusiness_uid(String business_uid) {
        this.business_uid = business_uid;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
