/*
 * Only ListBean carries data: five text fields, readable through getters and flattened to and from
 * a Parcel in a fixed order. The outer class declares no fields of its own.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Group-buying orders of the B side. An order reaches DeliverGoodActivity as a Parcelable extra.
 */
public class BGroupOrderVo {

    /**
     * One group-buying order. The parcel format is positional: writeToParcel and the Parcel
     * constructor keep the same order.
     */
    public static class ListBean implements Parcelable {

        /**
         * Prices, counts and totals stay text as sent, so screens show them without parsing.
         */
        private String groupname;
        private String groupprice;
        private String number;
        private String total;
        private String location;

        public String getGroupname() {
            return groupname;
        }

        public String getGroupprice() {
            return groupprice;
        }

        public String getNumber() {
            return number;
        }

        public String getTotal() {
            return total;
        }

        public String getLocation() {
            return location;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order is groupname, groupprice, number, total, location. Swapping two lines here
         * without the same swap in the constructor would put, say, the price into the name.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.groupname);
            dest.writeString(this.groupprice);
            dest.writeString(this.number);
            dest.writeString(this.total);
            dest.writeString(this.location);
        }

        protected ListBean(Parcel in) {
            this.groupname = in.readString();
            this.groupprice = in.readString();
            this.number = in.readString();
            this.total = in.readString();
            this.location = in.readString();
        }

        /**
         * Found by name when the order is read back from an Intent extra; newArray returns an
         * array of nulls of the given length.
         */
        public static final Parcelable.Creator<ListBean> CREATOR = new Parcelable.Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel source) {
                return new ListBean(source);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };
    }
}
