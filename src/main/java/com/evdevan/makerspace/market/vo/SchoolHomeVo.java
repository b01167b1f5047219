/*
 * Top-level container filled through setters and read back unchanged: an int sta, an err string
 * and three lists. list holds GoodBeanList records and urls holds UrlVo entries. qtsp holds
 * SchoolHomeListVo groups, each owning its own SchoolHomeItemBean list, which gives three levels
 * of nesting. Nothing here checks or links the lists to one another.
 */
package com.evdevan.makerspace.market.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolHomeVo implements Serializable{

    /**
     * As a primitive, sta reads 0 when never set, while err and every list read null, so a 0 here
     * does not prove a value was supplied.
     */
    private int sta;
    private String err;
    private ArrayList<GoodBeanList> list;
    private ArrayList<UrlVo> urls;
    private ArrayList<SchoolHomeListVo> qtsp;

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

    public ArrayList<GoodBeanList> getList() {
        return list;
    }

    public void setList(ArrayList<GoodBeanList> list) {
        this.list = list;
    }

    public ArrayList<UrlVo> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<UrlVo> urls) {
        this.urls = urls;
    }

    /**
     * The stored list itself is returned; each element's getList can still be null and must be
     * checked before its items are walked.
     */
    public ArrayList<SchoolHomeListVo> getQtsp() {
        return qtsp;
    }

    public void setQtsp(ArrayList<SchoolHomeListVo> qtsp) {
        this.qtsp = qtsp;
    }

    /**
     * Static nested bean for one record, so it can be built and serialized without a SchoolHomeVo.
     * It shares dm, dmnr, dmmc, id, py and bz with SchoolHomeListVo, adds xtbz, zxbz and xs, and
     * has no item list.
     */
    public static class GoodBeanList implements Serializable{

        private String dm;
        private String dmnr;
        private String dmmc;
        private String xtbz;
        private String id;
        private String zxbz;
        private String xs;
        private String py;
        private String bz;

        public String getXs() {
            return xs;
        }

        public void setXs(String xs) {
            this.xs = xs;
        }

        public String getXtbz() {
            return xtbz;
        }

        public void setXtbz(String xtbz) {
            this.xtbz = xtbz;
        }

        public String getZxbz() {
            return zxbz;
        }

        public void setZxbz(String zxbz) {
            this.zxbz = zxbz;
        }

        public String getBz() {
            return bz;
        }

        public void setBz(String bz) {
            this.bz = bz;
        }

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
    }



}
