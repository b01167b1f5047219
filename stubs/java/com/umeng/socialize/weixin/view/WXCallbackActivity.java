/*
 * Stand-in for the U-Share SDK's WeChat callback screen (not served by any registry). WeChat
 * starts it to hand back a sign-in or share result; since sign-in and share never go through the
 * WeChat app here, it has nothing to hand on and closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
