/*
 * Holds one goods period record, mixing the goods' own details, the period's counts and times, and
 * the winning user's details in one mutable object. Each field has a getter and setter that only
 * read or write it, with no checks or conversion. Unset fields therefore stay at Java defaults:
 * null for each String and 0 for each int. Java serialization writes the object whole.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

public class PeriodInfo implements Serializable {
	/**
	 * Fixed at 1, so data serialized before a field was added or removed still reads back: Java
	 * leaves fields absent from the stream at their defaults and skips unknown ones. Changing a
	 * field's type still breaks reading older data.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields have package access, so classes in this package can set them directly and skip the
	 * setters.
	 */
	String id;
	String product_id;// 商品ID
	String table_id;
	String goods_id;// id(商品ID)
	String goods_name;// 商品名称
	String goods_info;
	String goods_brief;
	/**
	 * An int, while cur_period_num is a String, so comparing the two needs a parse that can throw
	 * on non-numeric text.
	 */
	int period_number;// 期数
	/**
	 * Kept as text like sales_num and progress; any arithmetic on it needs a parse, and the class
	 * accepts any string, null included.
	 */
	String price;// 价格
	String goods_catid;
	/**
	 * An int, unlike the String price, so it cannot carry a fraction.
	 */
	int buy_unit;// 商品单价
	String end_time;// 截止时间
	String raff_time;
	String sales_num;// 销量
	String user_name;// 中奖用户名
	String user_home_id;
	/**
	 * Separate from uid; setting one never changes the other.
	 */
	String user_id;
	String goods_picture;// 商品图片
	String user_avatar;// 中奖用户头像
	String user_buy_num;// 购买数量
	String lucky_code; // 中奖码
	String user_addr;// 用户ip地址
	String user_buy_time;// 购买时间
	/**
	 * Text here, while PublishGoods and PublishPeriodInfo keep period_id as an int.
	 */
	String period_id;// 期数ID
	String progress;// 进度
	/**
	 * Primitive, like status and limit_num, so it can never be null and reads 0 until set.
	 */
	int left_num;// 剩余数量
	/**
	 * Text here, while the other beans keep left_time as an int or a long.
	 */
	String left_time;
	int status;// 商品状态
	String uid;// 用户uid
	int limit_num;
	String cur_period_num; // 当前期数
	String start_time; // 开始时间

	public int getBuy_unit() {
		return buy_unit;
	}

	public void setBuy_unit(int buy_unit) {
		this.buy_unit = buy_unit;
	}

	public int getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(int limit_num) {
		this.limit_num = limit_num;
	}

	public String getCur_period_num() {
		return cur_period_num;
	}

	public void setCur_period_num(String cur_period_num) {
		this.cur_period_num = cur_period_num;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUser_addr() {
		return user_addr;
	}

	public void setUser_addr(String user_addr) {
		this.user_addr = user_addr;
	}

	public String getUser_buy_time() {
		return user_buy_time;
	}

	public void setUser_buy_time(String user_buy_time) {
		this.user_buy_time = user_buy_time;
	}

	public String getLeft_time() {
		return left_time;
	}

	public void setLeft_time(String left_time) {
		this.left_time = left_time;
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

	public String getGoods_picture() {
		return goods_picture;
	}

	public void setGoods_picture(String goods_picture) {
		this.goods_picture = goods_picture;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getRaff_time() {
		return raff_time;
	}

	public void setRaff_time(String raff_time) {
		this.raff_time = raff_time;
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

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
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

	public String getPeriod_id() {
		return period_id;
	}

	public void setPeriod_id(String period_id) {
		this.period_id = period_id;
	}

	public String getLucky_code() {
		return lucky_code;
	}

	public void setLucky_code(String lucky_code) {
		this.lucky_code = lucky_code;
	}

	public String getUser_buy_num() {
		return user_buy_num;
	}

	public void setUser_buy_num(String user_buy_num) {
		this.user_buy_num = user_buy_num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getTable_id() {
		return table_id;
	}

	public void setTable_id(String table_id) {
		this.table_id = table_id;
	}

	public int getPeriod_number() {
		return period_number;
	}

	public void setPeriod_number(int period_number) {
		this.period_number = period_number;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSales_num() {
		return sales_num;
	}

	public void setSales_num(String sales_num) {
		this.sales_num = sales_num;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public int getLeft_num() {
		return left_num;
	}

	public void setLeft_num(int left_num) {
		this.left_num = left_num;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

}
