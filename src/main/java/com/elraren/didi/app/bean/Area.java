/*
 * Read-only, serializable region entry. Provinces have parent_id 0, and each deeper level points
 * to its parent's id.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 省、市、区（本地地区数据 res/raw/areas.json 的一行，由 LocalDb 读出）
 */
public class Area implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 地区ID */
	int id;
	/** 上级地区ID，省为 0 */
	int parent_id;
	/** 名称 */
	String name;

	public int getId() {
		return id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public String getName() {
		return name;
	}
}
