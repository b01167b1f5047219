/*
 * Holds home-screen data: a list of GroupListVo.ListBean items, banner URLs and user info, plus
 * the err, sta, tok and rol strings. The three object setters return this so they can be chained;
 * the string setters return nothing.
 */
package com.evdevan.makerspace.vo;

import java.util.ArrayList;

public class BHomeDataVo {

    //合作流程数据
    private ArrayList<GroupListVo.ListBean> list;
    //banner数据
    private ArrayList<UrlVo> urls;
    //获取用户信息
    private UserVo userVo;

    private String err;

    private String sta;

    private String tok;

    private String rol;

    public ArrayList<GroupListVo.ListBean> getList() {
        return list;
    }

    /**
     * Returns this, so calls like setList(a).setUrls(b).setUserVo(c) can be chained; the field
     * keeps the caller's own list rather than a copy.
     */
    public BHomeDataVo setList(ArrayList<GroupListVo.ListBean> list) {
        this.list = list;
        return this;
    }

    public ArrayList<UrlVo> getUrls() {
        return urls;
    }

    public BHomeDataVo setUrls(ArrayList<UrlVo> urls) {
        this.urls = urls;
        return this;
    }

    public UserVo getUserVo() {
        return userVo;
    }

    public BHomeDataVo setUserVo(UserVo userVo) {
        this.userVo = userVo;
        return this;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String getSta() {
        return sta;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public String getTok() {
        return tok;
    }

    public void setTok(String tok) {
        this.tok = tok;
    }

    public String getRol() {
        return rol;
    }

    public void setRol(String rol) {
        this.rol = rol;
    }
}
