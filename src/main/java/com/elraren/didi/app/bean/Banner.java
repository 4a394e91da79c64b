/*
 * Read-only, serializable banner entry made of a picture URL, a link and a title.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 首页广告轮播
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图片地址 */
	String picture;
	/** 链接 */
	String link;
	/** 标题 */
	String name;

	public String getPicture() {
		return picture;
	}

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}
}
