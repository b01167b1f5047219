package com.evdevan.makerspace.vo;

import com.evdevan.makerspace.market.vo.OrderMarketBean;

import java.util.List;

/**
 * The user's market orders as the server returns them under "list". Each order is the same record
 * as a market order, OrderMarketBean, with its goods in getDetail().
 */
public class MarketRetailVo {

    private List<MarketListBean> list;

    public List<MarketListBean> getList() {
        return list;
    }

    public static class MarketListBean extends OrderMarketBean {
    }
}
