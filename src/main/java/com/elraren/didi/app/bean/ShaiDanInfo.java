/*
 * Holds the detail view of one post as read-only fields; it is a separate class from ShaiDan with
 * only six of its fields, so the two types are not interchangeable.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 晒单详情
 */
public class ShaiDanInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 晒单ID */
	String id;
	/** 标题 */
	String title;
	/** 内容 */
	String content;
	/** 晒单时间 */
	String created_at;
	/** 获得的积分 */
	String point;
	/** 是否已赞：0 否 */
	int is_up;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getPoint() {
		return point;
	}

	public int getIs_up() {
		return is_up;
	}
}
