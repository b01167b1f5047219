/*
 * Models a goods-detail result as two nested mutable beans: the outer object carries the int sta,
 * the text err and one ListBean, and ListBean carries the item's values, nearly all as strings,
 * plus a list of AssessmentGoodBean entries. Nothing here validates, parses or copies; each
 * accessor reads or replaces one field directly. A freshly built object has sta 0 and every
 * reference field null until its setter runs.
 */
package com.evdevan.makerspace.market.vo;

import java.util.List;

/**
 * Neither this class nor ListBean implements Serializable, so neither can go through Java object
 * serialization.
 */
public class GoodsDetailVo {

    private String err;
    /**
     * A single ListBean, not a collection; getList returns null until setList is called.
     */
    private ListBean list;
    /**
     * An int, so an unset value reads as 0 rather than null, and a caller cannot tell an explicit
     * 0 from a missing one.
     */
    private int sta;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public int getSta() {
        return sta;
    }

    public void setSta(int sta) {
        this.sta = sta;
    }

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    /**
     * Static nested, so it can be created without an outer GoodsDetailVo instance. Its thirteen
     * fields bq, bz, ejfl, id, price, sptm, spmc, ssdp, yjfl, spms, sptp, spxl and sppf have the
     * same names and String types as MarketHomeItemBean, but there is no shared supertype, so
     * moving data between the two means calling each getter and setter by hand.
     */
    public static class ListBean {

        private String bq;
        private String business_uid;
        private String bz;
        private String ejfl;
        private String graphic;
        private String id;
        private String ifcollection;
        private String place;
        private String position1;
        private String position2;
        /**
         * price, vipprice and originalprice are all held as text; any comparison or sum must parse
         * them first, and a null or non-numeric value passes through here unchanged.
         */
        private String price;
        private String sptm;
        private String shopid;
        private String abbreviation;
        private String activity;
        private String logo;
        private String spmc;
        private String ssdp;
        /**
         * Also text, so a check such as stock above zero needs parsing and a null guard in the
         * caller.
         */
        private String stock;
        private String store;
        /**
         * tel, tel1 and tel2 are three independent strings; nothing here links them or falls back
         * from one to another.
         */
        private String tel;
        private String yjfl;
        private String spms;
        private String sptp;
        private String spxl;
        private String sppf;
        private String tel1;
        private String tel2;
        /**
         * The only non-string field in ListBean: a list of AssessmentGoodBean, each with its own
         * pjcontent string, so the same name appears at two levels with different types.
         */
        private List<AssessmentGoodBean> pjcontent;
        private String vipprice;
        private String originalprice;
        private String wstorecategory;
        private String wstoreinfo;

        public String getVipprice() {
            return vipprice;
        }

        public void setVipprice(String vipprice) {
            this.vipprice = vipprice;
        }

        public String getWstorecategory() {
            return wstorecategory;
        }

        public void setWstorecategory(String wstorecategory) {
            this.wstorecategory = wstorecategory;
        }

        public String getWstoreinfo() {
            return wstoreinfo;
        }

        public void setWstoreinfo(String wstoreinfo) {
            this.wstoreinfo = wstoreinfo;
        }

        public String getOriginalprice() {
            return originalprice;
        }

        public void setOriginalprice(String originalprice) {
            this.originalprice = originalprice;
        }

        public String getShopid() {
            return shopid;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
        }

        public String getTel1() {
            return tel1;
        }

        public void setTel1(String tel1) {
            this.tel1 = tel1;
        }

        public String getTel2() {
            return tel2;
        }

        public void setTel2(String tel2) {
            this.tel2 = tel2;
        }

        public String getActivity() {
            return activity;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }

        public String getPlace() {
            return place;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public String getGraphic() {
            return graphic;
        }

        public void setGraphic(String graphic) {
            this.graphic = graphic;
        }

        public String getStock() {
            return stock;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }

        /**
         * Returns the stored list itself, so adding or removing entries through it changes this
         * bean; null when never set.
         */
        public List<AssessmentGoodBean> getPjcontent() {
            return pjcontent;
        }

        public void setPjcontent(List<AssessmentGoodBean> pjcontent) {
            this.pjcontent = pjcontent;
        }

        public String getBusiness_uid() {
            return business_uid;
        }

        public void setBusiness_uid(String business_uid) {
            this.business_uid = business_uid;
        }

        public String getPosition1() {
            return position1;
        }

        public void setPosition1(String position1) {
            this.position1 = position1;
        }

        public String getPosition2() {
            return position2;
        }

        public void setPosition2(String position2) {
            this.position2 = position2;
        }

        public String getAbbreviation() {
            return abbreviation;
        }

        public void setAbbreviation(String abbreviation) {
            this.abbreviation = abbreviation;
        }

        /**
         * Its getter is the last method of the class; keep both in step when renaming, since they
         * form one logo property only while their names match.
         */
        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getStore() {
            return store;
        }

        public void setStore(String store) {
            this.store = store;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public String getIfcollection() {
            return ifcollection;
        }

        public void setIfcollection(String ifcollection) {
            this.ifcollection = ifcollection;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSptm() {
            return sptm;
        }

        public void setSptm(String sptm) {
            this.sptm = sptm;
        }

        public String getSpmc() {
            return spmc;
        }

        public void setSpmc(String spmc) {
            this.spmc = spmc;
        }

        public String getSsdp() {
            return ssdp;
        }

        public void setSsdp(String ssdp) {
            this.ssdp = ssdp;
        }

        public String getYjfl() {
            return yjfl;
        }

        public void setYjfl(String yjfl) {
            this.yjfl = yjfl;
        }

        public String getEjfl() {
            return ejfl;
        }

        public void setEjfl(String ejfl) {
            this.ejfl = ejfl;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSpms() {
            return spms;
        }

        public void setSpms(String spms) {
            this.spms = spms;
        }

        public String getSptp() {
            return sptp;
        }

        public void setSptp(String sptp) {
            this.sptp = sptp;
        }

        public String getSpxl() {
            return spxl;
        }

        public void setSpxl(String spxl) {
            this.spxl = spxl;
        }

        public String getSppf() {
            return sppf;
        }

        public void setSppf(String sppf) {
            this.sppf = sppf;
        }

        public String getBz() {
            return bz;
        }

        public void setBz(String bz) {
            this.bz = bz;
        }

        public String getBq() {
            return bq;
        }

        public void setBq(String bq) {
            this.bq = bq;
        }

        public String getLogo() {
            return logo;
        }
    }
}
