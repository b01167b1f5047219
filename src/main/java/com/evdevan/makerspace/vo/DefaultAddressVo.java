package com.evdevan.makerspace.vo;

/**
 * The user's default delivery address as the order screens get it from the server: the same
 * address record as AddressBean.
 */
public class DefaultAddressVo extends AddressBean {
}
