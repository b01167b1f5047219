package com.evdevan.makerspace.vo;

/**
 * A refund reason to pick from; check marks the one picked.
 */
public class BackMoneyBean {

    private String reason;
    private boolean check;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
