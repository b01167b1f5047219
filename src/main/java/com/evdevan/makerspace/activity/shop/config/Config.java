/*
 * Holds public static license settings, an ID and a file name.
 */
package com.evdevan.makerspace.activity.shop.config;

public class Config {

    // 人脸识别授权序列号
    public static String licenseID = "YOUR_LICENSE_ID";
    /**
     * Neither field is final, so any code can reassign it.
     */
    public static String licenseFileName = "idl-license.face-android";
}
