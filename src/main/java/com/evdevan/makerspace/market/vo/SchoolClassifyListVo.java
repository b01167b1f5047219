package com.evdevan.makerspace.market.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The goods of a shop by category, as the server returns them under "result".
 */
public class SchoolClassifyListVo {

    private ArrayList<ResultBean> result;

    public ArrayList<ResultBean> getResult() {
        return result;
    }

    /**
     * A first-level category: dm is its code (the sort key), dmnr its name and list its goods;
     * chose marks the one shown. Lists of it are cached to a file, so it is Serializable.
     */
    public static class ResultBean implements Serializable {

        private String id;
        private String dm;
        private String dmnr;
        private ArrayList<SchoolClassifyListBean> list;
        private boolean chose;

        public String getId() {
            return id;
        }

        public String getDm() {
            return dm;
        }

        public String getDmnr() {
            return dmnr;
        }

        public ArrayList<SchoolClassifyListBean> getList() {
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
