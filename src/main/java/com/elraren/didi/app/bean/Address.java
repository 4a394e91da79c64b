/*
 * Serializable holder for one address entry, so it can travel in Intent extras. Fields are
 * package-private with getters, except type and account, which are public and are read directly.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

/**
 * 收货地址（实物地址与虚拟账号共用；type 为空是实物地址）
 */
public class Address implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized forms compatible while the field layout stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	/** 地址ID */
	String id;
	/** 收货人 */
	String name;
	/** 手机 */
	String mobilephone;
	/** 固定电话 */
	String telephone;
	/** 省ID */
	String prov;
	/** 市ID */
	String city;
	/** 区ID */
	String area;
	/** 省名 */
	String provName;
	/** 市名 */
	String cityName;
	/** 区名 */
	String areaName;
	/** 详细地址 */
	String address;
	/** 邮编 */
	String code;
	/** 是否默认地址：1 是，0 否 */
	int default_address_status;
	/** 虚拟账号类型："tb" 支付宝，"dh" 充值手机号，"qb" 充值QQ号；实物地址为空 */
	public String type;
	/** 虚拟账号 */
	public String account;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getProv() {
		return prov;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getProvName() {
		return provName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAddress() {
		return address;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The field comment gives 1 for the default address and 0 otherwise.
	 */
	public int getDefault_address_status() {
		return default_address_status;
	}
}
