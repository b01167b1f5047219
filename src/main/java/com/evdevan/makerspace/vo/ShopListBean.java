/*
 * Describes one shop entry in a list, pairing the shop with its market and holding location,
 * contact and display fields, all as strings with plain accessors. It implements Serializable so
 * whole instances can go into an Intent or Bundle; no serialVersionUID is declared, so Java
 * derives one from the class's shape, and changing its fields or methods makes earlier serialized
 * forms unreadable.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;

public class ShopListBean implements Serializable{

	/**
	 * id and shopid are independent fields; nothing in this class keeps them equal or related.
	 */
	private String id;
	private String marketid;
	private String market;
	private String shopid;
	private String shop;
	/**
	 * Longitude and latitude are strings, so they must be parsed to numbers before any map or
	 * distance use, and they stay null if never set.
	 */
	private String longitude;
	private String latitude;
	private String place;
	private String logo;
	private String shoppingbag;
	private String tel;
	private String shopowner;
	private String remark;
	private String xs;
	private String selfsupport;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setMarketid(String marketid) {
		this.marketid = marketid;
	}

	public String getMarketid() {
		return marketid;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getMarket() {
		return market;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getShop() {
		return shop;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPlace() {
		return place;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public void setShoppingbag(String shoppingbag) {
		this.shoppingbag = shoppingbag;
	}

	public String getShoppingbag() {
		return shoppingbag;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTel() {
		return tel;
	}

	public void setShopowner(String shopowner) {
		this.shopowner = shopowner;
	}

	public String getShopowner() {
		return shopowner;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setXs(String xs) {
		this.xs = xs;
	}

	public String getXs() {
		return xs;
	}

	public void setSelfsupport(String selfsupport) {
		this.selfsupport = selfsupport;
	}

	public String getSelfsupport() {
		return selfsupport;
	}
}
