package com.welnodor.select;

/**
 * One option of ScreenTypeView: its name and its sort state (0 unsorted, 1 descending, 2
 * ascending).
 */
public class ItemBean {
    private String name;
    private int state;

    public ItemBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
