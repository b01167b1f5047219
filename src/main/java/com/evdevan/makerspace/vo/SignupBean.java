package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * A meeting open for signing up: number is how many places there are and signnumber how many are
 * taken; latitude and longitude are text. It travels as a Serializable Intent extra.
 */
public class SignupBean implements Serializable {

    private String id;
    private String meetingname;
    private String name;
    private String abbreviation;
    private String company;
    private String joinname;
    private String city;
    private String time;
    private String introduction;
    private String image;
    private String number;
    private String signnumber;
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public String getMeetingname() {
        return meetingname;
    }

    public String getName() {
        return name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getCompany() {
        return company;
    }

    public String getJoinname() {
        return joinname;
    }

    public String getCity() {
        return city;
    }

    public String getTime() {
        return time;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getImage() {
        return image;
    }

    public String getNumber() {
        return number;
    }

    public String getSignnumber() {
        return signnumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
