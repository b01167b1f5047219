/*
 * Holds eleven string values for one entry, such as names, prices and an image, as Serializable
 * data with only getters and void setters. Because every field is a String, Java serialization
 * writes all of them. No serialVersionUID is declared, so the runtime derives one from the class
 * structure, and adding or removing members changes it. Lists of these beans are held by HomeBean
 * and HomeHeaderVo.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;

public class GroupOrderBean implements Serializable {
    public String getGroupdetails() {
        return groupdetails;
    }

    public void setGroupdetails(String groupdetails) {
        this.groupdetails = groupdetails;
    }

    public String getVipprice() {
        return vipprice;
    }

    public void setVipprice(String vipprice) {
        this.vipprice = vipprice;
    }

    private String groupdetails;

    private String groupintroduce;
    private String vipprice;
    private String assessment;
    private String id;
    private String groupname;
    /**
     * groupprice, retailprice and vipprice are kept as text, so comparing or summing them needs
     * parsing by the caller, and any of them may be null.
     */
    private String groupprice;
    private String retailprice;
    private String personnum;
    private String abbreviation;
    private String image;

    public String getGroupintroduce() {
        return groupintroduce;
    }

    public void setGroupintroduce(String groupintroduce) {
        this.groupintroduce = groupintroduce;
    }

    public String getAssessment() {
        return assessment;
    }

    public void setAssessment(String assessment) {
        this.assessment = assessment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getGroupprice() {
        return groupprice;
    }

    public void setGroupprice(String groupprice) {
        this.groupprice = groupprice;
    }

    public String getRetailprice() {
        return retailprice;
    }

    public void setRetailprice(String retailprice) {
        this.retailprice = retailprice;
    }

    public String getPersonnum() {
        return personnum;
    }

    public void setPersonnum(String personnum) {
        this.personnum = personnum;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
}
