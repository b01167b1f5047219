/*
 * A press-and-hold record button that drives an AudioManager and a DialogManager through a touch
 * gesture. On touch down it changes its look and asks the manager to prepare; the manager's
 * wellPrepared callback then shows the recording dialog, sets isRecording and starts a thread that
 * adds 0.1 s to time every 100 ms and posts MSG_VOICE_CHANGE so the handler refreshes the voice
 * level on the handler's thread. Dragging outside the view switches to the cancel state. Lifting
 * the finger saves, cancels or reports a too-short recording. Each gesture ends in reset, which
 * clears the flags and the elapsed time.
 */
package com.welnodor.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welnodor.library.R;

/**
 * Acts as the AudioManager stage listener, so the manager calls wellPrepared when recording can
 * begin.
 */
@SuppressLint({"HandlerLeak", "AppCompatCustomView"})
public class AudioRecordTextView extends TextView implements
        AudioManager.AudioStageListener {

    // 录音是否准备完毕
    private boolean ready;
    // 状态
    private static final int STATE_NORMAL = 1;
    // Finger is on or near the button while recording; releasing here keeps the recording.
    private static final int STATE_RECORDING = 2;
    // Finger has moved outside the cancel bounds; releasing here discards the recording.
    private static final int STATE_WANT_TO_CANCEL = 3;
    private int currentState = STATE_NORMAL;

    // 是否开始录音
    private volatile boolean isRecording = false;

    // Optional; when null, a finished recording is saved by the manager but nobody is told.
    private AudioFinishRecorderListener finshListener;

    public void setAudioFinishRecorderListener(
            AudioFinishRecorderListener listener) {
        finshListener = listener;
    }

    // time is the elapsed seconds counted by the ticker thread, and filepath is what the manager
    // reports after release.
    public interface AudioFinishRecorderListener {
        void onFinished(float time, String filepath);
    }

    // 获取音量大小的Runnable
    private Runnable getVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a background thread and only counts ticks, so time is a sum of 0.1 s steps
            // rather than a measured clock.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    // Checked again after sleeping, so a reset during the sleep ends the loop
                    // without adding another tick or posting an update.
                    if (!isRecording) {
                        break;
                    }
                    time += 0.1f;
                    handler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 录音时长，秒
    private volatile float time = 0;

    // 音频管理器、对话框管理器
    private final AudioManager audioManager;
    private final DialogManager dialogManager;
    // Message codes handled by the handler below; the UI thread reads the voice level, the ticker
    // thread only posts.
    private static final int MSG_VOICE_CHANGE = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;

    // Vertical slack in pixels above and below the view before a drag counts as wanting to cancel.
    private static final int DISTANCE_Y_CANCEL = 50;

    @SuppressLint("SdCardPath")
    public AudioRecordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Shared manager instance given the recording folder; registering this view as listener is
        // what later triggers wellPrepared.
        audioManager = AudioManager.getInstance(Environment
                .getExternalStorageDirectory() + "/wdx");
        audioManager.setOnAudioStageListener(this);

        dialogManager = new DialogManager(getContext());
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VOICE_CHANGE:
                    dialogManager.updateVoiceLevel(audioManager
                            .getVoiceLevel(7));
                    break;
                case MSG_DIALOG_DIMISS:
                    dialogManager.dimissDialog();
                    // The delayed dismissal after a too-short recording also clears isRecording.
                    isRecording = false;
                    break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views from taking over the move events, which the drag-to-cancel
                // check needs.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                changeState(STATE_RECORDING);
                // ready stays false until wellPrepared is called back.
                audioManager.prepareAudio();
                break;
            case MotionEvent.ACTION_UP:
                // 没有准备完毕，不必做任何操作
                if (!ready) {
                    // A release before preparation finished only restores the idle state.
                    reset();
                    return super.onTouchEvent(event);
                }
                // 准备完毕
                if (isRecording && (!(time < 0.6f))) {
                    // 如果时长不小于0.6s，保存录音，通知Activity
                    if (currentState == STATE_RECORDING) {
                        // 正常录音
                        dialogManager.dimissDialog();
                        // The manager is released before its current file path is read for the
                        // callback.
                        audioManager.release();

                        if (finshListener != null) {
                            // callbackActivity
                            finshListener.onFinished(time,
                                    audioManager.getCurrentFilePath());
                        }
                    } else if (currentState == STATE_WANT_TO_CANCEL) {
                        // 想要取消
                        audioManager.cancel();
                        dialogManager.dimissDialog();
                    }
                } else {
                    // UI显示太短
                    dialogManager.tooShort();
                    audioManager.cancel();
                    // The dialog stays up for 1.3 s to show the too-short message; wellPrepared
                    // removes this pending message so a quick new recording is not closed by it.
                    handler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
                }
                // Runs on every prepared release, stopping the ticker and zeroing time for the
                // next press.
                reset();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves before preparation has finished are ignored.
                if (isRecording) {
                    // 根据x，y的坐标，判断是否想要取消
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                audioManager.cancel();
                dialogManager.dimissDialog();
                reset();
                break;
        }

        return super.onTouchEvent(event);
    }

    // 准备完毕后，显示录音对话框并启动获取音量的线程
    public void wellPrepared() {
        ready = true;
        handler.removeMessages(MSG_DIALOG_DIMISS);
        dialogManager.dimissDialog();
        dialogManager.showRecordingDialog();
        isRecording = true;
        new Thread(getVoiceLevelRunnable).start();
    }

    // 恢复状态、标志位
    private void reset() {
        isRecording = false;
        changeState(STATE_NORMAL);
        ready = false;
        time = 0;
    }

    private boolean wantToCancel(int x, int y) {
        // With a height of 100, y = -51 or y = 151 means cancel, while y = -50 does not.
        return x < 0 || x > getWidth() || y < -DISTANCE_Y_CANCEL
                || y > getHeight() + DISTANCE_Y_CANCEL;
    }

    private void changeState(int state) {
        // Skips work when the state is unchanged, so repeated move events do not reload the
        // background or text.
        if (currentState != state) {
            currentState = state;
            switch (currentState) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.button_recordnormal);
                    setText("按住 说话");
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.button_recording);
                    setText("松开 结束");
                    // On touch down isRecording is still false, so only the button changes and the
                    // dialog is left alone.
                    if (isRecording) {
                        dialogManager.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.button_recording);
                    setText("松开 结束");
                    dialogManager.wantToCancel();
                    break;
            }
        }
    }
}
