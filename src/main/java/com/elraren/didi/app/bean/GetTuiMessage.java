/*
 * Holds one pass-through push message as three read-only strings, where the type decides how the
 * id value is to be read.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 个推透传消息
 */
public class GetTuiMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 类型：icon_prize、logout、product、search、app、url */
	String type;
	/** 提示文字 */
	String msg;
	/** 商品ID、关键字或网址（随类型而定） */
	String id;

	public String getType() {
		return type;
	}

	public String getMsg() {
		return msg;
	}

	public String getId() {
		return id;
	}
}
