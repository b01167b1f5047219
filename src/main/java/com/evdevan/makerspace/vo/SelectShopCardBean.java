/*
 * Holds one card record as ten string fields and lets it travel between Android components inside
 * a Parcel. writeToParcel and the Parcel constructor move the fields in the same fixed order, and
 * CREATOR is what the platform calls to rebuild an instance on the receiving side, so these three
 * must always change together.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectShopCardBean  implements Parcelable {

    private String id;
    private String vcardorderid;
    private String uid;
    private String cardnum;
    private String cardpwd;
    private String denomination;
    private String useuid;
    private String usestate;
    private String money;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVcardorderid() {
        return vcardorderid;
    }

    public void setVcardorderid(String vcardorderid) {
        this.vcardorderid = vcardorderid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    public String getCardpwd() {
        return cardpwd;
    }

    public void setCardpwd(String cardpwd) {
        this.cardpwd = cardpwd;
    }

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public String getUseuid() {
        return useuid;
    }

    public void setUseuid(String useuid) {
        this.useuid = useuid;
    }

    public String getUsestate() {
        return usestate;
    }

    public void setUsestate(String usestate) {
        this.usestate = usestate;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or other special object that needs
        // flagging.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order, id first and time tenth; the Parcel constructor
        // reads them back by position alone, so a field added here must be added at the same place
        // there, or every later field shifts by one slot. writeString accepts null, so unset
        // fields come back as null.
        dest.writeString(this.id);
        dest.writeString(this.vcardorderid);
        dest.writeString(this.uid);
        dest.writeString(this.cardnum);
        dest.writeString(this.cardpwd);
        dest.writeString(this.denomination);
        dest.writeString(this.useuid);
        dest.writeString(this.usestate);
        dest.writeString(this.money);
        dest.writeString(this.time);

    }

    /**
     * Lets callers build an empty instance and fill it through the setters, alongside the Parcel
     * constructor.
     */
    public SelectShopCardBean() {
    }

    /**
     * Reads the ten strings in exactly the order writeToParcel wrote them; for example the fourth
     * readString yields cardnum because cardnum was the fourth value written.
     */
    protected SelectShopCardBean(Parcel in) {
        this.id = in.readString();
        this.vcardorderid = in.readString();
        this.uid = in.readString();
        this.cardnum = in.readString();
        this.cardpwd = in.readString();
        this.denomination = in.readString();
        this.useuid = in.readString();
        this.usestate = in.readString();
        this.money = in.readString();
        this.time = in.readString();

    }

    public static final Parcelable.Creator<SelectShopCardBean> CREATOR = new Parcelable.Creator<SelectShopCardBean>() {
        @Override
        public SelectShopCardBean createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which consumes ten strings from
            // source.
            return new SelectShopCardBean(source);
        }

        @Override
        public SelectShopCardBean[] newArray(int size) {
            // Returns an array of the requested length holding only nulls, used when the platform
            // unparcels arrays of this type.
            return new SelectShopCardBean[size];
        }
    };
}
