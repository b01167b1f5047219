/*
 * On sign-out, resets the saved login data in PreferenceConfig. Uid, token, group type, identity
 * and market become empty strings, and the client state is set to "1". Other stored preferences
 * are left untouched by this method.
 */
package com.evdevan.makerspace.util;

import android.content.Context;

import com.evdevan.makerspace.common.PreferenceConfig;

public class ExitApp {

    /**
     * 退出帐号的时候
     * 对一些不是生命信息的数据进行清理
     * uid,identity
     *
     * @param context
     */
    public static void exit(Context context) {
        PreferenceConfig preferenceConfig = new PreferenceConfig(context);
        //清楚uid
        preferenceConfig.setUid("");
        //清楚Token
        preferenceConfig.setToken("");
        //设置登录帐号的状态
        preferenceConfig.setClientState("1");
        //b端用户类型
        preferenceConfig.setGroupType("");
        //角色身份
        preferenceConfig.setIdentity("");
        //市场名称
        preferenceConfig.setMarket("");
    }
}
