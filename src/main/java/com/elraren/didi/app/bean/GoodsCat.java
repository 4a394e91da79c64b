/*
 * Pairs a category id with its name; both fields have setters, so unlike most beans here an
 * instance can be built and changed in code.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 商品分类
 */
public class GoodsCat implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 分类ID */
	int id;
	/** 分类名称 */
	String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
