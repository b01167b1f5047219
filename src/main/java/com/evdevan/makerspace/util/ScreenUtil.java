package com.evdevan.makerspace.util;

import android.content.Context;

/**
 * Screen unit conversion.
 */
public class ScreenUtil {

    /**
     * dp to whole pixels, rounded.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
