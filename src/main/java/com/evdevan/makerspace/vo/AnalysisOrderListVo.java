/*
 * Parses a JSON response whose "list" array holds order objects into a BOrderListVo or a
 * COrderListVo. It uses org.json to find the array and Gson to map each element. The returned
 * wrapper is never null. If the outer JSON is malformed, the error is logged and the wrapper's
 * order list is never set, so it stays null.
 */
package com.evdevan.makerspace.vo;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisOrderListVo {

    public static BOrderListVo getBOrderListVo (String jsonMsg) {
        BOrderListVo mbOrderListVo = new BOrderListVo ();
        try {
            JSONObject jsonObject = new JSONObject (jsonMsg);
            //订单列表
            JSONArray order_array = jsonObject.optJSONArray ("list");
            //进行订单列表解析
            Gson g = new Gson ();
            List<BOrderVo> vs = new ArrayList<BOrderVo> ( );
            BOrderVo v = null;
            // A missing or non-array "list" gives null from optJSONArray, leaving an empty list
            // rather than failing.
            if (order_array != null) {
                for (int i = 0; i < order_array.length (); i++) {
                    String itemJson = order_array.optString (i);
                    // A malformed element throws Gson's JsonSyntaxException, which the
                    // JSONException handler does not catch, so it reaches the caller.
                    v = g.fromJson (itemJson, BOrderVo.class);
                    vs.add (v);
                }
            }
            mbOrderListVo.setOrderVoList (vs);
        } catch (JSONException e) {
            e.printStackTrace ();
        }
        return mbOrderListVo;
    }

    public static COrderListVo getCOrderListVo (String jsonMsg) {
        COrderListVo mcOrderListVo = new COrderListVo ();
        try {
            JSONObject jsonObject = new JSONObject (jsonMsg);
            //订单列表
            JSONArray order_array = jsonObject.optJSONArray ("list");
            //进行订单列表解析
            Gson g = new Gson ();
            List<COrderVo> vs = new ArrayList<COrderVo> ( );
            COrderVo v = null;
            if (order_array != null) {
                for (int i = 0; i < order_array.length (); i++) {
                    String itemJson = order_array.optString (i);
                    v = g.fromJson (itemJson, COrderVo.class);
                    vs.add (v);
                }
            }
            mcOrderListVo.setOrderVoList (vs);
        } catch (JSONException e) {
            e.printStackTrace ();
        }
        return mcOrderListVo;
    }
}
