package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 期号接口
 * 功能描述 : 期号接口
 */
public interface IPeriod {
	
	/**
	 * 功能描述 : 获取期号列表
	 */
	void getPeriodList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取期号详情
	 */
	void getPeriodInfo(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取开奖记录
	 */
	void getBuyList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取全部参与码
	 */
	void getAllCodes(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 获取期号列表
	 */
	void getPeriodList_CountdownTime(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 获取列表正在开奖的数据
	 */
	void getPublishGoods(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 即将开奖商品列表数据
	 */
	void getStartRaffleList(HashMap<String, String> params,IHttpResult httpResult);
}
