/*
 * Holds one ranked big spender as read-only strings; avatar here is already a complete address
 * rather than a bare file name, and money stays text.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 土豪榜的一位用户
 */
public class LocalTyrant implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 头像地址（完整地址） */
	String avatar;
	/** 用户名 */
	String username;
	/** 消费金额 */
	String money;
	/** 个人主页ID */
	String home_id;
	/** 用户ID */
	String user_id;

	public String getAvatar() {
		return avatar;
	}

	public String getUsername() {
		return username;
	}

	public String getMoney() {
		return money;
	}

	public String getHome_id() {
		return home_id;
	}

	public String getUser_id() {
		return user_id;
	}
}
