package com.evdevan.makerspace.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The user's shopping-card orders as the server returns them under "list".
 */
public class CardShopBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One card order: amount is the order total, paystate "1", "2" or "3", and detail holds the
     * cards bought. It goes to CardShopDetailActivity as a Serializable extra, so its detail rows
     * are Serializable too.
     */
    public static class ListBean implements Serializable {

        private String id;
        private String amount;
        private String time;
        private String paystate;
        private List<ListBeanDetail> detail;

        public String getId() {
            return id;
        }

        public String getAmount() {
            return amount;
        }

        public String getTime() {
            return time;
        }

        public String getPaystate() {
            return paystate;
        }

        public List<ListBeanDetail> getDetail() {
            return detail;
        }

        /**
         * Cards of one face value in the order, and how many.
         */
        public static class ListBeanDetail implements Serializable {

            private String denomination;
            private String num;

            public String getDenomination() {
                return denomination;
            }

            public String getNum() {
                return num;
            }
        }
    }
}
