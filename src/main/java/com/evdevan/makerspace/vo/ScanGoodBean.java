/*
 * Holds one line of a goods list: price and quantity as text, three other strings, and a selection
 * flag. Values go in and out through plain accessors with no conversion.
 */
package com.evdevan.makerspace.vo;

public class ScanGoodBean {
    private String price;//该条码所属的商品价格
    private String spmc;
    private String sptp;
    private String sptm;
    private String number;//购买数量
    /**
     * Starts false. The accessors isCheck and setCheck name the bean property check.
     */
    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setSptm(String sptm) {
        this.sptm = sptm;
    }

    public String getSptm() {
        return sptm;
    }

    /**
     * The quantity stays as text, so totals such as price times number are computed by the caller
     * after parsing both.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setSptp(String sptp) {
        this.sptp = sptp;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getSpmc() {
        return spmc;
    }

    public String getSptp() {
        return sptp;
    }
}
