/*
 * Extends ZeroBuy with a details page address, the caller's entry count and the winner id; is_buy
 * has a setter, so it can be raised after the caller joins.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 0元夺宝详情
 */
public class ZeroBuyInfo extends ZeroBuy implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图文详情网址 */
	String desc;
	/** 已参与次数，大于 0 表示已参与 */
	int is_buy;
	/** 获奖者ID */
	String user_id;

	public String getDesc() {
		return desc;
	}

	public int getIs_buy() {
		return is_buy;
	}

	public void setIs_buy(int is_buy) {
		this.is_buy = is_buy;
	}

	public String getUser_id() {
		return user_id;
	}
}
