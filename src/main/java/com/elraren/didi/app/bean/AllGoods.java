/*
 * Holds one goods entry with value equality over every field but buy_unit. equals and hashCode use
 * the same eleven fields, so objects that are equal always hash alike, which HashMap and HashSet
 * rely on. String fields are compared as text, so a price of "1" and one of "1.0" differ.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

public class AllGoods implements Serializable {

	/**
	 * Fixed at 1L so adding fields keeps older serialized forms readable; the static getter below
	 * only exposes this value.
	 */
	private static final long serialVersionUID = 1L;
	String product_id;
	String price;
	String name;
	String picture;
	int period_number;
	int left_num;
	String sales_num;
	String period_id;
	String followed;
	int limit_num;
	/**
	 * Public and preset to -1, so an unset value differs from 0; it takes part in both equals and
	 * hashCode.
	 */
	public int isOdd = -1;
	/**
	 * buy_unit is left out of equals and hashCode, so two goods that differ only here count as
	 * equal and share a hash.
	 */
	int buy_unit;
	public void setBuy_unit(int buy_unit) {
		this.buy_unit = buy_unit;
	}

    public int getBuy_unit() {
		return buy_unit;
	}
	
	public int getLimit_num()
	{
		return limit_num;
	}
	
	public void setLimit_num(int limit_num)
	{
		this.limit_num = limit_num;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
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
	public int getPeriod_number() {
		return period_number;
	}
	public void setPeriod_number(int period_number) {
		this.period_number = period_number;
	}
	public int getLeft_num() {
		return left_num;
	}
	public void setLeft_num(int left_num) {
		this.left_num = left_num;
	}
	public String getSales_num() {
		return sales_num;
	}
	public void setSales_num(String sales_num) {
		this.sales_num = sales_num;
	}
	public String getPeriod_id() {
		return period_id;
	}
	public void setPeriod_id(String period_id) {
		this.period_id = period_id;
	}
	public String getFollowed() {
		return followed;
	}
	public void setFollowed(String followed) {
		this.followed = followed;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Uses getClass rather than instanceof, so a subclass instance never equals an AllGoods; each
	 * String check is null-safe, and two nulls match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AllGoods allGoods = (AllGoods) o;

		if (period_number != allGoods.period_number) return false;
		if (left_num != allGoods.left_num) return false;
		if (limit_num != allGoods.limit_num) return false;
		if (isOdd != allGoods.isOdd) return false;
		if (product_id != null ? !product_id.equals(allGoods.product_id) : allGoods.product_id != null)
			return false;
		if (price != null ? !price.equals(allGoods.price) : allGoods.price != null) return false;
		if (name != null ? !name.equals(allGoods.name) : allGoods.name != null) return false;
		if (picture != null ? !picture.equals(allGoods.picture) : allGoods.picture != null)
			return false;
		if (sales_num != null ? !sales_num.equals(allGoods.sales_num) : allGoods.sales_num != null)
			return false;
		if (period_id != null ? !period_id.equals(allGoods.period_id) : allGoods.period_id != null)
			return false;
		return followed != null ? followed.equals(allGoods.followed) : allGoods.followed == null;

	}

	/**
	 * Folds the fields with the 31 multiplier in a fixed order and lets int overflow wrap. With
	 * every String null, every int 0 and isOdd left at -1, each step yields 0 until the last,
	 * which gives 31*0 + -1 = -1.
	 */
	@Override
	public int hashCode() {
		int result = product_id != null ? product_id.hashCode() : 0;
		result = 31 * result + (price != null ? price.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (picture != null ? picture.hashCode() : 0);
		result = 31 * result + period_number;
		result = 31 * result + left_num;
		result = 31 * result + (sales_num != null ? sales_num.hashCode() : 0);
		result = 31 * result + (period_id != null ? period_id.hashCode() : 0);
		result = 31 * result + limit_num;
		result = 31 * result + (followed != null ? followed.hashCode() : 0);
		result = 31 * result + isOdd;
		return result;
	}
}
