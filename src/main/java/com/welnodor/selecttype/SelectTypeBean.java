package com.welnodor.selecttype;

/**
 * One option of the SelectTypeView popup: its label and the id of the title cell it belongs to
 * ("1", "2" or "3").
 */
public class SelectTypeBean {
    private String categoryName;
    private String id;

    public SelectTypeBean(String categoryName, String id) {
        this.categoryName = categoryName;
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getId() {
        return id;
    }
}
