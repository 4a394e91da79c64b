/*
 * Holds a published goods period with its winner's details in mutable package-access fields behind
 * plain getters and setters. equals and hashCode work over the same nineteen fields and leave
 * buy_unit out of both, so two records that differ only in buy_unit are equal and share a hash.
 * Each compared field has a setter. Changing one while the object sits in a HashSet or serves as a
 * HashMap key changes its hash, and later lookups for it will normally miss.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 揭晓商品信息
 */
public class PublishGoods implements Serializable {

	/**
	 * Fixed, so serialized data survives added or removed fields; a changed field type still fails
	 * to read.
	 */
	private static final long serialVersionUID = 1L;
	String goods_picture;// 商品图片
	/**
	 * An int here, while PeriodInfo keeps period_id as text.
	 */
	int period_id;// 期数ID
	String goods_name;// 商品名称
	int period_number;// 期数
	String price;// 价格
	int left_time;
	String goods_id;// 商品id

	String raff_time;
	String user_name;// 中奖用户名字
	String user_home_id;// 中奖用户id
	String user_avatar;// 中奖用户头像
	String publish_time;// 揭晓时间
	String user_addr;// 中奖用户IP
	String lucky_code;// 中奖码
	String user_buy_num;// 购买数量
	String user_buy_time;// 购买时间
	String share_id;
	int buy_unit;// 购买单价
	int limit_num;
	String end_time;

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

	public int getPeriod_id() {
		return period_id;
	}

	public void setPeriod_id(int period_id) {
		this.period_id = period_id;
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

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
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

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getUser_addr() {
		return user_addr;
	}

	public void setUser_addr(String user_addr) {
		this.user_addr = user_addr;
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

	public String getUser_buy_time() {
		return user_buy_time;
	}

	public void setUser_buy_time(String user_buy_time) {
		this.user_buy_time = user_buy_time;
	}

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public int getLeft_time() {
		return left_time;
	}

	public void setLeft_time(int left_time) {
		this.left_time = left_time;
	}

	/**
	 * Compares the four int fields first, then each String, returning false at the first
	 * difference found.
	 */
	@Override
	public boolean equals(Object o) {
		// The same reference is equal without looking at any field.
		if (this == o)
			return true;
		// Exact class match rather than instanceof, so a subclass instance never equals a plain
		// PublishGoods and equals stays symmetric.
		if (o == null || getClass() != o.getClass())
			return false;

		PublishGoods that = (PublishGoods) o;

		if (period_id != that.period_id)
			return false;
		if (period_number != that.period_number)
			return false;
		if (limit_num != that.limit_num)
			return false;
		if (left_time != that.left_time)
			return false;
		// Null-safe test used for each String: null on both sides counts as equal, null on one
		// side only counts as different, otherwise String.equals decides.
		if (goods_picture != null ? !goods_picture.equals(that.goods_picture)
				: that.goods_picture != null)
			return false;
		if (goods_name != null ? !goods_name.equals(that.goods_name)
				: that.goods_name != null)
			return false;
		if (price != null ? !price.equals(that.price) : that.price != null)
			return false;
		if (goods_id != null ? !goods_id.equals(that.goods_id)
				: that.goods_id != null)
			return false;
		if (raff_time != null ? !raff_time.equals(that.raff_time)
				: that.raff_time != null)
			return false;
		if (user_name != null ? !user_name.equals(that.user_name)
				: that.user_name != null)
			return false;
		if (user_home_id != null ? !user_home_id.equals(that.user_home_id)
				: that.user_home_id != null)
			return false;
		if (user_avatar != null ? !user_avatar.equals(that.user_avatar)
				: that.user_avatar != null)
			return false;
		if (publish_time != null ? !publish_time.equals(that.publish_time)
				: that.publish_time != null)
			return false;
		if (user_addr != null ? !user_addr.equals(that.user_addr)
				: that.user_addr != null)
			return false;
		if (lucky_code != null ? !lucky_code.equals(that.lucky_code)
				: that.lucky_code != null)
			return false;
		if (user_buy_num != null ? !user_buy_num.equals(that.user_buy_num)
				: that.user_buy_num != null)
			return false;
		if (user_buy_time != null ? !user_buy_time.equals(that.user_buy_time)
				: that.user_buy_time != null)
			return false;
		if (share_id != null ? !share_id.equals(that.share_id)
				: that.share_id != null)
			return false;
		// The same test negated, so the last field yields the result directly: true when both
		// end_time values are null or equal.
		return !(end_time != null ? !end_time.equals(that.end_time)
				: that.end_time != null);

	}

	/**
	 * Folds the fields equals compares, each step computing 31 * result plus the field, with 0 for
	 * a null String. For example, period_id 2 and a null goods_picture give 2 * 31 + 0 = 62, and a
	 * null goods_name then gives 1922. int overflow wraps silently, which a hash tolerates.
	 */
	@Override
	public int hashCode() {
		int result = period_id;
		result = 31 * result + (goods_picture != null ? goods_picture.hashCode() : 0);
		result = 31 * result + (goods_name != null ? goods_name.hashCode() : 0);
		result = 31 * result + period_number;
		result = 31 * result + (price != null ? price.hashCode() : 0);
		result = 31 * result + (goods_id != null ? goods_id.hashCode() : 0);
		result = 31 * result + limit_num;
		result = 31 * result + (raff_time != null ? raff_time.hashCode() : 0);
		result = 31 * result + (user_name != null ? user_name.hashCode() : 0);
		result = 31 * result + (user_home_id != null ? user_home_id.hashCode() : 0);
		result = 31 * result + (user_avatar != null ? user_avatar.hashCode() : 0);
		result = 31 * result + (publish_time != null ? publish_time.hashCode() : 0);
		result = 31 * result + (user_addr != null ? user_addr.hashCode() : 0);
		result = 31 * result + (lucky_code != null ? lucky_code.hashCode() : 0);
		result = 31 * result + (user_buy_num != null ? user_buy_num.hashCode() : 0);
		result = 31 * result + (user_buy_time != null ? user_buy_time.hashCode() : 0);
		result = 31 * result + (share_id != null ? share_id.hashCode() : 0);
		// Field order changes the result, so any field added to equals needs its own step here to
		// keep equal objects hashing alike.
		result = 31 * result + left_time;
		result = 31 * result + (end_time != null ? end_time.hashCode() : 0);
		return result;
	}

}
