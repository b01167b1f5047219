/*
 * Writes error-level log lines; String.valueOf turns a null msg into "null".
 */
package com.evdevan.makerspace.util;

import android.util.Log;

/**
 * Log helper.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
