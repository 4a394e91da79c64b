/*
 * Read-only, serializable record of one purchase in a period. It holds the time, the count as
 * text, and the codes received.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 某期的一次购买及其夺宝码
 */
public class BuyCodes implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 购买时间 */
	String buy_time;
	/** 购买人次 */
	String buy_num;
	/** 夺宝码 */
	ArrayList<String> codes;

	public String getBuy_time() {
		return buy_time;
	}

	public String getBuy_num() {
		return buy_num;
	}

	public ArrayList<String> getCodes() {
		return codes;
	}
}
