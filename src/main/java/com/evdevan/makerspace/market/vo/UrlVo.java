package com.evdevan.makerspace.market.vo;

/**
 * A picture or banner link of the market screens: the same record as the app's vo.UrlVo.
 */
public class UrlVo extends com.evdevan.makerspace.vo.UrlVo {
}
