/*
 * Holds the invite page's share text, link and banner together with its instruction lines.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 邀请好友页面的内容
 */
public class Invite implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 分享描述 */
	String desc;
	/** 分享标题 */
	String title;
	/** 邀请链接 */
	String link;
	/** 横幅图片地址 */
	String banner;
	/** 邀请说明，每行一条 */
	String[] instruction;

	public String getDesc() {
		return desc;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getBanner() {
		return banner;
	}

	/**
	 * Returns the stored array itself, so changing its elements changes this object; it is null if
	 * never filled.
	 */
	public String[] getInstruction() {
		return instruction;
	}
}
