/*
 * Stores and reads the app's login, shop, profile and search-history values in one private
 * SharedPreferences file, each under a key constant from PreferencesValues. The constructor opens
 * the file and puts the handle in a static field, so every instance uses that same handle. Calling
 * a method before any instance has been built throws a NullPointerException. Each setter writes
 * synchronously with commit(), so the value is on disk when the call returns. Each getter falls
 * back to a default when its key is missing.
 */
package com.evdevan.makerspace.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;

import static com.evdevan.makerspace.common.PreferencesValues.*;

/**
 * Silences the lint warning about using commit() instead of apply(); every setter here blocks
 * until the disk write finishes.
 */
@SuppressLint("ApplySharedPref")
public class PreferenceConfig {
	
	/**
	 * Static, so constructing another instance with a different Context reassigns it for all
	 * existing instances too. The file name and mode stay the same, so the data seen does not
	 * change.
	 */
	private static SharedPreferences sharedPreferences;
	public PreferenceConfig(Context context){
		sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * 免登陆
	 * @param config
	 */
	public void setClientState(String config) {
		Editor editor = sharedPreferences.edit();
		editor.putString(CLIENT_STATE, config);
		editor.commit();
	}
	/**
	 * 免登陆
	 * @param config
	 */
	public void setState(String config) {
		Editor editor = sharedPreferences.edit();
		editor.putString(STATE, config);
		editor.commit();
	}
	
	/**
	 * 免登陆
	 */
	public String getState() {
		return sharedPreferences.getString(STATE, "");
	}
	
	/**
	 * 保存站点ID
	 * @param shopid
	 */
	public void setShopId(String shopid) {
		Editor editor = sharedPreferences.edit();
		editor.putString(SHOPID, shopid);
		editor.commit();
	}
	
	/**
	 * 获取站点ID
	 */
	public String getShopId() {
		return sharedPreferences.getString(SHOPID, "");
	}
	
	/**
	 * 保存群组类型
	 * @param grouptype
	 */
	public void setGroupType(String grouptype) {
		Editor editor = sharedPreferences.edit();
		editor.putString(GROUPTYPE, grouptype);
		editor.commit();
	}
	
	/**
	 * 获取群组类型
	 */
	public String getGroupType() {
		return sharedPreferences.getString(GROUPTYPE, "");
	}
	
	/**
	 * 保存是否有市场列表
	 * @param ismarket
	 */
	public void setMarket(String ismarket) {
		Editor editor = sharedPreferences.edit();
		editor.putString(ISMARKET, ismarket);
		editor.commit();
	}
	
	/**
	 * 获取是否有市场列表
	 */
	public String getMarket() {
		return sharedPreferences.getString(ISMARKET, "");
	}

	/**
	 * 免登陆
	 */
	public String getClientState() {
		// Unlike the other string getters, the default here is "1" rather than empty, so this
		// value is reported before setClientState has ever been called.
		return sharedPreferences.getString(CLIENT_STATE, "1");
	}

	/**
	 * 设置Token
	 * @param token
	 */
	public void setToken(String token) {
		Editor editor = sharedPreferences.edit();
		editor.putString(TOKEN, token);
		editor.commit();
	}
	
	/**
	 * 获取Token
	 */
	public String getToken() {
		return sharedPreferences.getString(TOKEN, "");
	}
	
	/**
	 * 设置UID
	 * @param uid
	 */
	public void setUid(String uid) {
		Editor editor = sharedPreferences.edit();
		editor.putString(UID, uid);
		editor.commit();
	}
	
	/**
	 * 获取UID
	 */
	public String getUid() {
		return sharedPreferences.getString(UID, "");
	}

	/**
	 * 搜索历史
	 * @param ftList
	 */
	public void setHistory(ArrayList<String> ftList) {
		// Stores a list as a count plus one key per index, with the index appended to the prefix:
		// ["a","b"] becomes PRE_HISTORY_SIZE=2, PRE_HISTORY0="a" and PRE_HISTORY1="b". A null list
		// throws a NullPointerException before anything is written.
		Editor editor = sharedPreferences.edit();
		editor.putInt(PRE_HISTORY_SIZE, ftList.size());
		for (int i = 0; i < ftList.size(); i++) {
			editor.remove(PRE_HISTORY + i);
			editor.putString(PRE_HISTORY + i, ftList.get(i));
		}
		// All puts land in one commit, so the count and the entries are written together. Writing
		// a shorter list leaves the higher-index keys in the file, but getHistory stops at the
		// stored count and never reads them.
		editor.commit();
	}
	
	/**
	 * 获取搜索历史
	 */
	public ArrayList<String> getHistory(){
		// The 3 is only an initial capacity; the list grows to the stored count. With no count
		// stored, size is 0 and an empty list comes back.
		ArrayList<String> ftList = new ArrayList<>(3);
		int size = sharedPreferences.getInt(PRE_HISTORY_SIZE, 0);
		for (int i = 0; i < size; i++) {
			String hf = sharedPreferences.getString(PRE_HISTORY + i, "");
			ftList.add(hf);
		}
		return ftList;
	}
	
	/**
	 * 搜索历史
	 * @param ftList
	 */
	public void setSchoolHistory(ArrayList<String> ftList) {
		// Same count-plus-indexed-keys layout as setHistory, but under its own prefix and count
		// key, so the two histories never share a key.
		Editor editor = sharedPreferences.edit();
		editor.putInt(PRE_SCHOOL_HISTORY_SIZE, ftList.size());
		for (int i = 0; i < ftList.size(); i++) {
			editor.remove(PRE_SCHOOL_HISTORY + i);
			editor.putString(PRE_SCHOOL_HISTORY + i, ftList.get(i));
		}
		editor.commit();
	}
	
	/**
	 * 获取搜索历史
	 */
	public ArrayList<String> getSchoolHistory(){
		ArrayList<String> ftList = new ArrayList<>(3);
		int size = sharedPreferences.getInt(PRE_SCHOOL_HISTORY_SIZE, 0);
		for (int i = 0; i < size; i++) {
			String hf = sharedPreferences.getString(PRE_SCHOOL_HISTORY + i, "");
			ftList.add(hf);
		}
		return ftList;
	}
	
	/**
	 * 设置上次更新时间
	 * @param time
	 */
	public void setUpdateTime(long time) {
		Editor editor = sharedPreferences.edit();
		editor.putLong(UPDATE_TIME, time);
		editor.commit();
	}
	
	/**
	 * 获取更新时间
	 */
	public long getUpdateTime() {
		// Returns 0 when no time has been stored.
		return sharedPreferences.getLong(UPDATE_TIME, 0);
	}
	
	/**
	 * 获取收货地址
	 */
	public String getAddress() {
		return sharedPreferences.getString(ADDRESS, "");
	}
	
	/**
	 * 保存收货地址
	 * @param address
	 */
	public void setAddress(String address) {
		Editor editor = sharedPreferences.edit();
		editor.putString(ADDRESS, address);
		editor.commit();
	}
	
	
	/**
	 * 设置角色身份
	 * @param identity
	 */
	public void setIdentity(String identity) {
		Editor editor = sharedPreferences.edit();
		editor.putString(IDENTITY, identity);
		editor.commit();
	}
	
	/**
	 * 获取角色身份
	 */
	public String getIdentity() {
		return sharedPreferences.getString(IDENTITY, "");
	}
	
	/**
	 * 设置手机号码
	 * @param mobile
	 */
	public void setMobile(String mobile) {
		Editor editor = sharedPreferences.edit();
		editor.putString(MOBILE, mobile);
		editor.commit();
	}
	
	/**
	 * 获取手机号码
	 */
	public String getMobile() {
		return sharedPreferences.getString(MOBILE, "");
	}
	
	/**
	 * 设置切换小站ID
	 * @param shopid
	 */
	public void setSelectShopid(String shopid) {
		Editor editor = sharedPreferences.edit();
		editor.putString(SELECT_SHOPID, shopid);
		editor.commit();
	}
	
	/**
	 * 获取切换小站ID
	 */
	public String getSelectShopid() {
		return sharedPreferences.getString(SELECT_SHOPID, "");
	}
	
	/**
	 * 获取切换站点名称
	 */
	public String getSelectMarket() {
		return sharedPreferences.getString(SELECT_MARKET, "");
	}
	
	/**
	 * 设置切换站点名称
	 * @param market
	 */
	public void setSelectMarket(String market) {
		Editor editor = sharedPreferences.edit();
		editor.putString(SELECT_MARKET, market);
		editor.commit();
	}
}
