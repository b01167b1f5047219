package com.evdevan.makerspace.activity.shop.beans;

/**
 * One door-open record of the "list" array that OpenDoorListActivity parses with Gson: which door
 * was opened (name) and when (time).
 */
public class DoorBean {

    private String name;
    private String time;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }
}
