/*
 * Wraps a response as error text err, status sta and a list wstore of MicroShopBean; getWstore
 * returns the stored list itself, or null until setWstore is called.
 */
package com.evdevan.makerspace.vo;

import java.util.ArrayList;

public class ShopVo {

	private String err;
	private int sta;

	private ArrayList<MicroShopBean> wstore;

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public int getSta() {
		return sta;
	}

	public void setSta(int sta) {
		this.sta = sta;
	}

	public ArrayList<MicroShopBean> getWstore() {
		return wstore;
	}

	public void setWstore(ArrayList<MicroShopBean> wstore) {
		this.wstore = wstore;
	}
}
