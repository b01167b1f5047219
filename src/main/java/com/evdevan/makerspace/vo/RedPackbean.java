package com.evdevan.makerspace.vo;

/**
 * One red packet record of the "list" array that RedPackListActivity parses with Gson: its amount
 * (money) and when it was got (time).
 */
public class RedPackbean {

    private String money;
    private String time;

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
