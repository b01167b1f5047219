package com.evdevan.makerspace.vo;

import java.util.List;

/**
 * Retail orders shown on the B-side home lists. Unlike a market order (OrderMarketBean), each
 * goods line nests the goods under spnr.
 */
public class RetailListVo {

    /**
     * One retail order: settlementno is its number, name, tel and location the buyer's delivery
     * details, deliveryfee and total its money as text.
     */
    public static class ListBean {

        private String id;
        private String settlementno;
        private String time;
        private String name;
        private String tel;
        private String location;
        private String deliveryfee;
        private String total;
        private List<DetailBean> detail;

        public String getId() {
            return id;
        }

        public String getSettlementno() {
            return settlementno;
        }

        public String getTime() {
            return time;
        }

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }

        public String getLocation() {
            return location;
        }

        public String getDeliveryfee() {
            return deliveryfee;
        }

        public String getTotal() {
            return total;
        }

        public List<DetailBean> getDetail() {
            return detail;
        }

        /**
         * One goods line of an order: how many, and the goods under spnr.
         */
        public static class DetailBean {

            private String number;
            private SpnrBean spnr;

            public String getNumber() {
                return number;
            }

            public SpnrBean getSpnr() {
                return spnr;
            }

            /**
             * The goods of a line: name (spmc), picture address (sptp) and price.
             */
            public static class SpnrBean {

                private String spmc;
                private String sptp;
                private String price;

                public String getSpmc() {
                    return spmc;
                }

                public String getSptp() {
                    return sptp;
                }

                public String getPrice() {
                    return price;
                }
            }
        }
    }
}
