/*
 * Pairs a list of GroupOrderBean items and a single GroupOrderBean with an int type tag. Nothing
 * in this class ties the tag to which of the two is filled.
 */
package com.evdevan.makerspace.vo;

import java.util.ArrayList;

/**
 * 最新服务的所有数据
 */

public class NewServiceHomeBean {

    /**
     * Candidate values for type, from 0 to 2. setType accepts any int, and an unset type reads 0,
     * which equals TYPE1.
     */
    public static final int TYPE1 = 0;
    public static final int TYPE2 = 1;
    public static final int TYPE3 = 2;

    //    最新服务列表
    private ArrayList<GroupOrderBean> topNewServices;
    private GroupOrderBean groupOrderBean;
    private int type;

    public GroupOrderBean getGroupOrderBean() {
        return groupOrderBean;
    }

    public void setGroupOrderBean(GroupOrderBean groupOrderBean) {
        this.groupOrderBean = groupOrderBean;
    }

    public ArrayList<GroupOrderBean> getTopNewServices() {
        return topNewServices;
    }

    public void setTopNewServices(ArrayList<GroupOrderBean> topNewServices) {
        this.topNewServices = topNewServices;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
