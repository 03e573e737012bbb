/*
 * Holds one account row as a string-keyed map, where each setter puts its value under a fixed key
 * and each getter casts it back to String. The key constants match the ACCOUNT_TABLE column names
 * that DataBaseManager copies values to and from.
 */
package com.elvitec.android.aoyahealth.db;

import java.util.HashMap;

/**
 * 数据库一条账号数据
 */
public class AccountTableItem extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
	public AccountTableItem(){}
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String NICK_NAME = "nick_name";
	public static final String TOKEN = "token";
	public static final String HEAD_IMG = "head_img";
	public static final String IS_VIP = "is_vip";
	/**
	 * 用户id
	 */
	public String getUserId() {
		// Returns null when the key was never set, and throws ClassCastException if a non-String
		// value was put under this key through the map directly.
		return (String) get(USER_ID);
	}
	public void setUserId(String userId) {
		put(USER_ID, userId);
	}
	
	/**
	 * 用户名
	 */
	public String getUserName() {
		return (String) get(USER_NAME);
	}
	public void setUserName(String userName) {
		put(USER_NAME, userName);
	}
	
	/**
	 * 昵称
	 */
	public String getNickName() {
		return (String) get(NICK_NAME);
	}
	public void setNickName(String nickName) {
		put(NICK_NAME, nickName);
	}
	
	/**
	 * token
	 */
	public String getToken() {
		return (String) get(TOKEN);
	}
	public void setToken(String token) {
		put(TOKEN, token);
	}
	
	/**
	 * head
	 */
	public String getHeadImg() {
		return (String) get(HEAD_IMG);
	}
	public void setHeadImg(String head_img) {
		put(HEAD_IMG, head_img);
	}
	/**
	 * vip
	 */
	public void setIsVip(String isVip) {
		put(IS_VIP, isVip);
	}

	public String getIsVip() {
		return (String) get(IS_VIP);
	}
}
