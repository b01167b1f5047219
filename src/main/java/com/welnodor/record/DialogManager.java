/*
 * Builds the recording dialog's layout in code and lets the caller switch its hint text and
 * voice-level bar as recording moves between states. showRecordingDialog must run first, because
 * every other method does nothing unless the dialog exists and is showing. dimissDialog drops the
 * dialog, so the next showRecordingDialog builds fresh views.
 */
package com.welnodor.record;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog shown while the record button is held: a hint that follows the recording state and a
 * bar of the voice level.
 */
public class DialogManager {
    /**
     * The bar's maximum, so a level from 1 to 7 fills that fraction of it: level 4 shows about
     * 4/7.
     */
    private static final int MAX_LEVEL = 7;

    private final Context context;
    private Dialog dialog;
    private TextView tv_hint;
    private ProgressBar pb_level;

    public DialogManager(Context context) {
        this.context = context;
    }

    public void showRecordingDialog() {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.parseColor("#CC333333"));
        pb_level = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        pb_level.setMax(MAX_LEVEL);
        // Starts at the lowest level until the first updateVoiceLevel call.
        pb_level.setProgress(1);
        layout.addView(pb_level, new LinearLayout.LayoutParams(padding * 8, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv_hint = new TextView(context);
        tv_hint.setTextColor(Color.WHITE);
        tv_hint.setGravity(Gravity.CENTER);
        tv_hint.setPadding(0, padding / 2, 0, 0);
        layout.addView(tv_hint);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.show();
        // Must follow dialog.show(), because recording() only acts while isShowing() is true;
        // called earlier, it would leave the hint empty.
        recording();
    }

    public void recording() {
        // This guard makes calls before the first show, or after dismissal, into no-ops, even
        // though pb_level and tv_hint still refer to the old views.
        if (dialog != null && dialog.isShowing()) {
            pb_level.setVisibility(LinearLayout.VISIBLE);
            tv_hint.setText("手指上滑，取消发送");
        }
    }

    public void wantToCancel() {
        if (dialog != null && dialog.isShowing()) {
            // GONE also removes the bar's space, so the hint moves up; recording() makes the bar
            // visible again.
            pb_level.setVisibility(LinearLayout.GONE);
            tv_hint.setText("松开手指，取消发送");
        }
    }

    public void tooShort() {
        if (dialog != null && dialog.isShowing()) {
            pb_level.setVisibility(LinearLayout.GONE);
            tv_hint.setText("录音时间过短");
        }
    }

    /**
     * level runs from 1 to 7.
     */
    public void updateVoiceLevel(int level) {
        if (dialog != null && dialog.isShowing()) {
            pb_level.setProgress(level);
        }
    }

    public void dimissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference makes every guard fail until showRecordingDialog builds a new
            // dialog.
            dialog = null;
        }
    }
}
