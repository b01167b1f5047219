/*
 * Callback through which a finished password entry is delivered as one string.
 */
package com.evdevan.makerspace.widget;

public interface OnPasswordInputFinish {

	/**
	 * 密码输入完成时回调
	 * 
	 * @param password 输入的密码
	 */
	void inputFinish(String password);

}
