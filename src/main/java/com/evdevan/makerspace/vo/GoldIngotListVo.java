package com.evdevan.makerspace.vo;

import java.util.List;

/**
 * The user's gold-ingot records as the server returns them under "record".
 */
public class GoldIngotListVo {

    private List<RecordBean> record;

    public List<RecordBean> getRecord() {
        return record;
    }

    /**
     * One gain or use of gold ingots: when, in or out (flow), how many (money) and its state text.
     */
    public static class RecordBean {

        private String createtime;
        private String flow;
        private String money;
        private String state;

        public String getCreatetime() {
            return createtime;
        }

        public String getFlow() {
            return flow;
        }

        public String getMoney() {
            return money;
        }

        public String getState() {
            return state;
        }
    }
}
