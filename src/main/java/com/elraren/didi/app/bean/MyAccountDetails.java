/*
 * Holds one account-history entry as read-only strings; because status is text, a success check
 * must compare it with the string "1", and money carries its own sign instead of a separate
 * direction flag.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 账户明细（充值、消费、转账）
 */
public class MyAccountDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 时间 */
	String pay_time;
	/** 金额（支出带 "-"） */
	String money;
	/** 方式 */
	String payment;
	/** 状态："1" 成功 */
	String status;
	/** 转入账户（转账） */
	String to_account;

	public String getPay_time() {
		return pay_time;
	}

	public String getMoney() {
		return money;
	}

	public String getPayment() {
		return payment;
	}

	public String getStatus() {
		return status;
	}

	public String getTo_account() {
		return to_account;
	}
}
