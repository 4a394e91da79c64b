/*
 * Holds one invitation entry: the invited user's avatar and nickname, when they were invited, the
 * code it earned and a numeric status.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 邀请记录
 */
public class InviteRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 头像文件名 */
	String user_avatar;
	/** 昵称 */
	String user_nickname;
	/** 邀请时间（"日期 时间"） */
	String invite_time;
	/** 得到的夺宝码（0元夺宝） */
	String code;
	/** 状态：0 未消费 */
	int status;

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public String getInvite_time() {
		return invite_time;
	}

	public String getCode() {
		return code;
	}

	/**
	 * A plain int, so a status that was never set reads 0, the same value that means not consumed.
	 */
	public int getStatus() {
		return status;
	}
}
