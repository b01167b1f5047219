package com.evdevan.makerspace.vo;

import java.io.Serializable;

/**
 * The user record returned with a login: nickname and photo (picture address).
 */
public class UserVo implements Serializable {

    private String nickname;
    private String photo;

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }
}
