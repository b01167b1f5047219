/*
 * Wraps a user info response: status text, error text and a nested UserBean. Both levels implement
 * Parcelable so they can be passed inside Android Intents or Bundles. Each writeToParcel writes
 * its fields in a fixed sequence, and the protected Parcel constructor, reached through CREATOR,
 * reads them back in exactly that sequence. The outer bean nests the UserBean through
 * writeParcelable, so the inner write and read pair runs inside the outer one.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PersonInfoBean implements Parcelable {

    private String err;
    /**
     * The status is kept as text here, unlike the int status used in LoginVo.
     */
    private String sta;
    private UserBean user;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String getSta() {
        return sta;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        // Returns 0 to report that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is err, sta, then user. Parcel data has no field names, so the Parcel
        // constructor must read in this same order.
        dest.writeString(this.err);
        dest.writeString(this.sta);
        // Passes flags through to the nested bean. On reading, UserBean's class loader is used to
        // locate its CREATOR.
        dest.writeParcelable(this.user, flags);
    }

    /**
     * Builds an empty bean for filling through setters. All three fields start null.
     */
    public PersonInfoBean() {
    }

    /**
     * Reads back in the order writeToParcel wrote. Swapping two readString calls would silently
     * put err into sta and sta into err.
     */
    protected PersonInfoBean(Parcel in) {
        this.err = in.readString();
        this.sta = in.readString();
        this.user = in.readParcelable(UserBean.class.getClassLoader());
    }

    /**
     * Android finds this field by the exact name CREATOR to rebuild a PersonInfoBean from a
     * Parcel, so the field must stay public, static and final.
     */
    public static final Parcelable.Creator<PersonInfoBean> CREATOR = new Parcelable.Creator<PersonInfoBean>() {
        @Override
        public PersonInfoBean createFromParcel(Parcel source) {
            return new PersonInfoBean(source);
        }

        @Override
        public PersonInfoBean[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new PersonInfoBean[size];
        }
    };

    /**
     * Profile record nested in PersonInfoBean and marshalled on its own. It has its own err and
     * sta fields, which are separate from the outer bean's fields of the same names.
     */
    public static class UserBean implements Parcelable {

        private String id;
        private String logo;
        private String business;
        private String place;
        private String businessrange;
        private String tel2;
        private String businesslicense;
        private String legalpersonid;
        private String taxrc;
        private String organizationcertificate;
        private String position1;
        private String position2;
        private String remarks;
        private String err;
        private String sta;
        private String state;
        private String type;
        private String nickname;
        /**
         * The only list field. In the parcel it is written between position2 and remarks, not at
         * the point where it is declared.
         */
        private ArrayList<BussnessTypeBean> businessscope;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * Static accessor that returns the same CREATOR instance declared further down. It does
         * not create a new one.
         */
        public static Parcelable.Creator<UserBean> getCREATOR() {
            return CREATOR;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<BussnessTypeBean> getBusinessscope() {
            return businessscope;
        }

        public void setBusinessscope(ArrayList<BussnessTypeBean> businessscope) {
            this.businessscope = businessscope;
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

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getBusiness() {
            return business;
        }

        public void setBusiness(String business) {
            this.business = business;
        }

        public String getPlace() {
            return place;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public String getBusinessrange() {
            return businessrange;
        }

        public void setBusinessrange(String businessrange) {
            this.businessrange = businessrange;
        }

        public String getTel2() {
            return tel2;
        }

        public void setTel2(String tel2) {
            this.tel2 = tel2;
        }

        public String getBusinesslicense() {
            return businesslicense;
        }

        public void setBusinesslicense(String businesslicense) {
            this.businesslicense = businesslicense;
        }

        public String getLegalpersonid() {
            return legalpersonid;
        }

        public void setLegalpersonid(String legalpersonid) {
            this.legalpersonid = legalpersonid;
        }

        public String getTaxrc() {
            return taxrc;
        }

        public void setTaxrc(String taxrc) {
            this.taxrc = taxrc;
        }

        public String getOrganizationcertificate() {
            return organizationcertificate;
        }

        public void setOrganizationcertificate(String organizationcertificate) {
            this.organizationcertificate = organizationcertificate;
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

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getErr() {
            return err;
        }

        public void setErr(String err) {
            this.err = err;
        }

        public String getSta() {
            return sta;
        }

        public void setSta(String sta) {
            this.sta = sta;
        }

        public UserBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the 12 strings from id to position2, then the businessscope list, then the 6
            // strings from remarks to nickname. The constructor below must mirror this exact
            // sequence.
            dest.writeString(this.id);
            dest.writeString(this.logo);
            dest.writeString(this.business);
            dest.writeString(this.place);
            dest.writeString(this.businessrange);
            dest.writeString(this.tel2);
            dest.writeString(this.businesslicense);
            dest.writeString(this.legalpersonid);
            dest.writeString(this.taxrc);
            dest.writeString(this.organizationcertificate);
            dest.writeString(this.position1);
            dest.writeString(this.position2);
            // Moving this line without moving the matching readList shifts every later string into
            // the wrong field.
            dest.writeList(this.businessscope);
            dest.writeString(this.remarks);
            dest.writeString(this.err);
            dest.writeString(this.sta);
            dest.writeString(this.state);
            dest.writeString(this.type);
            dest.writeString(this.nickname);
        }

        /**
         * Mirrors writeToParcel step for step: 12 strings, the list, then 6 strings.
         */
        protected UserBean(Parcel in) {
            this.id = in.readString();
            this.logo = in.readString();
            this.business = in.readString();
            this.place = in.readString();
            this.businessrange = in.readString();
            this.tel2 = in.readString();
            this.businesslicense = in.readString();
            this.legalpersonid = in.readString();
            this.taxrc = in.readString();
            this.organizationcertificate = in.readString();
            this.position1 = in.readString();
            this.position2 = in.readString();
            // A new list is created first because readList adds entries into an existing list. The
            // rebuilt bean therefore never shares a list object with the sender.
            this.businessscope = new ArrayList<BussnessTypeBean>();
            // List elements are resolved with BussnessTypeBean's class loader.
            in.readList(this.businessscope, BussnessTypeBean.class.getClassLoader());
            this.remarks = in.readString();
            this.err = in.readString();
            this.sta = in.readString();
            this.state = in.readString();
            this.type = in.readString();
            this.nickname = in.readString();
        }

        /**
         * Required for readParcelable in the outer bean, which finds it through UserBean's class
         * loader.
         */
        public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {
                return new UserBean(source);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };
    }
}
