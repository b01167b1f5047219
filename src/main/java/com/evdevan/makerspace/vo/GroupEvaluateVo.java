/*
 * Holds err, sta and a list of GroupDetailVo.ReviewBean entries, reusing that review type. Every
 * setter returns this, so all three values can be set in one chained call.
 */
package com.evdevan.makerspace.vo;

import java.util.ArrayList;

public class GroupEvaluateVo {

    private String err;
    private int sta;
    private ArrayList<GroupDetailVo.ReviewBean> list;

    public String getErr() {
        return err;
    }

    public GroupEvaluateVo setErr(String err) {
        this.err = err;
        return this;
    }

    public int getSta() {
        return sta;
    }

    public GroupEvaluateVo setSta(int sta) {
        this.sta = sta;
        return this;
    }

    public ArrayList<GroupDetailVo.ReviewBean> getList() {
        return list;
    }

    public GroupEvaluateVo setList(ArrayList<GroupDetailVo.ReviewBean> list) {
        this.list = list;
        return this;
    }


}
