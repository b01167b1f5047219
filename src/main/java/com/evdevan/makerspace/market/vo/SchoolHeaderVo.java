/*
 * Wraps one ArrayList of SchoolHomeVo.GoodBeanList under data, returned by reference from getData
 * and null until setData runs.
 */
package com.evdevan.makerspace.market.vo;

import java.util.ArrayList;

/**
 * 校园自营头部栏目vo
 */
public class SchoolHeaderVo {

    private ArrayList<SchoolHomeVo.GoodBeanList> data;

    public ArrayList<SchoolHomeVo.GoodBeanList> getData() {
        return data;
    }

    public void setData(ArrayList<SchoolHomeVo.GoodBeanList> data) {
        this.data = data;
    }
}
