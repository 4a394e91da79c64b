/*
 * Holds one product's details as read-only fields, with its picture addresses in a list and the
 * current period nested as a PeriodInfo object.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品详情（periodInfo 为空表示已售罄）
 */
public class GoodsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 商品ID */
	String id;
	/** 商品名称 */
	String name;
	/** 简介 */
	String brief;
	/** 商品图片 */
	String picture;
	/** 单价 */
	int buy_unit;
	/** 商品图片列表 */
	ArrayList<String> photoList;
	/** 当前期，为空表示已售罄 */
	PeriodInfo periodInfo;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrief() {
		return brief;
	}

	public String getPicture() {
		return picture;
	}

	public int getBuy_unit() {
		return buy_unit;
	}

	public ArrayList<String> getPhotoList() {
		return photoList;
	}

	/**
	 * May return null, so check it before reading any period field, or the call throws
	 * NullPointerException.
	 */
	public PeriodInfo getPeriodInfo() {
		return periodInfo;
	}
}
