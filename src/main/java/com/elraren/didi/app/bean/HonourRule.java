/*
 * Holds one honour rule for display as three read-only strings: an icon address, a title and a
 * description.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 荣誉规则
 */
public class HonourRule implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图标地址 */
	String icon;
	/** 标题 */
	String title;
	/** 说明 */
	String desc;

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}
}
