/*
 * Holds one purchase's codes as a comma-separated string together with the purchase time, and
 * splits them on demand.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 一次购买得到的夺宝码
 */
public class PeriodCode implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 夺宝码，逗号分隔 */
	String codes;
	/** 购买时间 */
	String buy_time;

	public String getCodes() {
		return codes;
	}

	public String getBuy_time() {
		return buy_time;
	}

	/**
	 * 拆开后的夺宝码；codes 为空时是空数组
	 */
	public String[] getArrayCodes() {
		if (codes == null || codes.trim().length() == 0) {
			return new String[0];
		}
		// Trims first so outer spaces do not stick to the first or last code, then splits on
		// commas with any spaces around them: " 101, 102 ,103 " gives 101, 102 and 103, and a
		// trailing comma adds no empty entry.
		return codes.trim().split("\\s*,\\s*");
	}
}
