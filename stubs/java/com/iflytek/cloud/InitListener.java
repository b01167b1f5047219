/*
 * Stand-in for the iFlytek speech SDK's init callback (not served by any registry): told the
 * platform's text-to-speech init status (0 on success).
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
