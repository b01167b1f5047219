/*
 * Stands in for ConvertUtils of the com.blankj utilcode library (not served by any registry).
 */
package com.blankj.utilcode.utils;

import android.content.res.Resources;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    /** Converts scaled pixels to pixels with the device's font scale. */
    public static int sp2px(float spValue) {
        float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return Math.round(spValue * scale);
    }
}
