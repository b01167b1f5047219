/*
 * Stand-in for the U-Share SDK's entry point (not served by any registry). There is no sign-in
 * service: getPlatformInfo answers, on the main thread, with the account given as a JSON object
 * (for example {"uid":"…","openid":"…","name":"…","iconurl":"…"}) by the system property
 * makerspace.signin.account, or else by the environment variable MAKERSPACE_SIGNIN_ACCOUNT; each
 * member becomes an entry of the map passed to onComplete. Without such an account, or when it is
 * not a JSON object, it answers with onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMShareAPI {

    /** The action code of a request for the account's profile. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Sign-in answers without a platform app, so no result from another activity is awaited. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final String account = System.getProperty("makerspace.signin.account", System.getenv("MAKERSPACE_SIGNIN_ACCOUNT"));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (account == null || account.trim().isEmpty()) {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new Throwable("no account to sign in with (makerspace.signin.account)"));
                    return;
                }
                Map<String, String> data = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(account);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        data.put(key, json.getString(key));
                    }
                } catch (JSONException e) {
                    listener.onError(platform, ACTION_GET_PROFILE, e);
                    return;
                }
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }
}
