/*
 * Groups SchoolHomeItemBean records under one header made of the strings py, id, dmmc, dmnr and
 * dm; SchoolHomeVo carries a list of these groups as qtsp.
 */
package com.evdevan.makerspace.market.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolHomeListVo implements Serializable{

    private String py;
    private String id,
            dmmc,
            dmnr,
            dm;

    /**
     * Stays null until setList is called; getList hands back this same list object, so changes
     * made through it are seen by this instance.
     */
    private ArrayList<SchoolHomeItemBean> list;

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

    public ArrayList<SchoolHomeItemBean> getList() {
        return list;
    }

    public void setList(ArrayList<SchoolHomeItemBean> list) {
        this.list = list;
    }
}
