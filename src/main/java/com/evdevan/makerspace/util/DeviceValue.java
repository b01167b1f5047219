/*
 * Returns the phone's device ID from TelephonyManager. It returns an empty string when the ID is
 * empty or null, or when any exception is thrown, such as a SecurityException for a missing
 * phone-state permission.
 */
package com.evdevan.makerspace.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceValue {
    public static String getDevice(Context context) {
        String device = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (!TextUtils.isEmpty(tm.getDeviceId())) {
                device = tm.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }
}
