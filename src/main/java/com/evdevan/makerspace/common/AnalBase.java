package com.evdevan.makerspace.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the status envelope that every server reply carries: sta (1 means success, other codes
 * such as 101 mean a particular failure) and err (the message to show).
 */
public class AnalBase {

    /**
     * The sta of the reply, whether the server sends it as a number or as text.
     */
    public static int getSta(String json) throws JSONException {
        return new JSONObject(json).getInt("sta");
    }

    /**
     * The err message of the reply, empty when there is none.
     */
    public static String getErr(String json) throws JSONException {
        return new JSONObject(json).optString("err");
    }
}
