package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 支付接口
 * 功能描述 : 支付接口
 * 
 */
public interface IPay {
	
	/**
	 * 功能描述 : 创建订单
	 */
	void createOrder(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 检验支付密码
	 */
	void checkPpwd(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 付款
	 */
	void payOrder(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 :支付成功后返回的支付信息
	 */
	void payResult(HashMap<String, String> params,IHttpResult httpResult);
}
