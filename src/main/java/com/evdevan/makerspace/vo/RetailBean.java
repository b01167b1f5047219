/*
 * Holds one retail product record as text fields, with one getter and one setter per field and
 * nothing else. Prices, stock and the other figures stay as strings, so any arithmetic, comparison
 * or formatting is done by the caller.
 */
package com.evdevan.makerspace.vo;

public class RetailBean {
    /**
     * Three separate price fields are kept: originalprice, price and vipprice. Nothing here
     * chooses one over another or checks that they agree.
     */
    private String originalprice;
    private String abbreviation;
    private String bz;
    private String spmc;
    private String spxl;
    private String xsdw;
    private String yjfl;
    private String id;
    private String ejfl;
    private String shopid;
    private String bq;
    private String price;
    /**
     * Stock is stored as text. A value such as 10 must be parsed before it can be compared with a
     * requested quantity.
     */
    private String stock;
    private String sptm;
    private String spbh;
    private String sptp;
    private String sppf;
    private String vipprice;//会员价
    private String spms;

    public String getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(String originalprice) {
        this.originalprice = originalprice;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getBz() {
        return bz;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getSpmc() {
        return spmc;
    }

    public void setSpxl(String spxl) {
        this.spxl = spxl;
    }

    public String getSpxl() {
        return spxl;
    }

    public void setXsdw(String xsdw) {
        this.xsdw = xsdw;
    }

    public String getXsdw() {
        return xsdw;
    }

    public void setYjfl(String yjfl) {
        this.yjfl = yjfl;
    }

    public String getYjfl() {
        return yjfl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setEjfl(String ejfl) {
        this.ejfl = ejfl;
    }

    public String getEjfl() {
        return ejfl;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopid() {
        return shopid;
    }

    public void setBq(String bq) {
        this.bq = bq;
    }

    public String getBq() {
        return bq;
    }

    /**
     * Stores the given reference unchanged. Null and non-numeric text are both accepted.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getStock() {
        return stock;
    }

    public void setSptm(String sptm) {
        this.sptm = sptm;
    }

    public String getSptm() {
        return sptm;
    }

    public void setSpbh(String spbh) {
        this.spbh = spbh;
    }

    public String getSpbh() {
        return spbh;
    }

    public void setSptp(String sptp) {
        this.sptp = sptp;
    }

    public String getSptp() {
        return sptp;
    }

    public void setSppf(String sppf) {
        this.sppf = sppf;
    }

    public String getSppf() {
        return sppf;
    }

    public String getVipprice() {
        return vipprice;
    }

    /**
     * Independent of price. Setting one never updates the other.
     */
    public void setVipprice(String vipprice) {
        this.vipprice = vipprice;
    }

    public String getSpms() {
        return spms;
    }

    public void setSpms(String spms) {
        this.spms = spms;
    }
}
