/*
 * Holds one past draw result as read-only strings: which period it was, when it was drawn, and who
 * won it, with which lucky code and how many entries. Numbers such as period_number and
 * user_buy_num are kept as text, so a caller that needs arithmetic must parse them and handle
 * null.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 往期揭晓
 */
public class HistoryPeriod implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 期数ID */
	String period_id;
	/** 期数 */
	String period_number;
	/** 揭晓时间 */
	String raff_time;
	/** 获奖者头像 */
	String user_avatar;
	/** 获奖者 */
	String user_name;
	/** 获奖者主页ID */
	String user_home_id;
	/** 获奖者ID */
	String uid;
	/** 获奖者IP地址 */
	String user_addr;
	/** 幸运号码 */
	String lucky_code;
	/** 获奖者参与人次 */
	String user_buy_num;

	public String getPeriod_id() {
		return period_id;
	}

	public String getPeriod_number() {
		return period_number;
	}

	public String getRaff_time() {
		return raff_time;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_home_id() {
		return user_home_id;
	}

	public String getUid() {
		return uid;
	}

	public String getUser_addr() {
		return user_addr;
	}

	public String getLucky_code() {
		return lucky_code;
	}

	public String getUser_buy_num() {
		return user_buy_num;
	}
}
