/*
 * Carries one commission entry as read-only strings with no setters, so the getters hand back the
 * stored text unchanged and nothing here parses the amounts.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 佣金明细
 */
public class Commission implements Serializable {

	/**
	 * Kept at 1L; changing it makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/** 头像文件名 */
	String user_avatar;
	/** 昵称 */
	String user_nickname;
	/** 时间 */
	String created_time;
	/** 消费金额 */
	String money;
	/** 佣金 */
	String commission;

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public String getCreated_time() {
		return created_time;
	}

	public String getMoney() {
		return money;
	}

	public String getCommission() {
		return commission;
	}
}
