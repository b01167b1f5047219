package com.evdevan.makerspace.market.vo;

/**
 * A collected (favourite) goods: collectionid identifies the collection entry, id the goods; spmc
 * is its name, sptp its picture address and yjfl its first-level category. check marks the rows
 * picked for removal.
 */
public class GoodsBean {

    private String id;
    private String collectionid;
    private String spmc;
    private String sptp;
    private String price;
    private String vipprice;
    private String yjfl;
    private boolean check;

    public String getId() {
        return id;
    }

    public String getCollectionid() {
        return collectionid;
    }

    public String getSpmc() {
        return spmc;
    }

    public String getSptp() {
        return sptp;
    }

    public String getPrice() {
        return price;
    }

    public String getVipprice() {
        return vipprice;
    }

    public String getYjfl() {
        return yjfl;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
