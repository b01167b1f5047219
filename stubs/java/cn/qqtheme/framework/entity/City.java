/*
 * Stand-in for the AndroidPicker library: a city of a Province with its counties, as read from the
 * area data (JSON fields areaName, counties).
 */
package cn.qqtheme.framework.entity;

import java.util.ArrayList;

public class City {
    private String areaName;
    private ArrayList<County> counties;

    public String getAreaName() {
        return areaName;
    }

    public ArrayList<County> getCounties() {
        return counties == null ? new ArrayList<County>() : counties;
    }
}
