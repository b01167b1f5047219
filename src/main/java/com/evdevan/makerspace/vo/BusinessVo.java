/*
 * Serializable bean with string fields from id through state, a boolean isChose flag and a values
 * string, each with a getter and setter. It defines no equals or hashCode, so two instances are
 * equal only when they are the same object. BussnessTypeBean, by contrast, compares id and dmnr.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;

public class BusinessVo implements Serializable {

    /**
     * id : 2
     * dm : 1
     * dmmc : 电子产品
     * py : D
     * dmnr : 1
     * xs : 1
     * bz : 无
     */

    private String id;
    private String dm;
    private String dmmc;
    private String dmnr;
    private String py;
    private String xs;
    private String xtbz;
    private String zxbz;
    private String bz;
    private String logo;

    private String state;

    /**
     * isChose and setChose follow JavaBean boolean naming, so a property-based mapper sees this as
     * "chose", while Gson, which reads fields directly, uses the name "isChose".
     */
    private boolean isChose;

    private String values;

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public boolean isChose() {
        return isChose;
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }

    public String getDmmc() {
        return dmmc;
    }

    public void setDmmc(String dmmc) {
        this.dmmc = dmmc;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }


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

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
    }

    public String getDmnr() {
        return dmnr;
    }

    public void setDmnr(String dmnr) {
        this.dmnr = dmnr;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
