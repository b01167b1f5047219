/*
 * Serializable wrapper around the list of BOrderVo items that AnalysisOrderListVo.getBOrderListVo
 * fills.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;
import java.util.List;

/**
 * B端用户接单列表
 */
public class BOrderListVo implements Serializable {

    private List<BOrderVo> orderVoList;

    public List<BOrderVo> getOrderVoList() {
        return orderVoList;
    }

    public void setOrderVoList(List<BOrderVo> orderVoList) {
        this.orderVoList = orderVoList;
    }
}
