/*
 * Holds one row of string values plus a selection flag and moves it between Android components
 * through a Parcel. writeToParcel and the Parcel constructor handle the ten fields in one fixed
 * order, and the platform calls CREATOR to rebuild instances, so these three parts must change
 * together. The setters for xs, xtbz, zxbz, bz, values and the flag return this so calls can be
 * chained; the setters for id, dmmc, dmnr and dm return nothing.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonListVo implements Parcelable {
    private String id;
    private String dmmc;
    private String dmnr;
    private String dm;
    private boolean isChose;
    private String xs;
    private String xtbz;
    private String zxbz;
    private String bz;

    public String getXs() {
        return xs;
    }

    public CommonListVo setXs(String xs) {
        this.xs = xs;
        return this;
    }

    public String getXtbz() {
        return xtbz;
    }

    public CommonListVo setXtbz(String xtbz) {
        this.xtbz = xtbz;
        return this;
    }

    public String getZxbz() {
        return zxbz;
    }

    public CommonListVo setZxbz(String zxbz) {
        this.zxbz = zxbz;
        return this;
    }

    public String getBz() {
        return bz;
    }

    public CommonListVo setBz(String bz) {
        this.bz = bz;
        return this;
    }

    public String getValues() {
        return values;
    }

    public CommonListVo setValues(String values) {
        this.values = values;
        return this;
    }

    private String values;


    public boolean isChose() {
        return isChose;
    }

    public CommonListVo setChose(boolean chose) {
        isChose = chose;
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDmmc() {
        return dmmc;
    }

    public void setDmmc(String dmmc) {
        this.dmmc = dmmc;
    }

    public String getDmnr() {
        return dmnr;
    }

    public void setDmnr(String dmnr) {
        this.dmnr = dmnr;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    /**
     * Returns 0 because no field is a file descriptor, so no special marshalling flag applies.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.dmmc);
        dest.writeString(this.dmnr);
        dest.writeString(this.dm);
        // The boolean travels as one byte: true writes 1 and false writes 0, and the reader maps
        // any nonzero byte back to true.
        dest.writeByte(this.isChose ? (byte) 1 : (byte) 0);
        dest.writeString(this.xs);
        dest.writeString(this.xtbz);
        dest.writeString(this.zxbz);
        dest.writeString(this.bz);
        dest.writeString(this.values);
    }

    public CommonListVo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a moved or missing read
     * would shift every later string into the wrong field and read the flag from a string's
     * position.
     */
    protected CommonListVo(Parcel in) {
        this.id = in.readString();
        this.dmmc = in.readString();
        this.dmnr = in.readString();
        this.dm = in.readString();
        this.isChose = in.readByte() != 0;
        this.xs = in.readString();
        this.xtbz = in.readString();
        this.zxbz = in.readString();
        this.bz = in.readString();
        this.values = in.readString();
    }

    /**
     * Android finds this public static field by its name CREATOR to rebuild objects; newArray
     * returns an array of the given size whose slots are all null.
     */
    public static final Parcelable.Creator<CommonListVo> CREATOR = new Parcelable.Creator<CommonListVo>() {
        @Override
        public CommonListVo createFromParcel(Parcel source) {
            return new CommonListVo(source);
        }

        @Override
        public CommonListVo[] newArray(int size) {
            return new CommonListVo[size];
        }
    };
}
