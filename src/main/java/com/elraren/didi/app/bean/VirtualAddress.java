/*
 * Holds one saved account for virtual prizes; type is a short text code rather than an enum, so an
 * unexpected value is still stored without error.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 虚拟账号（支付宝、充值手机号、充值QQ号）
 */
public class VirtualAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 账号ID */
	String id;
	/** 类型："tb" 支付宝，"dh" 充值手机号，"qb" 充值QQ号 */
	String type;
	/** 账号 */
	String account;
	/** 姓名 */
	String name;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}
}
