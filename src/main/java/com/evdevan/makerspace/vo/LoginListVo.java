package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * A home-page category entry: dm is its code, dmnr its name, logo its icon; state and status say
 * whether it is open, and the shop fields (abbreviation, place, wstoreinfo, wstorecategory) go to
 * the shop it opens. Serializable because LoginVo, which holds a list of them, is.
 */
public class LoginListVo implements Serializable {

    private String id;
    private String dm;
    private String dmnr;
    private String bz;
    private String logo;
    private String state;
    private String status;
    private String abbreviation;
    private String place;
    private String wstorecategory;
    private String wstoreinfo;

    public String getId() {
        return id;
    }

    public String getDm() {
        return dm;
    }

    public String getDmnr() {
        return dmnr;
    }

    public String getBz() {
        return bz;
    }

    public String getLogo() {
        return logo;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getPlace() {
        return place;
    }

    public String getWstorecategory() {
        return wstorecategory;
    }

    public String getWstoreinfo() {
        return wstoreinfo;
    }
}
