/*
 * Stand-in for the iFlytek speech SDK's speaking callback (not served by any registry): told when
 * a text has been spoken, with null, or has failed, with the error.
 */
package com.iflytek.cloud;

public interface SynthesizerListener {

    void onCompleted(SpeechError error);
}
