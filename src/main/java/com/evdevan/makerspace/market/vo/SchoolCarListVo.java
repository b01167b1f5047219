package com.evdevan.makerspace.market.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's shopping cart as the server returns it under "goods".
 */
public class SchoolCarListVo {

    private ArrayList<GoodsBean> goods;

    public ArrayList<GoodsBean> getGoods() {
        return goods;
    }

    /**
     * A cart row: id is the cart entry, retailid the goods, num how many, and list holds the goods
     * itself (its first element). chose marks the rows to order. The chosen rows go to the order
     * preview as a Serializable Intent extra.
     */
    public static class GoodsBean implements Serializable {

        private String id;
        private String retailid;
        private String num;
        private ArrayList<SchoolHomeItemBean> list;
        private boolean chose;

        public String getId() {
            return id;
        }

        public String getRetailid() {
            return retailid;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public ArrayList<SchoolHomeItemBean> getList() {
            return list;
        }

        public boolean isChose() {
            return chose;
        }

        public void setChose(boolean chose) {
            this.chose = chose;
        }
    }
}
