package com.evdevan.makerspace.vo;

/**
 * An amount offered on the recharge and card screens; select marks the one picked.
 */
public class MoneyBean {

    private String text;
    private boolean select;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
