package com.evdevan.makerspace.common;

import android.os.Environment;

import java.io.File;

/**
 * Shared strings. Each payment kind has its own prefix, put before the server's order id when the
 * order is handed to the pay screen, so the pay call tells the server which kind of order it pays.
 */
public class CommonString {

    /**
     * Folder (ending with a separator) where cropped pictures are saved before upload.
     */
    public static final String PICTURE_TEMP = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "makerspace" + File.separator + "picture" + File.separator;

    /** Balance recharge. */
    public static String CZ() {
        return "CZ";
    }

    /** DaPeng retail order paid from its order list or detail. */
    public static String DPLS() {
        return "DPLS";
    }

    /** Check-out of the DaPeng unmanned supermarket. */
    public static String DPWRCSJS() {
        return "DPWRCSJS";
    }

    /** Shopping-card order. */
    public static String DZGWK() {
        return "DZGWK";
    }

    /** Vending machine order. */
    public static String IFUREEGO() {
        return "IFUREEGO";
    }

    /** Retail order paid from its order list or detail. */
    public static String LS() {
        return "LS";
    }

    /** Retail order just placed from an order preview (its settlement id). */
    public static String OLS() {
        return "OLS";
    }

    /** Group-buy order. */
    public static String TG() {
        return "TG";
    }

    /** VIP membership order. */
    public static String VIP() {
        return "VIP";
    }

    /** Unmanned supermarket order of a scanned code. */
    public static String WRCS() {
        return "WRCS";
    }

    /** Check-out of the unmanned supermarket. */
    public static String WRCSJS() {
        return "WRCSJS";
    }
}
