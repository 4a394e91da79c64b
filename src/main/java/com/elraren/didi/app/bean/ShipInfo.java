/*
 * Holds the delivery contact of an order as four read-only strings: recipient, phone, area and
 * street address, kept separate for display.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 订单里的收货信息（OrderInfo.shipInfo）
 */
public class ShipInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 收货人 */
	String username;
	/** 电话 */
	String tel;
	/** 所在区域 */
	String area;
	/** 详细地址 */
	String addr;

	public String getUsername() {
		return username;
	}

	public String getTel() {
		return tel;
	}

	public String getArea() {
		return area;
	}

	public String getAddr() {
		return addr;
	}
}
