/*
 * Both coupon calls take a string-keyed parameter map and deliver their outcome through the
 * IHttpResult callback.
 */
package com.elraren.didi.app.api;

import java.util.HashMap;

public interface ICoupons {
	
	/**
	 * 功能描述 	: 用户优惠券列表
	 */
	void getUserCouponsList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	: 兑换优惠券
	 */
	void usercouponsExchange(HashMap<String, String> params,IHttpResult httpResult);
	
}
