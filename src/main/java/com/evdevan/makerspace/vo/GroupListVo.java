package com.evdevan.makerspace.vo;

import java.util.ArrayList;

/**
 * A page of group-buyings (or of group-buying orders on the B home screen) as the server returns
 * it: sta is 1 on success and list holds the rows.
 */
public class GroupListVo {

    private int sta;
    private ArrayList<ListBean> list;

    public int getSta() {
        return sta;
    }

    public ArrayList<ListBean> getList() {
        return list;
    }

    /**
     * One group-buying. image holds picture addresses joined by commas. The order fields
     * (purchaseno, number, name, tel, location, endtime and type, "1" or "2") are filled on the
     * B-side order list only.
     */
    public static class ListBean {

        private String abbreviation;
        private String assessment;
        private String endtime;
        private String groupdetails;
        private String groupname;
        private String groupprice;
        private String id;
        private String image;
        private String location;
        private String name;
        private String number;
        private String personnum;
        private String purchaseno;
        private String retailprice;
        private String tel;
        private String type;
        private String vipprice;

        public String getAbbreviation() {
            return abbreviation;
        }

        public String getAssessment() {
            return assessment;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getGroupdetails() {
            return groupdetails;
        }

        public String getGroupname() {
            return groupname;
        }

        public String getGroupprice() {
            return groupprice;
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getLocation() {
            return location;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getPersonnum() {
            return personnum;
        }

        public String getPurchaseno() {
            return purchaseno;
        }

        public String getRetailprice() {
            return retailprice;
        }

        public String getTel() {
            return tel;
        }

        public String getType() {
            return type;
        }

        public String getVipprice() {
            return vipprice;
        }
    }
}
