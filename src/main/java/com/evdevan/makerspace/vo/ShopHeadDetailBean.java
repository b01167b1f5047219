/*
 * Carries the detail record of one shop as a flat set of properties, each with a getter and setter
 * and nothing between them. Every field is text except score, so values such as times and
 * registered capital reach callers unparsed and must be converted where they are used. The class
 * implements neither Serializable nor Parcelable, so an instance cannot be put into an Intent or
 * Bundle as it stands.
 */
package com.evdevan.makerspace.vo;

public class ShopHeadDetailBean {

	/**
	 * id is text, so comparisons between ids must use equals rather than ==.
	 */
	private String id;
	private String business;
	private String abbreviation;
	private String legalperson;
	private String scale;
	private String place;
	private String businessrange;
	private String mainbusiness;
	private String starttime;
	private String endtime;
	private String logo;
	private String dpxc;
	private String dpxq;
	/**
	 * The only numeric field; a fresh instance holds 0 here, so an unset score cannot be told
	 * apart from a real score of zero.
	 */
	private int score;
	private String position1;
	private String position2;
	private String tel2;
	private String info;
	private String remarks;
	private String registeredcapital;
	private String setuptime;
	private String registrationauthority;
	private String businesstype;
	private String notices;
	private String wstoreinfo;
	private String express;

	public String getWstoreinfo() {
		return wstoreinfo;
	}

	public void setWstoreinfo(String wstoreinfo) {
		this.wstoreinfo = wstoreinfo;
	}

	public String getNotices() {
		return notices;
	}

	public void setNotices(String notices) {
		this.notices = notices;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getBusiness() {
		return business;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	public void setLegalperson(String legalperson) {
		this.legalperson = legalperson;
	}

	public String getLegalperson() {
		return legalperson;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getScale() {
		return scale;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPlace() {
		return place;
	}

	public void setBusinessrange(String businessrange) {
		this.businessrange = businessrange;
	}

	public String getBusinessrange() {
		return businessrange;
	}

	public void setMainbusiness(String mainbusiness) {
		this.mainbusiness = mainbusiness;
	}

	public String getMainbusiness() {
		return mainbusiness;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public void setDpxc(String dpxc) {
		this.dpxc = dpxc;
	}

	public String getDpxc() {
		return dpxc;
	}

	public void setDpxq(String dpxq) {
		this.dpxq = dpxq;
	}

	public String getDpxq() {
		return dpxq;
	}

	/**
	 * Takes an int, unlike every other setter, so a caller holding the score as text must parse it
	 * first and deal with the exception thrown on non-numeric input.
	 */
	public void setScore(int score) {
		this.score = score;
	}

	public int getScore() {
		return score;
	}

	public void setPosition1(String position1) {
		this.position1 = position1;
	}

	public String getPosition1() {
		return position1;
	}

	public void setPosition2(String position2) {
		this.position2 = position2;
	}

	public String getPosition2() {
		return position2;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public String getTel2() {
		return tel2;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRegisteredcapital(String registeredcapital) {
		this.registeredcapital = registeredcapital;
	}

	public String getRegisteredcapital() {
		return registeredcapital;
	}

	public void setSetuptime(String setuptime) {
		this.setuptime = setuptime;
	}

	public String getSetuptime() {
		return setuptime;
	}

	public void setRegistrationauthority(String registrationauthority) {
		this.registrationauthority = registrationauthority;
	}

	public String getRegistrationauthority() {
		return registrationauthority;
	}

	public void setBusinesstype(String businesstype) {
		this.businesstype = businesstype;
	}

	public String getBusinesstype() {
		return businesstype;
	}

	/**
	 * Returns whatever was stored, null when never set, since no field here has a default except
	 * score's 0.
	 */
	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}
}
