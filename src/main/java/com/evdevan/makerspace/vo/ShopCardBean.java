package com.evdevan.makerspace.vo;

/**
 * A bought shopping card as FragmentShopCard lists it: the same card record as SelectShopCardBean
 * (cardnum, cardpwd, denomination, money, usestate, time, vcardorderid).
 */
public class ShopCardBean extends SelectShopCardBean {
}
