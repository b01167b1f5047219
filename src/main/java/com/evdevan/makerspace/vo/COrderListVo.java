/*
 * Serializable wrapper around the COrderVo list that AnalysisOrderListVo.getCOrderListVo fills;
 * the list is null until that setter runs.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 订单列表
 */
public class COrderListVo implements Serializable {

    private List<COrderVo> orderVoList;

    public List<COrderVo> getOrderVoList() {
        return orderVoList;
    }

    public void setOrderVoList(List<COrderVo> orderVoList) {
        this.orderVoList = orderVoList;
    }

}
