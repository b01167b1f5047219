package com.evdevan.makerspace._2019.bean;

/**
 * One row of the 2019 shop list. type picks the row layout in Shop2Adapter: 0, 1 or 2.
 */
public class Shop2Bean {

    private int type;

    public int getType() {
        return type;
    }
}
