/*
 * Holds one step of an order's progress timeline as read-only values.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 订单进度的一条记录（OrderInfo.orderLogs）
 */
public class OrderLog implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 内容 */
	String content;
	/** 时间 */
	String time;
	/** 是否当前步骤 */
	boolean current;
	/** 当前步骤的提示，不为空时代替时间显示 */
	String currentText;
	/** 内容颜色，"#rrggbb" 或空 */
	String contentColor;

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public boolean isCurrent() {
		return current;
	}

	/**
	 * May be null or empty; only when it has text does it stand in for the time of the current
	 * step.
	 */
	public String getCurrentText() {
		return currentText;
	}

	/**
	 * Either a colour string or empty, so check for empty before parsing it as a colour.
	 */
	public String getContentColor() {
		return contentColor;
	}
}
