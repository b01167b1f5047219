package com.evdevan.makerspace.market.vo;

/**
 * A category of the market home header: the same category row as the school home's
 * SchoolHomeVo.GoodBeanList (dmnr is the name, bz the picture).
 */
public class MarketClassifyListBean extends SchoolHomeVo.GoodBeanList {
}
