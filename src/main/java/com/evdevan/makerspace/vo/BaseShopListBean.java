/*
 * Response bean pairing err and sta strings with a list of ShopListBean items; unlike
 * BaseScanGoodBean, it declares these fields itself instead of extending BaseBean.
 */
package com.evdevan.makerspace.vo;

import java.util.List;

public class BaseShopListBean {
    private String err;
    private String sta;
    private List<ShopListBean> list;

    public void setErr(String err) {
        this.err = err;
    }

    public String getErr() {
        return err;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public String getSta() {
        return sta;
    }

    public void setList(List<ShopListBean> list) {
        this.list = list;
    }

    public List<ShopListBean> getList() {
        return list;
    }
}
