/*
 * Plain holder for five strings, an end time, a buying id, a cost, a group name and an image, with
 * no logic in its accessors; cost is kept as text, so callers must parse it before any arithmetic.
 */
package com.evdevan.makerspace.vo;

public class SettlmentBean {

	private String endtime;

	private String buying_id;
	private String cost;
	private String groupname;
	private String image;

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getBuying_id() {
		return buying_id;
	}

	public void setBuying_id(String buying_id) {
		this.buying_id = buying_id;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
