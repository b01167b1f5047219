/*
 * Holds one goods entry as mutable fields: the same thirteen strings as MarketHomeItemBean plus
 * vipprice and an int num, each with a plain getter and setter and no checks.
 */
package com.evdevan.makerspace.market.vo;

import java.io.Serializable;

/**
 * Serialization works for the whole object since every field is a String or an int; with no
 * serialVersionUID declared, changing the fields changes the derived one and breaks reading older
 * serialized copies.
 */
public class SchoolClassifyListBean implements Serializable {

    private String id;
    private String sptm;
    private String spmc;
    private String ssdp;
    private String yjfl;
    private String ejfl;
    private String price;
    private String spms;
    private String sptp;
    private String spxl;
    private String sppf;
    private String bz;
    private String bq;
    /**
     * The only primitive: it starts at 0, never null, and setNum accepts any int, negatives
     * included.
     */
    private int num;
    /**
     * Text like price; neither is parsed, so comparing price with vipprice as strings orders them
     * by characters, not value, e.g. "10" sorts before "9".
     */
    private String vipprice;

    public String getVipprice() {
        return vipprice;
    }

    public void setVipprice(String vipprice) {
        this.vipprice = vipprice;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSptm() {
        return sptm;
    }

    public void setSptm(String sptm) {
        this.sptm = sptm;
    }

    public String getSpmc() {
        return spmc;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getSsdp() {
        return ssdp;
    }

    public void setSsdp(String ssdp) {
        this.ssdp = ssdp;
    }

    public String getYjfl() {
        return yjfl;
    }

    public void setYjfl(String yjfl) {
        this.yjfl = yjfl;
    }

    public String getEjfl() {
        return ejfl;
    }

    public void setEjfl(String ejfl) {
        this.ejfl = ejfl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSpms() {
        return spms;
    }

    public void setSpms(String spms) {
        this.spms = spms;
    }

    public String getSptp() {
        return sptp;
    }

    public void setSptp(String sptp) {
        this.sptp = sptp;
    }

    public String getSpxl() {
        return spxl;
    }

    public void setSpxl(String spxl) {
        this.spxl = spxl;
    }

    public String getSppf() {
        return sppf;
    }

    public void setSppf(String sppf) {
        this.sppf = sppf;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getBq() {
        return bq;
    }

    public void setBq(String bq) {
        this.bq = bq;
    }
}
