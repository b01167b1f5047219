/*
 * Stand-in for the AndroidPicker library: a province with its cities, as read from the area data
 * (JSON fields areaName, cities).
 */
package cn.qqtheme.framework.entity;

import java.util.ArrayList;

public class Province {
    private String areaName;
    private ArrayList<City> cities;

    public String getAreaName() {
        return areaName;
    }

    public ArrayList<City> getCities() {
        return cities == null ? new ArrayList<City>() : cities;
    }
}
