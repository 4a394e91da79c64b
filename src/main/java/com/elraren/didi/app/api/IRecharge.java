package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 充值接口
 * 功能描述 : 充值接口
 * 
 */
public interface IRecharge {
	
	/**
	 * 功能描述 : 获取资金记录
	 */
	void getMoneyLog(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 充值卡充值验证充值码
	 */
	void rechargeForCard(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 充值后返回的充值信息
	 */
	void rechargeResult(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 充值卡转余额
	 */
	void rechargeTransfer(HashMap<String, String> params,IHttpResult httpResult);
}
