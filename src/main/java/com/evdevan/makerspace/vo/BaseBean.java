/*
 * Base response holding the err and sta strings; BaseScanGoodBean extends it to inherit both
 * fields.
 */
package com.evdevan.makerspace.vo;

public class BaseBean {


    /**
     * err :
     * sta : 1
     */

    private String err;
    private String sta;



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
}
