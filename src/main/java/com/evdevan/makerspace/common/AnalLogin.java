package com.evdevan.makerspace.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdevan.makerspace.vo.GroupOrderBean;
import com.evdevan.makerspace.vo.InformationBean;
import com.evdevan.makerspace.vo.LoginListVo;
import com.evdevan.makerspace.vo.LoginVo;
import com.evdevan.makerspace.vo.MicroShopBean;
import com.evdevan.makerspace.vo.RetailBean;
import com.evdevan.makerspace.vo.UrlVo;
import com.evdevan.makerspace.vo.UserVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Parsers of the login reply and of the home-page reply. Each list lies in the reply under its
 * own key (named after the parser: getIndexAdPics reads "indexadpics", getHomeTypes "hometypes",
 * and so on), as an array of objects whose keys are the bean's field names. A missing or broken
 * list gives an empty one, so the rest of the page still builds.
 */
public class AnalLogin {
    private static final Gson gson = new Gson();

    /**
     * The login reply: sta, err, tok, uid, rol, business and the user object ("user": nickname,
     * photo), which stays null when the reply has none.
     */
    public static LoginVo getLoginVo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        LoginVo loginVo = new LoginVo();
        loginVo.setSta(object.optInt("sta"));
        loginVo.setErr(object.optString("err"));
        loginVo.setTok(object.optString("tok"));
        loginVo.setUid(object.optString("uid"));
        loginVo.setRol(object.optString("rol"));
        loginVo.setBusiness(object.optString("business"));
        JSONObject user = object.optJSONObject("user");
        if (user != null) {
            loginVo.setUserVo(gson.fromJson(user.toString(), UserVo.class));
        }
        return loginVo;
    }

    /** Top banner of the home page. */
    public static ArrayList<UrlVo> getIndexAdPics(String json) {
        return getList(json, "indexadpics", new TypeToken<ArrayList<UrlVo>>() {}.getType());
    }

    /** Middle banner of the home page. */
    public static ArrayList<UrlVo> getIndexAdPics2(String json) {
        return getList(json, "indexadpics2", new TypeToken<ArrayList<UrlVo>>() {}.getType());
    }

    /** Bottom banner of the home page. */
    public static ArrayList<UrlVo> getIndexAdPics3(String json) {
        return getList(json, "indexadpics3", new TypeToken<ArrayList<UrlVo>>() {}.getType());
    }

    /** Banner of a shop's own home page. */
    public static ArrayList<UrlVo> getNewShopAdPics(String json) {
        return getList(json, "newshopadpics", new TypeToken<ArrayList<UrlVo>>() {}.getType());
    }

    /** News of the home page. */
    public static ArrayList<InformationBean> getInfomation(String json) {
        return getList(json, "infomation", new TypeToken<ArrayList<InformationBean>>() {}.getType());
    }

    /** Retail goods of the home page. */
    public static ArrayList<RetailBean> getHomeRetails(String json) {
        return getList(json, "homeretails", new TypeToken<ArrayList<RetailBean>>() {}.getType());
    }

    /** Retail goods of the lower home list. */
    public static ArrayList<RetailBean> getRetailx(String json) {
        return getList(json, "retailx", new TypeToken<ArrayList<RetailBean>>() {}.getType());
    }

    /** Categories of the home page. */
    public static ArrayList<LoginListVo> getHomeTypes(String json) {
        return getList(json, "hometypes", new TypeToken<ArrayList<LoginListVo>>() {}.getType());
    }

    /** Group buys of goods. */
    public static ArrayList<GroupOrderBean> getBuyingsGoodsGroup(String json) {
        return getList(json, "buyingsgoods", new TypeToken<ArrayList<GroupOrderBean>>() {}.getType());
    }

    /** Group buys of services. */
    public static ArrayList<GroupOrderBean> getBuyingsserviceGroup(String json) {
        return getList(json, "buyingsservice", new TypeToken<ArrayList<GroupOrderBean>>() {}.getType());
    }

    /** Shops listed under the home page. */
    public static ArrayList<MicroShopBean> getMicroShops(String json) {
        return getList(json, "microshops", new TypeToken<ArrayList<MicroShopBean>>() {}.getType());
    }

    /** Header services of the services page. */
    public static ArrayList<GroupOrderBean> getTopNewServices(String json) {
        return getList(json, "topnewservices", new TypeToken<ArrayList<GroupOrderBean>>() {}.getType());
    }

    /** Listed services of the services page. */
    public static ArrayList<GroupOrderBean> getBottomNewServices(String json) {
        return getList(json, "bottomnewservices", new TypeToken<ArrayList<GroupOrderBean>>() {}.getType());
    }

    private static <T> ArrayList<T> getList(String json, String key, Type type) {
        try {
            JSONArray array = new JSONObject(json).optJSONArray(key);
            if (array != null) {
                ArrayList<T> list = gson.fromJson(array.toString(), type);
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
