/*
 * Holds one withdrawal request as three read-only strings; the status arrives as ready-made
 * display text rather than a code.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 提现记录
 */
public class WithdrawalRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 金额 */
	String money;
	/** 申请时间 */
	String apply_time;
	/** 状态 */
	String statusText;

	public String getMoney() {
		return money;
	}

	public String getApply_time() {
		return apply_time;
	}

	public String getStatusText() {
		return statusText;
	}
}
