package com.evdevan.makerspace.vo;

/**
 * A tab of the bottom navigation bar: its icon resource and its label.
 */
public class HomeNavigationBean {

    private int iconId;
    private String itemName;

    public HomeNavigationBean(int iconId, String itemName) {
        this.iconId = iconId;
        this.itemName = itemName;
    }

    public int getIconId() {
        return iconId;
    }

    public String getItemName() {
        return itemName;
    }
}
