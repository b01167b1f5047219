package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * A banner or picture: content is the picture address without its scheme, linkaddress the page a
 * tap opens (empty for none) and name that page's title.
 */
public class UrlVo implements Serializable {

    private String content;
    private String linkaddress;
    private String name;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLinkaddress() {
        return linkaddress;
    }

    public void setLinkaddress(String linkaddress) {
        this.linkaddress = linkaddress;
    }

    public String getName() {
        return name;
    }
}
