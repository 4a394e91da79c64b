/*
 * Serializable cart row shared by local storage and the server cart list. Every field except
 * old_period_id has a setter, so a row can be filled locally before it is stored. old_period_id is
 * read-only here. getId turns the int key into text for requests.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 购物车商品：既是本地数据库 huogou_db 的表（未登录时），也是购物车列表接口 list 的元素
 */
public class Cart implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 本地表的自增主键；购物车列表接口里是服务器的购物车ID */
	int id;
	/** 商品ID */
	String product_id;
	/** 期数ID */
	String period_id;
	/** 加入购物车时的期数ID */
	String old_period_id;
	/** 期数 */
	int period_number;
	/** 商品名称 */
	String name;
	/** 商品图片 */
	String picture;
	/** 价格 */
	String price;
	/** 剩余人次 */
	int left_num;
	/** 限购人次，0 表示不限 */
	int limit_num;
	/** 单价，10 为十元专区 */
	int buy_unit;
	/** 购买人次 */
	int nums;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getPeriod_id() {
		return period_id;
	}

	public void setPeriod_id(String period_id) {
		this.period_id = period_id;
	}

	/**
	 * There is no setter, so this value comes only from whatever fills the object.
	 */
	public String getOld_period_id() {
		return old_period_id;
	}

	public int getPeriod_number() {
		return period_number;
	}

	public void setPeriod_number(int period_number) {
		this.period_number = period_number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getLeft_num() {
		return left_num;
	}

	public void setLeft_num(int left_num) {
		this.left_num = left_num;
	}

	public int getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(int limit_num) {
		this.limit_num = limit_num;
	}

	public int getBuy_unit() {
		return buy_unit;
	}

	public void setBuy_unit(int buy_unit) {
		this.buy_unit = buy_unit;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	/**
	 * 购物车ID：服务器列表里的 id（删除时作为 cid 发送）；本地行为数据库自增主键
	 */
	public String getId() {
		// String.valueOf turns the int into text, so an unset id yields "0".
		return String.valueOf(id);
	}
}
