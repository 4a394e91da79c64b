/*
 * Holds a product id and period id, a period number, two int counts, a buy time, a name and a
 * picture, each behind plain accessors.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

public class PayResult implements Serializable {
	private static final long serialVersionUID = 1L;
	String product_id;
	String period_id;
	/**
	 * period_number is an int here but a String in MyBuyRecord, so moving values between them
	 * needs conversion.
	 */
	int period_number;
	/**
	 * post_nums and nums are set independently and both read 0 when unset; nothing here relates
	 * them.
	 */
	int post_nums;
	int nums;
	String item_buy_time;
	String name;
	String picture;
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
	public int getPeriod_number() {
		return period_number;
	}
	public void setPeriod_number(int period_number) {
		this.period_number = period_number;
	}
	public int getPost_nums() {
		return post_nums;
	}
	public void setPost_nums(int post_nums) {
		this.post_nums = post_nums;
	}
	public int getNums() {
		return nums;
	}
	public void setNums(int nums) {
		this.nums = nums;
	}
	public String getItem_buy_time() {
		return item_buy_time;
	}
	public void setItem_buy_time(String item_buy_time) {
		this.item_buy_time = item_buy_time;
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
}
