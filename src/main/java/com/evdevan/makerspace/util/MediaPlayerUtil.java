package com.evdevan.makerspace.util;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

/**
 * Plays one recorded voice file at a time, running its animation while it plays.
 */
public class MediaPlayerUtil {
    private static MediaPlayer mediaPlayer;
    private static AnimationDrawable animation;

    /**
     * Stops what plays, then plays the file at path; anim (may be null) runs until the end,
     * where it is rewound to its first frame.
     */
    public static void startPlay(String path, AnimationDrawable anim) {
        stopPlay();
        animation = anim;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (animation != null) {
                animation.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
        }
    }

    public static void stopPlay() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animation != null) {
            animation.stop();
            animation.selectDrawable(0);
            animation = null;
        }
    }
}
