/*
 * Holds one participation entry for a period: who joined, from which IP address, how many entries
 * and when, plus the ids needed to open that user's page. Every field is a read-only string,
 * buy_num included, so counts must be parsed before arithmetic.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 参与记录
 */
public class JoinPersonRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 头像文件名 */
	String user_avatar;
	/** 用户名 */
	String user_name;
	/** IP地址 */
	String buy_ip_addr;
	/** 参与人次 */
	String buy_num;
	/** 参与时间（"日期 时间"） */
	String buy_time;
	/** 个人主页ID */
	String user_home_id;
	/** 用户ID */
	String user_id;

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getBuy_ip_addr() {
		return buy_ip_addr;
	}

	public String getBuy_num() {
		return buy_num;
	}

	public String getBuy_time() {
		return buy_time;
	}

	public String getUser_home_id() {
		return user_home_id;
	}

	public String getUser_id() {
		return user_id;
	}
}
