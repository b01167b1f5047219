/*
 * Gathers the pieces of one shop detail view: two header beans, a service list, image entries and
 * item entries, plus an int type tag. All of them are set and read through plain accessors with no
 * checks, and each list is kept by reference.
 */
package com.evdevan.makerspace.vo;

import com.evdevan.makerspace.market.vo.SchoolHomeItemBean;

import java.util.ArrayList;

public class NewShopDetailBean {

    /**
     * Values 0 to 2 intended for type. They equal the numbers in NewServiceHomeBean but are
     * separate constants.
     */
    public static final int TYPE1 = 0;
    public static final int TYPE2 = 1;
    public static final int TYPE3 = 2;
    //头部数据
    private SchoolHomeItemBean schoolHomeItemBean;
    //头部数据
    private ShopHeadDetailBean shopHeadDetailBean;
    //    最新服务列表
    private ArrayList<GroupOrderBean> topNewServices;
    //newShopAdPics：轮播图
    private ArrayList<UrlVo> newShopAdPics;
    //retails：列表数据
    private ArrayList<SchoolHomeItemBean> retails;
    /**
     * Starts at 0, which equals TYPE1, so an instance whose type is never set reads as TYPE1. Any
     * other int is accepted unchecked.
     */
    private int type;

    public SchoolHomeItemBean getSchoolHomeItemBean() {
        return schoolHomeItemBean;
    }

    public void setSchoolHomeItemBean(SchoolHomeItemBean schoolHomeItemBean) {
        this.schoolHomeItemBean = schoolHomeItemBean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<GroupOrderBean> getTopNewServices() {
        return topNewServices;
    }

    public void setTopNewServices(ArrayList<GroupOrderBean> topNewServices) {
        this.topNewServices = topNewServices;
    }

    /**
     * Only one of the two header fields is set by each setter, and neither clears the other.
     */
    public void setShopHeadDetailBean(ShopHeadDetailBean shopHeadDetailBean) {
        this.shopHeadDetailBean = shopHeadDetailBean;
    }

    public ShopHeadDetailBean getShopHeadDetailBean() {
        return shopHeadDetailBean;
    }

    public void setNewShopAdPics(ArrayList<UrlVo> newShopAdPics) {
        this.newShopAdPics = newShopAdPics;
    }

    public ArrayList<UrlVo> getNewShopAdPics() {
        return newShopAdPics;
    }

    /**
     * Keeps the given list reference. Null is stored and returned as is.
     */
    public void setRetails(ArrayList<SchoolHomeItemBean> retails) {
        this.retails = retails;
    }

    public ArrayList<SchoolHomeItemBean> getRetails() {
        return retails;
    }
}
