/*
 * Holds the data for one row of VipAdapter, where type picks the row kind and which fields that
 * row reads: name, end time and savings for TYPE1, rights for TYPE2, image URLs for TYPE3, prices
 * for TYPE4 and use info for TYPE5. The adapter does not read the fields that belong to other
 * kinds.
 */
package com.evdevan.makerspace.activity.shop.beans;

import com.evdevan.makerspace.vo.CommonBean;

import java.util.ArrayList;

public class VipBean {
    private ArrayList<String> urlsLists;
    private ArrayList<CommonBean> rights;
    private String vipName;
    private String vipEndTime;
    private String vipSaveMoney;
    private String useInfo;
    private ArrayList<CommonBean> vipPrices;
    /**
     * Defaults to 0, which equals TYPE1, so a bean whose type is never set is shown as a TYPE1
     * row.
     */
    private int type;

    public String getUseInfo() {
        return useInfo;
    }

    public void setUseInfo(String useInfo) {
        this.useInfo = useInfo;
    }

    public ArrayList<CommonBean> getVipPrices() {
        return vipPrices;
    }

    public void setVipPrices(ArrayList<CommonBean> vipPrices) {
        this.vipPrices = vipPrices;
    }

    public ArrayList<String> getUrlsLists() {
        return urlsLists;
    }

    public void setUrlsLists(ArrayList<String> urlsLists) {
        this.urlsLists = urlsLists;
    }

    public ArrayList<CommonBean> getRights() {
        return rights;
    }

    public void setRights(ArrayList<CommonBean> rights) {
        this.rights = rights;
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getVipSaveMoney() {
        return vipSaveMoney;
    }

    public void setVipSaveMoney(String vipSaveMoney) {
        this.vipSaveMoney = vipSaveMoney;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The values skip 3 (TYPE4 is 4).
     */
    public final static int TYPE1 = 0;
    /**
     * These values are returned as RecyclerView view types and used as switch labels, so they must
     * stay distinct.
     */
    public final static int TYPE2 = 1;
    public final static int TYPE3 = 2;
    public final static int TYPE4 = 4;
    public final static int TYPE5 = 5;
}
