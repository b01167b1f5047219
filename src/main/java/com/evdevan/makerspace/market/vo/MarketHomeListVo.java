/*
 * Groups a list of MarketHomeItemBean under five string fields; MarketHomeVo holds a list of these
 * in qtsp, giving a three-level nesting from MarketHomeVo down to single items.
 */
package com.evdevan.makerspace.market.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field is a String or an ArrayList of the serializable MarketHomeItemBean, so Java
 * serialization of one of these carries its whole item list with it.
 */
public class MarketHomeListVo implements Serializable {

    private String id;
    private String dmmc;
    private String dmnr;
    private String dm;
    private String py;
    private ArrayList<MarketHomeItemBean> list;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    public String getDmmc() {
        return dmmc;
    }

    public void setDmmc(String dmmc) {
        this.dmmc = dmmc;
    }

    public String getDmnr() {
        return dmnr;
    }

    public void setDmnr(String dmnr) {
        this.dmnr = dmnr;
    }

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public ArrayList<MarketHomeItemBean> getList() {
        return list;
    }

    public void setList(ArrayList<MarketHomeItemBean> list) {
        this.list = list;
    }



}
