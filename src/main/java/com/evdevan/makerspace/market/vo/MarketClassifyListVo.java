package com.evdevan.makerspace.market.vo;

/**
 * The market classify list; it has the shape of the school one, so MarketClassifyListVo.ResultBean
 * is SchoolClassifyListVo.ResultBean.
 */
public class MarketClassifyListVo extends SchoolClassifyListVo {
}
