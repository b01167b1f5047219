/*
 * Wraps Toast so callers show a message in one call.
 */
package com.evdevan.makerspace.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper.
 */
public class T {

    /**
     * duration goes to Toast.makeText unchanged.
     */
    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Same as show with Toast.LENGTH_SHORT.
     */
    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }
}
