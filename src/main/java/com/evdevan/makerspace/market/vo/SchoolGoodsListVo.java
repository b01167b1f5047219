/*
 * Holds two ArrayLists of SchoolHomeItemBean, list and dplist, with an int sta and a text err;
 * each getter returns its stored field directly.
 */
package com.evdevan.makerspace.market.vo;

import java.util.ArrayList;

/**
 * 校园自营商店的列表vo
 */
public class SchoolGoodsListVo {

    private String err;
    /**
     * list and dplist are independent and both stay null until set, so iterate only after a null
     * check; sta reads 0 when unset.
     */
    private ArrayList<SchoolHomeItemBean> list;
    private ArrayList<SchoolHomeItemBean> dplist;
    private int sta;

    public ArrayList<SchoolHomeItemBean> getDplist() {
        return dplist;
    }

    public void setDplist(ArrayList<SchoolHomeItemBean> dplist) {
        this.dplist = dplist;
    }

    public int getSta() {
        return sta;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public ArrayList<SchoolHomeItemBean> getList() {
        return list;
    }

    public void setList(ArrayList<SchoolHomeItemBean> list) {
        this.list = list;
    }
}
