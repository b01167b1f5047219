/*
 * Carries a market home result: int sta, text err, and three lists of MarketClassifyListBean,
 * UrlVo and MarketHomeListVo entries, each exposed by reference through its getter and setter.
 */
package com.evdevan.makerspace.market.vo;

import com.evdevan.makerspace.vo.UrlVo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialization succeeds at runtime only if the element types of list and urls are serializable
 * too; MarketHomeListVo in qtsp already is.
 */
public class MarketHomeVo implements Serializable {

    /**
     * An int, so it reads 0 when never set.
     */
    private int sta;
    private String err;
    private ArrayList<MarketClassifyListBean> list;
    private ArrayList<UrlVo> urls;
    private ArrayList<MarketHomeListVo> qtsp;

    public int getSta() {
        return sta;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }


    public ArrayList<MarketClassifyListBean> getList() {
        return list;
    }

    public void setList(ArrayList<MarketClassifyListBean> list) {
        this.list = list;
    }

    public ArrayList<UrlVo> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<UrlVo> urls) {
        this.urls = urls;
    }

    public ArrayList<MarketHomeListVo> getQtsp() {
        return qtsp;
    }

    public void setQtsp(ArrayList<MarketHomeListVo> qtsp) {
        this.qtsp = qtsp;
    }
}
