package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 订单接口
 * 功能描述 : 订单接口
 */
public interface IOrder {
	
	/**
	 * 功能描述 : 订单详情
	 */
	void getOrderInfo(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 红包任务订单详情
	 */
	void getActOrdeInfo(HashMap<String, String> params,IHttpResult httpResult);
}
