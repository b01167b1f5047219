/*
 * Stores one address as thirteen nullable strings, with getters and setters for the screens and a
 * Parcelable form built from writeToParcel, the Parcel constructor and CREATOR. uid and areanumber
 * have setters but no getters, so within this class they are read only when written to a parcel.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address of the user. It travels between the address list, the edit screen and the
 * order screens as a Parcelable Intent extra. The parcel format is positional: writeToParcel and
 * the Parcel constructor keep the same order.
 */
public class AddressBean implements Parcelable {

    /**
     * Every field is a string as the server sends it, and writeString and readString carry a null
     * field through the parcel as null.
     */
    private String id;
    private String uid;
    private String name;
    private String sex;
    private String tel;
    private String province;
    private String city;
    private String area;
    private String areanumber;
    private String college;
    private String dormitory;
    private String doorplate;
    /**
     * "1" for the default address.
     */
    private String ifdefault;

    /**
     * Leaves every field null, so an address can be built up with setters.
     */
    public AddressBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreanumber(String areanumber) {
        this.areanumber = areanumber;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getDormitory() {
        return dormitory;
    }

    public void setDormitory(String dormitory) {
        this.dormitory = dormitory;
    }

    public String getDoorplate() {
        return doorplate;
    }

    public void setDoorplate(String doorplate) {
        this.doorplate = doorplate;
    }

    public String getIfdefault() {
        return ifdefault;
    }

    public void setIfdefault(String ifdefault) {
        this.ifdefault = ifdefault;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the thirteen fields in declaration order. A field added here must be read at the same
     * position in the Parcel constructor, or every later field shifts by one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.sex);
        dest.writeString(this.tel);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeString(this.areanumber);
        dest.writeString(this.college);
        dest.writeString(this.dormitory);
        dest.writeString(this.doorplate);
        dest.writeString(this.ifdefault);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, and is reached through
     * CREATOR.
     */
    protected AddressBean(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.name = in.readString();
        this.sex = in.readString();
        this.tel = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
        this.areanumber = in.readString();
        this.college = in.readString();
        this.dormitory = in.readString();
        this.doorplate = in.readString();
        this.ifdefault = in.readString();
    }

    /**
     * Android looks this field up by the name CREATOR when it rebuilds the object from a parcel,
     * so the name and the public static modifiers must stay.
     */
    public static final Parcelable.Creator<AddressBean> CREATOR = new Parcelable.Creator<AddressBean>() {
        @Override
        public AddressBean createFromParcel(Parcel source) {
            return new AddressBean(source);
        }

        // Gives an array of nulls of the asked length for the parcel to fill.
        @Override
        public AddressBean[] newArray(int size) {
            return new AddressBean[size];
        }
    };
}
