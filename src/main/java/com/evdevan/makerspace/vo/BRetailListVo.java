package com.evdevan.makerspace.vo;

import com.evdevan.makerspace.market.vo.OrderMarketBean;

/**
 * Retail orders of the B side. Each order is the same record as a market order, OrderMarketBean,
 * with its goods in getDetail().
 */
public class BRetailListVo {

    public static class ListBean extends OrderMarketBean {
    }
}
