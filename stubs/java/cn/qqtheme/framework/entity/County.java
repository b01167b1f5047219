/*
 * Stand-in for the AndroidPicker library: a county of a City, as read from the area data (JSON
 * field areaName).
 */
package cn.qqtheme.framework.entity;

public class County {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }
}
