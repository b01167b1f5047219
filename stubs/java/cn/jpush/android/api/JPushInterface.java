/*
 * Stand-in for the JPush SDK's entry point (not served by any registry). There is no push server:
 * the alias that the app sets for this device is kept in the shared preferences "jpush" under
 * "alias", and messages arrive as broadcasts (see JPushMessageReceiver).
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Action of the broadcast that carries a custom message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Extra of that broadcast holding the message body. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String PREFERENCES = "jpush";
    private static final String ALIAS = "alias";

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(ALIAS, alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(ALIAS).apply();
    }
}
