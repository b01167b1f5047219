/*
 * Stand-in for the iFlytek speech synthesizer (not served by any registry): it speaks through the
 * platform's TextToSpeech. Of the parameters, "speed" and "volume" (0 to 100, 50 being the normal
 * speed) are applied; the engine and voice are the platform's own.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the iFlytek SDK's synthesizer, this stub has no stopSpeaking, pauseSpeaking,
 * resumeSpeaking, isSpeaking or destroy.
 */
public class SpeechSynthesizer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, SynthesizerListener> listeners = new HashMap<>();
    private TextToSpeech tts;
    private boolean ready;
    private String pendingText;
    private SynthesizerListener pendingListener;
    private float volume = 1f;
    private int utterances;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (initListener != null) {
                    initListener.onInit(status);
                }
                if (ready && pendingText != null) {
                    speak(pendingText, pendingListener);
                }
                pendingText = null;
                pendingListener = null;
            }
        });
        // Only completion reaches the listener here, while the SDK's SynthesizerListener also
        // hears when speaking begins, buffering and speaking progress, and pause and resume.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                complete(utteranceId, null);
            }

            @Override
            public void onError(String utteranceId) {
                complete(utteranceId, new SpeechError(TextToSpeech.ERROR));
            }

            @Override
            public void onError(String utteranceId, int errorCode) {
                complete(utteranceId, new SpeechError(errorCode));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public void setParameter(String key, String value) {
        if ("speed".equals(key)) {
            tts.setSpeechRate(Integer.parseInt(value) / 50f);
        } else if ("volume".equals(key)) {
            volume = Integer.parseInt(value) / 100f;
        }
    }

    /** Speaks the text in place of any text being spoken; before the engine is ready, once it is. */
    public void startSpeaking(String text, SynthesizerListener listener) {
        // startSpeaking returns nothing in this stub, while the SDK's returns an error code that
        // tells the caller at once whether speaking could start.
        if (speak(text, listener) != TextToSpeech.SUCCESS && !ready) {
            pendingText = text;
            pendingListener = listener;
        }
    }

    private int speak(String text, SynthesizerListener listener) {
        String utteranceId = "utterance" + (++utterances);
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        synchronized (listeners) {
            if (listener != null) {
                listeners.put(utteranceId, listener);
            }
        }
        int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, utteranceId);
        if (result != TextToSpeech.SUCCESS) {
            synchronized (listeners) {
                listeners.remove(utteranceId);
            }
        }
        return result;
    }

    private void complete(String utteranceId, final SpeechError error) {
        final SynthesizerListener listener;
        synchronized (listeners) {
            listener = listeners.remove(utteranceId);
        }
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(error);
                }
            });
        }
    }
}
