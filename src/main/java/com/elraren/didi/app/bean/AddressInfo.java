/*
 * Serializable, read-only holder of the account and name shown for an order.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 订单里的虚拟账号信息（OrderInfo.addressInfo）
 */
public class AddressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 账号 */
	String account;
	/** 姓名 */
	String name;

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}
}
