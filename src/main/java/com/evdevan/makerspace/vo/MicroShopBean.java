package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * A shop of the home and shop lists. express holds delivery notes joined by commas, score the
 * rating, position1 and position2 the longitude and latitude as text, selfsupport and ifopen are
 * "0"/"1" flags. Serializable because LoginVo, which holds a list of them, is.
 */
public class MicroShopBean implements Serializable {

    private String id;
    private String abbreviation;
    private String mainbusiness;
    private String dpsy;
    private String express;
    private String score;
    private String position1;
    private String position2;
    private String selfsupport;
    private String ifopen;
    private String type;
    private String place;
    private String wstoreinfo;
    private String wstorecategory;

    public String getId() {
        return id;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getMainbusiness() {
        return mainbusiness;
    }

    public String getDpsy() {
        return dpsy;
    }

    public String getExpress() {
        return express;
    }

    public String getScore() {
        return score;
    }

    public String getPosition1() {
        return position1;
    }

    public String getPosition2() {
        return position2;
    }

    public String getSelfsupport() {
        return selfsupport;
    }

    public String getIfopen() {
        return ifopen;
    }

    public String getType() {
        return type;
    }

    public String getPlace() {
        return place;
    }

    public String getWstoreinfo() {
        return wstoreinfo;
    }

    public String getWstorecategory() {
        return wstorecategory;
    }
}
