/*
 * Holds one order's delivery id, status code and name, account text, share flag and log list, plus
 * references to product, period, shipping and address objects. Each accessor reads or writes a
 * field directly and stores whatever reference it is given, including null.
 */
package com.elraren.didi.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	String delivery_id;
	/**
	 * status and status_name are set separately, so nothing keeps the code and its name
	 * consistent.
	 */
	int status;
	String accountText;

	public String getAccountText() {
		return accountText;
	}

	public void setAccountText(String accountText) {
		this.accountText = accountText;
	}

	String status_name;
	ProductInfo productInfo;
	PeriodInfo periodInfo;
	ShipInfo shipInfo;
	AddressInfo addressInfo;
	String allow_share;
	ArrayList<OrderLog> orderLogs;

	public String getStatus_name() {
		return status_name;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}

	public AddressInfo getAddressInfo() {
		return addressInfo;
	}

	public void setAddressInfo(AddressInfo addressInfo) {
		this.addressInfo = addressInfo;
	}

	public String getAllow_share() {
		return allow_share;
	}

	public void setAllow_share(String allow_share) {
		this.allow_share = allow_share;
	}

	public PeriodInfo getPeriodInfo() {
		return periodInfo;
	}

	public void setPeriodInfo(PeriodInfo periodInfo) {
		this.periodInfo = periodInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ShipInfo getShipInfo() {
		return shipInfo;
	}

	public void setShipInfo(ShipInfo shipInfo) {
		this.shipInfo = shipInfo;
	}

	public String getDelivery_id() {
		return delivery_id;
	}

	public void setDelivery_id(String delivery_id) {
		this.delivery_id = delivery_id;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes alter this order's logs.
	 */
	public ArrayList<OrderLog> getOrderLogs() {
		return orderLogs;
	}

	/**
	 * Keeps the caller's list, so later edits to that list show up here.
	 */
	public void setOrderLogs(ArrayList<OrderLog> orderLogs) {
		this.orderLogs = orderLogs;
	}

}
