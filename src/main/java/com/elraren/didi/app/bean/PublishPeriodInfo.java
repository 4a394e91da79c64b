/*
 * Holds one period of a goods item: its goods details, the winning user's details, start and end
 * times, and links to neighbouring periods through prePeriodId and nextPeriodId. Each field is
 * read and written through a getter and setter with no checks. No equals or hashCode is defined,
 * so, unlike PublishGoods, two instances compare by identity only.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

public class PublishPeriodInfo implements Serializable {

	/**
	 * Fixed, so serialized data still reads after fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;
	String goods_picture;// 商品图片
	/**
	 * A String here, while PeriodInfo holds status as an int, so moving a value between the two
	 * needs a conversion.
	 */
	String status;
	String goods_name;// 商品名称
	String goods_brief;// 商品描述
	int period_number;// 期数
	/**
	 * An int, while current_id and the neighbour ids are Strings; comparing them needs a parse or
	 * a String conversion.
	 */
	int period_id;// 期数ID
	String price;
	String goods_id;
	String raff_time;
	/**
	 * An int here, unlike the String left_time in PeriodInfo.
	 */
	int left_time;
	String user_name;// 中奖用户名字
	String user_home_id;// 中奖用户id
	String uid;// 中奖用户uid
	String user_avatar;// 中奖用户头像
	String user_addr;// 中奖用户IP
	String user_buy_num;// 购买数量
	String user_buy_time;// 购买时间
	String lucky_code;// 中奖码
	String start_time;
	String end_time;
	/**
	 * Text, while period_number is an int; the class keeps them independent and never fills one
	 * from the other.
	 */
	String current_number;// 本期期数
	String goods_catNav;
	/**
	 * Both neighbour ids are plain Strings that stay null until set; nothing here checks that they
	 * name existing periods.
	 */
	String prePeriodId;
	String nextPeriodId;
	String goods_catid;// 商品类别id
	int limit_num;
	/**
	 * buy_unit and limit_num are primitives and read 0 until set.
	 */
	int buy_unit;
	String current_id;// 本期id

	public int getBuy_unit() {
		return buy_unit;
	}

	public void setBuy_unit(int buy_unit) {
		this.buy_unit = buy_unit;
	}

	public String getGoods_catid() {
		return goods_catid;
	}

	public void setGoods_catid(String goods_catid) {
		this.goods_catid = goods_catid;
	}

	public int getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(int limit_num) {
		this.limit_num = limit_num;
	}

	public String getCurrent_number() {
		return current_number;
	}

	public void setCurrent_number(String current_number) {
		this.current_number = current_number;
	}

	public String getGoods_catNav() {
		return goods_catNav;
	}

	public void setGoods_catNav(String goods_catNav) {
		this.goods_catNav = goods_catNav;
	}

	public String getPrePeriodId() {
		return prePeriodId;
	}

	public void setPrePeriodId(String prePeriodId) {
		this.prePeriodId = prePeriodId;
	}

	public String getNextPeriodId() {
		return nextPeriodId;
	}

	public void setNextPeriodId(String nextPeriodId) {
		this.nextPeriodId = nextPeriodId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getUser_buy_num() {
		return user_buy_num;
	}

	public void setUser_buy_num(String user_buy_num) {
		this.user_buy_num = user_buy_num;
	}

	public String getUser_buy_time() {
		return user_buy_time;
	}

	public void setUser_buy_time(String user_buy_time) {
		this.user_buy_time = user_buy_time;
	}

	public String getRaff_time() {
		return raff_time;
	}

	public void setRaff_time(String raff_time) {
		this.raff_time = raff_time;
	}

	public int getLeft_time() {
		return left_time;
	}

	public void setLeft_time(int left_time) {
		this.left_time = left_time;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_brief() {
		return goods_brief;
	}

	public void setGoods_brief(String goods_brief) {
		this.goods_brief = goods_brief;
	}

	public String getGoods_picture() {
		return goods_picture;
	}

	public void setGoods_picture(String goods_picture) {
		this.goods_picture = goods_picture;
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

	public int getPeriod_number() {
		return period_number;
	}

	public void setPeriod_number(int period_number) {
		this.period_number = period_number;
	}

	public int getPeriod_id() {
		return period_id;
	}

	public void setPeriod_id(int period_id) {
		this.period_id = period_id;
	}

	/**
	 * Its place among the methods has no effect, since it has no initializer; it behaves like the
	 * fields above.
	 */
	String goods_info;

	public String getGoods_info() {
		return goods_info;
	}

	public void setGoods_info(String goods_info) {
		this.goods_info = goods_info;
	}

	public String getCurrent_id() {
		return current_id;
	}

	public void setCurrent_id(String current_id) {
		this.current_id = current_id;
	}

}
