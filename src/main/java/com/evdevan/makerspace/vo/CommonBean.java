package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of one of the server's code tables (delivery dates and times, schools, VIP rights and
 * prices): dm is the code, dmnr the content, dmmc the code's name, py the pinyin or short name and
 * bz a remark. type is set by the VIP screen only. Lists of it travel as Parcelable Intent extras;
 * the parcel format is positional, so writeToParcel and the Parcel constructor keep the same order.
 */
public class CommonBean implements Parcelable {

    private String dm;
    private String dmnr;
    private String dmmc;
    private String py;
    private String bz;
    private String type;

    public CommonBean() {
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getDmnr() {
        return dmnr;
    }

    public void setDmnr(String dmnr) {
        this.dmnr = dmnr;
    }

    public String getDmmc() {
        return dmmc;
    }

    public void setDmmc(String dmmc) {
        this.dmmc = dmmc;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dm);
        dest.writeString(this.dmnr);
        dest.writeString(this.dmmc);
        dest.writeString(this.py);
        dest.writeString(this.bz);
        dest.writeString(this.type);
    }

    protected CommonBean(Parcel in) {
        this.dm = in.readString();
        this.dmnr = in.readString();
        this.dmmc = in.readString();
        this.py = in.readString();
        this.bz = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<CommonBean> CREATOR = new Parcelable.Creator<CommonBean>() {
        @Override
        public CommonBean createFromParcel(Parcel source) {
            return new CommonBean(source);
        }

        @Override
        public CommonBean[] newArray(int size) {
            return new CommonBean[size];
        }
    };
}
