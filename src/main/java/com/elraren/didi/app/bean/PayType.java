/*
 * Describes one payment option by SDK name, type, description and limit text, plus an isCheck
 * selection flag that starts false.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;

public class PayType  implements Serializable
{

	private static final long serialVersionUID = 1L;
	String sdk_name;
	String sdk_type;
	String sdk_des;
	String sdk_limit;
	String sdk_limit_title;

	public String getSdk_limit() {
		return sdk_limit;
	}

	public void setSdk_limit(String sdk_limit) {
		this.sdk_limit = sdk_limit;
	}

	public String getSdk_limit_title() {
		return sdk_limit_title;
	}

	public void setSdk_limit_title(String sdk_limit_title) {
		this.sdk_limit_title = sdk_limit_title;
	}

	/**
	 * isCheck is not transient, so a serialized PayType keeps its selection when it is read back.
	 */
	public boolean isCheck()
	{
		return isCheck;
	}
	
	public void setCheck(boolean isCheck)
	{
		this.isCheck=isCheck;
	}
	/**
	 * Declared after its accessors, which Java allows; each new instance starts unchecked.
	 */
	boolean isCheck=false;
	public String getSdk_name() {
		return sdk_name;
	}
	public void setSdk_name(String sdk_name) {
		this.sdk_name = sdk_name;
	}
	public String getSdk_type() {
		return sdk_type;
	}
	public void setSdk_type(String sdk_type) {
		this.sdk_type = sdk_type;
	}
	public String getSdk_des() {
		return sdk_des;
	}
	public void setSdk_des(String sdk_des) {
		this.sdk_des = sdk_des;
	}
}
