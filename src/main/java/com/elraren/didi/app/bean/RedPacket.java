/*
 * Holds one red packet: its kind, value and condition, validity times, source and range, status,
 * codes and the amount it can deduct. Every field is read-only except the local selection flag,
 * which is set through setIsChoice and defaults to false.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 红包
 */
public class RedPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 类型：1 满减，2 折扣，3 兑换 */
	int type;
	/** 金额 */
	String amount;
	/** 使用条件（满多少） */
	String need;
	/** 名称 */
	String name;
	/** 兑换所得："point" 积分，"money" 夺宝币 */
	String give;
	/** 过期时间 */
	String end_time;
	/** 领取时间 */
	String receive_time;
	/** 使用范围 */
	String range;
	/** 来源 */
	String source;
	/** 说明 */
	String desc;
	/** 状态：0 未使用，1 已使用或已兑换，2、3 已过期 */
	int status;
	/** 用户红包ID */
	String user_code_id;
	/** 红包码 */
	String coupon_code;
	/** 可抵扣的金额 */
	int deduction;
	/** 是否已选中（本地使用） */
	boolean isChoice;

	public int getType() {
		return type;
	}

	public String getAmount() {
		return amount;
	}

	public String getNeed() {
		return need;
	}

	public String getName() {
		return name;
	}

	public String getGive() {
		return give;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getReceive_time() {
		return receive_time;
	}

	public String getRange() {
		return range;
	}

	public String getSource() {
		return source;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * An unset status reads 0, which is the same value as unused; 2 and 3 both mean expired, so an
	 * expiry check must test for both.
	 */
	public int getStatus() {
		return status;
	}

	public String getUser_code_id() {
		return user_code_id;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public int getDeduction() {
		return deduction;
	}

	public boolean isChoice() {
		return isChoice;
	}

	/**
	 * Changes only the local selection flag; no other field follows it, so selecting or
	 * deselecting a packet alters nothing else here.
	 */
	public void setIsChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}
}
