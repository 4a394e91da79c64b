/*
 * Holds one product whose draw is counting down, with its period, price, entry limits and the time
 * left.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 正在倒计时揭晓的商品
 */
public class RaffleGoods implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 限购人次 */
	int limit_num;
	/** 单价 */
	int buy_unit;
	/** 期数 */
	int period_number;
	/** 商品名称 */
	String goods_name;
	/** 价格 */
	String price;
	/** 商品图片 */
	String goods_picture;
	/** 距揭晓的秒数 */
	long left_time;
	/** 期数ID */
	String period_id;

	public int getLimit_num() {
		return limit_num;
	}

	public int getBuy_unit() {
		return buy_unit;
	}

	public int getPeriod_number() {
		return period_number;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getPrice() {
		return price;
	}

	public String getGoods_picture() {
		return goods_picture;
	}

	/**
	 * A fixed snapshot: nothing here decrements it, so a countdown must subtract the time elapsed
	 * since the object was filled.
	 */
	public long getLeft_time() {
		return left_time;
	}

	public String getPeriod_id() {
		return period_id;
	}
}
