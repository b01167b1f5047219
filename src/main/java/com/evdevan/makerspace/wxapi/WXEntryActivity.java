/*
 * Has no body; all behaviour is inherited from WXCallbackActivity.
 */
package com.evdevan.makerspace.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
