/*
 * Receives custom messages from the JPush SDK and only logs their text under the tag "Jpush"
 * through LogUtil.e, with no further handling.
 */
package com.evdevan.makerspace.receiver;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.evdevan.makerspace.util.LogUtil;

/**
 * 极光推送收到自定义的消息
 */
public class JPushReceiver extends JPushMessageReceiver {

	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		LogUtil.e("Jpush", customMessage.message);
	}

}
