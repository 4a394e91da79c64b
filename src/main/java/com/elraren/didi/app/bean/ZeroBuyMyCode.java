/*
 * Wraps one of the caller's zero-price draw codes as a single string.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 0元夺宝中我的夺宝码
 */
public class ZeroBuyMyCode implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 夺宝码 */
	String code;

	public String getCode() {
		return code;
	}
}
