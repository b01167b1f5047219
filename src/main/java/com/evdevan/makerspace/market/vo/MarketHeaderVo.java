/*
 * Wraps one ArrayList of MarketClassifyListBean under data; getData returns that same list, null
 * until set.
 */
package com.evdevan.makerspace.market.vo;

import java.util.ArrayList;

public class MarketHeaderVo {

    private ArrayList<MarketClassifyListBean> data;

    public ArrayList<MarketClassifyListBean> getData() {
        return data;
    }

    public void setData(ArrayList<MarketClassifyListBean> data) {
        this.data = data;
    }
}
