/*
 * Stand-in for the red packet dialog module: a dialog in the given theme that shows the given view.
 */
package com.chaychan.redpacketanimdemo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View content, int themeResId) {
        super(context, themeResId);
        setContentView(content);
    }
}
