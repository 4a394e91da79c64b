/*
 * Holds the product shown in an activity order as three read-only strings: a picture name, the
 * product name and the winning time.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 活动订单里的商品信息（OrderInfo.productInfo）
 */
public class ProductInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 商品图片（拼在 HOME_IMG_WEBSITE_OF_ZERO_BUY 后） */
	String picture;
	/** 商品名称 */
	String name;
	/** 获奖时间 */
	String raff_time;

	public String getPicture() {
		return picture;
	}

	public String getName() {
		return name;
	}

	public String getRaff_time() {
		return raff_time;
	}
}
