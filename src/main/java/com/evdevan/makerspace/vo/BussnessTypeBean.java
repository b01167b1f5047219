/*
 * Bean that can travel as either a Parcelable or a Serializable, carrying nine string fields and a
 * selection flag. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, with isSelect last as one byte, because a Parcel is read back by position. Equality and
 * hashing use only id and dmnr, so two beans that differ only in name or selection count as the
 * same in sets and in list lookups.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BussnessTypeBean implements Parcelable, Serializable {

    /**
     * id :
     * dmnr :
     * dmmc :
     * py :
     * dm :
     * xs :
     * xtbz :
     * zxbz :
     * bz :
     */

    private String id;
    private String dmnr;
    private String dmmc;
    private String py;
    private String dm;
    private String xs;
    private String xtbz;
    private String zxbz;
    private String bz;
    private boolean isSelect;


    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getXs() {
        return xs;
    }

    public void setXs(String xs) {
        this.xs = xs;
    }

    public String getXtbz() {
        return xtbz;
    }

    public void setXtbz(String xtbz) {
        this.xtbz = xtbz;
    }

    public String getZxbz() {
        return zxbz;
    }

    public void setZxbz(String zxbz) {
        this.zxbz = zxbz;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public BussnessTypeBean() {
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.dmnr);
        dest.writeString(this.dmmc);
        dest.writeString(this.py);
        dest.writeString(this.dm);
        dest.writeString(this.xs);
        dest.writeString(this.xtbz);
        dest.writeString(this.zxbz);
        dest.writeString(this.bz);
        // A boolean is written as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote, so a new field must be added at the same
     * position in both methods.
     */
    protected BussnessTypeBean(Parcel in) {
        this.id = in.readString();
        this.dmnr = in.readString();
        this.dmmc = in.readString();
        this.py = in.readString();
        this.dm = in.readString();
        this.xs = in.readString();
        this.xtbz = in.readString();
        this.zxbz = in.readString();
        this.bz = in.readString();
        this.isSelect = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; it must be public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<BussnessTypeBean> CREATOR = new Parcelable.Creator<BussnessTypeBean>() {
        @Override
        public BussnessTypeBean createFromParcel(Parcel source) {
            return new BussnessTypeBean(source);
        }

        @Override
        public BussnessTypeBean[] newArray(int size) {
            return new BussnessTypeBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BussnessTypeBean that = (BussnessTypeBean) o;

        // Null-safe comparison: two null ids match, but a null id and a non-null id do not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return dmnr != null ? dmnr.equals(that.dmnr) : that.dmnr == null;

    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses, so equal beans hash alike; for example,
        // id "2" with a null dmnr gives 31 * 50 + 0 = 1550.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (dmnr != null ? dmnr.hashCode() : 0);
        return result;
    }
}
