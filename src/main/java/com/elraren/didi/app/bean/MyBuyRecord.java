/*
 * Holds one purchase record that combines goods details, counts, timing and user data, each behind
 * a plain getter and setter with no validation. Many numeric-looking values are Strings, while
 * left_time, limit_num, status and buy_unit are ints, so callers must parse the Strings
 * themselves. No equals or hashCode is defined, so collections compare records by identity.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

public class MyBuyRecord implements Serializable {

	/**
	 * Fixed at 1L, so adding fields keeps old serialized records readable, while retyping a field
	 * makes them fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Text values compare as text, so "10" sorts before "9"; parse before ordering by price or by
	 * a count.
	 */
	String product_id;
	String period_id;
	String user_buy_num;
	String user_buy_time;
	String goods_id;
	String goods_name;
	String goods_picture;
	String goods_brief;
	String goods_catid;
	String price;
	String start_time;
	String end_time;
	/**
	 * An int, so an unset record reads 0, which cannot be told apart from an explicit 0.
	 */
	int left_time;
	String goods_info;
	String code_price;
	String code_sales;
	String code_quantity;
	/**
	 * left_num is a String here but an int in AllGoods; Integer.parseInt throws
	 * NumberFormatException on null or non-digit text.
	 */
	String left_num;
	String progress;
	int limit_num;
	/**
	 * period_number is likewise a String here, whereas AllGoods and PayResult hold it as an int.
	 */
	String period_number;
	String lucky_code;
	String user_name;
	String uid;
	String user_avatar;
	/**
	 * status defaults to 0 when never set, and nothing in this class checks its range.
	 */
	int status;
	String user_home_id;
	String user_addr;
	String raff_time;
	/**
	 * buy_unit is an int that defaults to 0, so any division by it must handle that zero.
	 */
	int buy_unit;

	public int getBuy_unit() {
		return buy_unit;
	}

	public void setBuy_unit(int buy_unit) {
		this.buy_unit = buy_unit;
	}

	public int getLeft_time() {
		return left_time;
	}

	public void setLeft_time(int left_time) {
		this.left_time = left_time;
	}

	public String getGoods_picture() {
		return goods_picture;
	}
	public void setGoods_picture(String goods_picture) {
		this.goods_picture = goods_picture;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	/**
	 * Returns the stored text unchanged; a caller that needs a numeric period has to parse it.
	 */
	public String getPeriod_number() {
		return period_number;
	}
	public void setPeriod_number(String period_number) {
		this.period_number = period_number;
	}
	public int getLimit_num() {
		return limit_num;
	}
	public void setLimit_num(int limit_num) {
		this.limit_num = limit_num;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCode_sales() {
		return code_sales;
	}
	public void setCode_sales(String code_sales) {
		this.code_sales = code_sales;
	}
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	/**
	 * Returns text, so comparing it against an int count needs Integer.parseInt first.
	 */
	public String getLeft_num() {
		return left_num;
	}
	public void setLeft_num(String left_num) {
		this.left_num = left_num;
	}
	public String getCode_quantity() {
		return code_quantity;
	}
	public void setCode_quantity(String code_quantity) {
		this.code_quantity = code_quantity;
	}
	public String getCode_price() {
		return code_price;
	}
	public void setCode_price(String code_price) {
		this.code_price = code_price;
	}
	public String getUser_buy_num() {
		return user_buy_num;
	}
	public void setUser_buy_num(String user_buy_num) {
		this.user_buy_num = user_buy_num;
	}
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
	public String getUser_buy_time() {
		return user_buy_time;
	}
	public void setUser_buy_time(String user_buy_time) {
		this.user_buy_time = user_buy_time;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_brief() {
		return goods_brief;
	}
	public void setGoods_brief(String goods_brief) {
		this.goods_brief = goods_brief;
	}
	public String getGoods_catid() {
		return goods_catid;
	}
	public void setGoods_catid(String goods_catid) {
		this.goods_catid = goods_catid;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getGoods_info() {
		return goods_info;
	}
	public void setGoods_info(String goods_info) {
		this.goods_info = goods_info;
	}
	

	public String getLucky_code() {
		return lucky_code;
	}
	public void setLucky_code(String lucky_code) {
		this.lucky_code = lucky_code;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_home_id() {
		return user_home_id;
	}
	public void setUser_home_id(String user_home_id) {
		this.user_home_id = user_home_id;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUser_avatar() {
		return user_avatar;
	}
	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
	public String getUser_addr() {
		return user_addr;
	}
	public void setUser_addr(String user_addr) {
		this.user_addr = user_addr;
	}
	public String getRaff_time() {
		return raff_time;
	}
	public void setRaff_time(String raff_time) {
		this.raff_time = raff_time;
	}
}
