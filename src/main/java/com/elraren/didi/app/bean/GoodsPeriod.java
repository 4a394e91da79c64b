/*
 * Identifies one period of a product by its own id, the product id and the period number; all
 * three have setters, so one can be built locally as well as loaded.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 商品的一期
 */
public class GoodsPeriod implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 期数ID */
	String id;
	/** 商品ID */
	String product_id;
	/** 期数 */
	int period_number;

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

	/**
	 * Stored as an int, so an unset value reads 0.
	 */
	public int getPeriod_number() {
		return period_number;
	}

	public void setPeriod_number(int period_number) {
		this.period_number = period_number;
	}
}
