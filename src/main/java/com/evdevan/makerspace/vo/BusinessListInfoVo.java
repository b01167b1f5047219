/*
 * Plain bean with eight string fields and a getter and setter for each, and no logic. Its fields
 * match BussnessTypeBean's except for zxbz and the selection flag. It is neither Serializable nor
 * Parcelable, so ReadAndWriteUtil cannot save it and it cannot go into an Intent as either kind of
 * extra.
 */
package com.evdevan.makerspace.vo;

public class BusinessListInfoVo {

    /**
     * id :
     * dmnr :
     * dmmc :
     * py :
     * dm :
     * xs :
     * xtbz :
     * bz :
     */

    private String id;
    private String dmnr;
    private String dmmc;
    private String py;
    private String dm;
    private String xs;
    private String xtbz;
    private String bz;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDmnr() {
        return dmnr;
    }

    public void setDmnr(String dmnr) {
        this.dmnr = dmnr;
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

    public String getDm() {
        return dm;
    }

    public void setDm(String dm) {
        this.dm = dm;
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

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }
}
