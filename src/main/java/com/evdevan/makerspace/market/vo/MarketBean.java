/*
 * Plain holder with a setter per field: nothing ties the fields set to type, so whoever reads a
 * row picks the fields to use from getType.
 */
package com.evdevan.makerspace.market.vo;

import java.util.ArrayList;

/**
 * A row of a shop home screen. type 0 is the header (banner urls, logo, abbreviation,
 * mainbusiness, notice and the phone tel2); type 1 is a titled group of goods, schoolHomeListVo.
 */
public class MarketBean {

    /**
     * No check is made on this value; a row never given a type reads as 0, the header.
     */
    private int type;
    /**
     * Filled on header rows; stays null until set, so a group row returns null here.
     */
    private ArrayList<String> urls;
    private String logo;
    private String abbreviation;
    private String mainbusiness;
    private String notice;
    /**
     * Header field like logo through notice; each stays null unless set.
     */
    private String tel2;
    /**
     * Filled on group rows; stays null on a header row unless set.
     */
    private SchoolHomeListVo schoolHomeListVo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getMainbusiness() {
        return mainbusiness;
    }

    public void setMainbusiness(String mainbusiness) {
        this.mainbusiness = mainbusiness;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public SchoolHomeListVo getSchoolHomeListVo() {
        return schoolHomeListVo;
    }

    public void setSchoolHomeListVo(SchoolHomeListVo schoolHomeListVo) {
        this.schoolHomeListVo = schoolHomeListVo;
    }
}
