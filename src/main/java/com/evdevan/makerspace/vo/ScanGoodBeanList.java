/*
 * Holds one row of a typed list: a type tag, price and vipprice as text, two other strings, and a
 * Float money amount. All values go through plain accessors.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;

public class ScanGoodBeanList implements Serializable{
    /**
     * The tag values start at 1, so a row whose type was never set reads 0 and matches neither
     * TYPE1 nor TYPE2.
     */
    public static final int TYPE1 = 1;
    public static final int TYPE2 = 2;

    private String price;//该条码所属的商品价格
    private String spmc;
    private String sptm;
    private String vipprice;
    /**
     * A boxed Float, so getMoney returns null until it is set. Unboxing it to float before then
     * throws NullPointerException.
     */
    private Float money;

//    类别：TYPE1、TYPE2
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Float getMoney() {
        return money;
    }

    public void setMoney(Float money) {
        this.money = money;
    }

    public void setSptm(String sptm) {
        this.sptm = sptm;
    }

    public String getSptm() {
        return sptm;
    }

    public void setSpmc(String spmc) {
        this.spmc = spmc;
    }

    public String getSpmc() {
        return spmc;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setVipprice(String vipprice) {
        this.vipprice = vipprice;
    }

    public String getVipprice() {
        return vipprice;
    }
}
