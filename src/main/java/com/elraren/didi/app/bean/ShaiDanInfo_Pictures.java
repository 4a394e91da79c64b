/*
 * Wraps a single complete picture address for a post's detail view.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 晒单详情的图片
 */
public class ShaiDanInfo_Pictures implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图片地址（完整地址） */
	String url;

	public String getUrl() {
		return url;
	}
}
