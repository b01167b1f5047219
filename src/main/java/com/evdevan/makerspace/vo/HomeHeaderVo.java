/*
 * Holds five lists: UrlVo entries, two GroupOrderBean lists kept apart as serviceList and
 * goodsList, InformationBean entries and LoginListVo entries. The class declares no constructor,
 * so every list is null until its setter runs. Each setter stores the list passed in without
 * copying it.
 */
package com.evdevan.makerspace.vo;

import java.util.ArrayList;

public class HomeHeaderVo {
    private ArrayList<UrlVo> urls;
    private ArrayList<GroupOrderBean> serviceList;
    private ArrayList<GroupOrderBean> goodsList;
    private ArrayList<InformationBean> infomationList;

    public ArrayList<LoginListVo> getLoginListVos() {
        return loginListVos;
    }

    public void setLoginListVos(ArrayList<LoginListVo> loginListVos) {
        this.loginListVos = loginListVos;
    }

    private ArrayList<LoginListVo> loginListVos;

    public ArrayList<InformationBean> getInfomationList() {
        return infomationList;
    }

    public void setInfomationList(ArrayList<InformationBean> infomationList) {
        this.infomationList = infomationList;
    }

    public ArrayList<UrlVo> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<UrlVo> urls) {
        this.urls = urls;
    }

    public ArrayList<GroupOrderBean> getServiceList() {
        return serviceList;
    }

    public void setServiceList(ArrayList<GroupOrderBean> serviceList) {
        this.serviceList = serviceList;
    }

    public ArrayList<GroupOrderBean> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(ArrayList<GroupOrderBean> goodsList) {
        this.goodsList = goodsList;
    }
}
