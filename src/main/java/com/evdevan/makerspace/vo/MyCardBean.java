package com.evdevan.makerspace.vo;

import java.util.ArrayList;

/**
 * The user's shopping cards as the server returns them under "list".
 */
public class MyCardBean {

    private ArrayList<ListBean> list;

    public ArrayList<ListBean> getList() {
        return list;
    }

    /**
     * One card: denomination is its face value, money what is left, full the order amount it needs
     * before it can be used, tips the text shown when it cannot be; check marks the cards picked
     * on the list.
     */
    public static class ListBean {

        private String id;
        private String cardnum;
        private String cardpwd;
        private String denomination;
        private String money;
        private String full;
        private String endtime;
        private String state;
        private String usestate;
        private String tips;
        private String business_uid;
        private boolean check;

        public String getId() {
            return id;
        }

        public String getCardnum() {
            return cardnum;
        }

        public String getCardpwd() {
            return cardpwd;
        }

        public String getDenomination() {
            return denomination;
        }

        public String getMoney() {
            return money;
        }

        public String getFull() {
            return full;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getState() {
            return state;
        }

        public String getUsestate() {
            return usestate;
        }

        public String getTips() {
            return tips;
        }

        public String getBusiness_uid() {
            return business_uid;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
