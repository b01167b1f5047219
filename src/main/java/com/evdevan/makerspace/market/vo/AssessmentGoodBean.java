/*
 * Holds two text values, assessment and pjcontent, as a mutable bean; GoodsDetailVo.ListBean keeps
 * a list of these in its own pjcontent field.
 */
package com.evdevan.makerspace.market.vo;

public class AssessmentGoodBean {
    private String assessment;
    private String pjcontent;

    public String getAssessment() {
        return assessment;
    }

    public void setAssessment(String assessment) {
        this.assessment = assessment;
    }

    public String getPjcontent() {
        return pjcontent;
    }

    public void setPjcontent(String pjcontent) {
        this.pjcontent = pjcontent;
    }
}
