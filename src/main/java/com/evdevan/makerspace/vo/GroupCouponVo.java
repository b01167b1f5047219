/*
 * Two nested records exposed only through getters. No code here sets a field, so each holds only
 * what the parser that builds the object writes, and null until then.
 */
package com.evdevan.makerspace.vo;

/**
 * A group-buying coupon being checked: the group-buying it belongs to and the user who holds it.
 */
public class GroupCouponVo {

    private GroupbuyingBean groupbuying;
    private UsercBean userc;

    public GroupbuyingBean getGroupbuying() {
        return groupbuying;
    }

    public UsercBean getUserc() {
        return userc;
    }

    /**
     * Both prices are kept as text, so compare them only after parsing them to numbers.
     */
    public static class GroupbuyingBean {

        private String groupname;
        private String groupprice;
        private String retailprice;

        public String getGroupname() {
            return groupname;
        }

        public String getGroupprice() {
            return groupprice;
        }

        public String getRetailprice() {
            return retailprice;
        }
    }

    /**
     * Identifies the holder by nickname and mobile number.
     */
    public static class UsercBean {

        private String nickname;
        private String mobile;

        public String getNickname() {
            return nickname;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
