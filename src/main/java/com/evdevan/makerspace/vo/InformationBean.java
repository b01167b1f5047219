package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * A news item of the home page: title, type (its label) and content (the text or page it opens).
 * Serializable because LoginVo, which holds a list of them, is.
 */
public class InformationBean implements Serializable {

    private String title;
    private String type;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
