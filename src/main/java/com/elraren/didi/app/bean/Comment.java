/*
 * Serializable comment on a share order. It is read-only except for the like state and like count,
 * which have setters so a like can be shown locally without reloading.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 晒单评论
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 评论ID */
	String id;
	/** 头像文件名 */
	String user_avatar;
	/** 用户名 */
	String user_name;
	/** 用户ID */
	String user_id;
	/** 个人主页ID */
	String user_home_id;
	/** 评论时间 */
	String created_at;
	/** 内容（HTML） */
	String content;
	/** 是否已赞：0 否 */
	int is_up;
	/** 点赞数 */
	int comment_up_num;

	public String getId() {
		return id;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_home_id() {
		return user_home_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getContent() {
		return content;
	}

	public int getIs_up() {
		return is_up;
	}

	/**
	 * Per the field comment, 0 means not yet liked.
	 */
	public void setIs_up(int is_up) {
		this.is_up = is_up;
	}

	public int getComment_up_num() {
		return comment_up_num;
	}

	/**
	 * Changed together with is_up when the like state changes locally.
	 */
	public void setComment_up_num(int comment_up_num) {
		this.comment_up_num = comment_up_num;
	}
}
