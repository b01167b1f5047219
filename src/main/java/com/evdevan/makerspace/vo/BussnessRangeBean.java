/*
 * Serializable bean holding id, dmnr and dmmc strings with plain accessors. It shares these three
 * fields with BussnessTypeBean but has no equality or Parcel support.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;

public class BussnessRangeBean implements Serializable{
    private String id;
    private String dmnr;
    private String dmmc;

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
}
