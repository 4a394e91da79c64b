/*
 * Holds a splash image with its display seconds, plus a title and a target address; only name and
 * link have setters, so code can build an instance with just those two filled.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 启动页（也用于推送打开的网页：link 与 name）
 */
public class StartPage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 标题 */
	String name;
	/** 点击后打开的网址 */
	String link;
	/** 启动图地址 */
	String picture;
	/** 显示秒数 */
	int time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPicture() {
		return picture;
	}

	public int getTime() {
		return time;
	}
}
