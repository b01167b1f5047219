package com.evdevan.makerspace.vo;

/**
 * A row of the shopping-card cart: denomination is the card's face value and num how many; chose
 * marks the rows to buy.
 */
public class ShopCardCartBean {

    private String id;
    private String denomination;
    private String num;
    private boolean chose;

    public String getId() {
        return id;
    }

    public String getDenomination() {
        return denomination;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public boolean isChose() {
        return chose;
    }

    public void setChose(boolean chose) {
        this.chose = chose;
    }
}
