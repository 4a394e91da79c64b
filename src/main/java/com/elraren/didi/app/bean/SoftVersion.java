/*
 * Describes the newest app version for an update check.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 软件版本（检查更新）
 */
public class SoftVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 版本号 */
	int up_code;
	/** 安装包地址 */
	String up_file;
	/** 是否强制更新：1 是 */
	int up_isauto;
	/** 版本名称 */
	String up_name;
	/** 更新说明 */
	String up_des;

	/**
	 * An int, so comparing it with another version code needs no parsing, unlike up_name, which is
	 * free text.
	 */
	public int getUp_code() {
		return up_code;
	}

	public String getUp_file() {
		return up_file;
	}

	public int getUp_isauto() {
		return up_isauto;
	}

	public String getUp_name() {
		return up_name;
	}

	public String getUp_des() {
		return up_des;
	}
}
