/*
 * Builds, but does not show, a loading progress dialog in the loading_dialog style, using the
 * dialog_view layout from dialog_loading as content stretched to fill the window.
 */
package com.evdevan.makerspace.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdevan.makerspace.R;

/**
 * 加载进度对话框
 */
public class LoadingDialog {

    public static Dialog createDialog(Context context) {
    	
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_loading, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Only outside taps are ignored; cancelable stays at its default, so the back key can
        // still close the dialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        return loadingDialog;

    }
}
