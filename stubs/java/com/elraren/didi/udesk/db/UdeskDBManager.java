/*
 * Stands in for UdeskDBManager of the customer-service chat SDK (not in the first commit, not served
 * here): keeps the id of the user whose chat store is open.
 */
package com.elraren.didi.udesk.db;

import android.content.Context;

public class UdeskDBManager {

	private static UdeskDBManager instance;

	private String token;

	private UdeskDBManager() {
	}

	public static synchronized UdeskDBManager getInstance() {
		if (instance == null) {
			instance = new UdeskDBManager();
		}
		return instance;
	}

	/** 为该用户打开会话记录 */
	public void init(Context context, String token) {
		this.token = token;
	}

	/** 关闭当前用户的会话记录 */
	public void release() {
		token = null;
	}
}
