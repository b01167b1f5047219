package com.evdevan.makerspace.vo;

import com.evdevan.makerspace.market.vo.OrderMarketBean;

/**
 * One goods line of an order being submitted (retailid, price, number): the same order detail line
 * as OrderMarketBean.OrderMarketDetail. Gson writes only the fields that were set.
 */
public class OrderGood extends OrderMarketBean.OrderMarketDetail {
}
