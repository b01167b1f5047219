/*
 * Carries fourteen string fields and a list of strings for one record and makes the record
 * Parcelable. Values enter through the setters or the Parcel constructor and leave through the
 * getters or writeToParcel, and CREATOR links the writing and reading sides. Fields are written
 * and read in one shared order, with the comment list last. Any new field must go at the same
 * position in writeToParcel and in the Parcel constructor.
 */
package com.evdevan.makerspace.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EvaluateBean implements Parcelable {
    private String b_user_id;
    private String dpsy;
    private String nickname;
    private String businessrange;
    private String offer_state;
    private String offer_pjtime;
    private String offer_id;
    private String order_id;
    private String type_id;
    private String remarks;
    private String grade;
    private String business;
    private String createtime;
    private String assessment;
    /**
     * Holds the list object passed to setComment. Parceling writes its strings, and reading builds
     * a new ArrayList, so a rebuilt bean does not share the original list.
     */
    private List<String> comment;

    public List<String> getComment() {
        return comment;
    }

    public void setComment(List<String> comment) {
        this.comment = comment;
    }

    /**
     * Gives access to the same instance held in CREATOR, for callers that read it through a
     * getter.
     */
    public static Creator<EvaluateBean> getCREATOR() {
        return CREATOR;
    }

    public String getB_user_id() {
        return b_user_id;
    }

    public void setB_user_id(String b_user_id) {
        this.b_user_id = b_user_id;
    }

    public String getDpsy() {
        return dpsy;
    }

    public void setDpsy(String dpsy) {
        this.dpsy = dpsy;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBusinessrange() {
        return businessrange;
    }

    public void setBusinessrange(String businessrange) {
        this.businessrange = businessrange;
    }

    public String getOffer_state() {
        return offer_state;
    }

    public void setOffer_state(String offer_state) {
        this.offer_state = offer_state;
    }

    public String getOffer_pjtime() {
        return offer_pjtime;
    }

    public void setOffer_pjtime(String offer_pjtime) {
        this.offer_pjtime = offer_pjtime;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getAssessment() {
        return assessment;
    }

    public void setAssessment(String assessment) {
        this.assessment = assessment;
    }

    /**
     * Leaves every field null; instances built this way are filled through the setters.
     */
    public EvaluateBean() {
    }

    /**
     * Returns 0 since none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also accepts null, so any field that was never set is parceled as null and
        // reads back as null.
        dest.writeString(this.b_user_id);
        dest.writeString(this.dpsy);
        dest.writeString(this.nickname);
        dest.writeString(this.businessrange);
        dest.writeString(this.offer_state);
        dest.writeString(this.offer_pjtime);
        dest.writeString(this.offer_id);
        dest.writeString(this.order_id);
        dest.writeString(this.type_id);
        dest.writeString(this.remarks);
        dest.writeString(this.grade);
        dest.writeString(this.business);
        dest.writeString(this.createtime);
        dest.writeString(this.assessment);
        // Written last. A null list is recorded as such, so createStringArrayList returns null for
        // it on the reading side rather than an empty list.
        dest.writeStringList(this.comment);
    }

    /**
     * Mirrors writeToParcel field by field. Reading out of order would put each string into its
     * neighbour's field and read the list from the wrong position.
     */
    protected EvaluateBean(Parcel in) {
        this.b_user_id = in.readString();
        this.dpsy = in.readString();
        this.nickname = in.readString();
        this.businessrange = in.readString();
        this.offer_state = in.readString();
        this.offer_pjtime = in.readString();
        this.offer_id = in.readString();
        this.order_id = in.readString();
        this.type_id = in.readString();
        this.remarks = in.readString();
        this.grade = in.readString();
        this.business = in.readString();
        this.createtime = in.readString();
        this.assessment = in.readString();
        this.comment = in.createStringArrayList();
    }

    /**
     * The platform looks up this public static field by name to rebuild beans; newArray returns an
     * array of null slots of the requested size.
     */
    public static final Creator<EvaluateBean> CREATOR = new Creator<EvaluateBean>() {
        @Override
        public EvaluateBean createFromParcel(Parcel source) {
            return new EvaluateBean(source);
        }

        @Override
        public EvaluateBean[] newArray(int size) {
            return new EvaluateBean[size];
        }
    };
}
