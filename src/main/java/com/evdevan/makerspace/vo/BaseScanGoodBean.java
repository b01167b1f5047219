/*
 * Response bean that adds ifmember, shopid, rfid and a ScanGoodBeanList list to the err and sta
 * fields inherited from BaseBean. It is Serializable, but BaseBean is not, so Java serialization
 * skips err and sta and restores them as null.
 */
package com.evdevan.makerspace.vo;

import java.io.Serializable;
import java.util.List;

public class BaseScanGoodBean extends BaseBean implements Serializable{
    private String ifmember;
    private List<ScanGoodBeanList> list;
    private String shopid;
    private String rfid;

    public void setIfmember(String ifmember) {
        this.ifmember = ifmember;
    }

    public String getIfmember() {
        return ifmember;
    }

    public void setList(List<ScanGoodBeanList> list) {
        this.list = list;
    }

    public List<ScanGoodBeanList> getList() {
        return list;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopid() {
        return shopid;
    }

    public void setRfid(String rfid) {
        this.rfid = rfid;
    }

    public String getRfid() {
        return rfid;
    }
}
