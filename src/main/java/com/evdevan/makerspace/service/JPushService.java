/*
 * Empty subclass that inherits all its behaviour from the JPush SDK's JCommonService.
 */
package com.evdevan.makerspace.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
