package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 积分抢购接口
 * 功能描述 : 积分抢购接口
 */
public interface IFreeBuy {
	
	/**
	 * 功能描述 : 获取积分抢购产品列表
	 */
	void getProductList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取积分抢购产品详情
	 */
	void freeBuyProductInfo(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取积分抢购产品图片列表
	 */
	void freeBuyProductImages(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取积分抢购期号列表
	 */
	void freeBuyPeriodList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取积分抢购期号详情
	 */
	void freeBuyPeriodInfo(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取积分抢购参与码列表
	 */
 	void freeBuyCode(HashMap<String, String> params,IHttpResult httpResult);
 	
 	/**
	 * 功能描述 : 获取单件产品某期我的积分抢购参与码列表
	 */
 	void freeBuyMyCodes(HashMap<String, String> params,IHttpResult httpResult);
 	
 	/**
	 * 功能描述 : 获取邀请人列表
	 */
 	void freeBuyInviteList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取单件产品某期开奖信息
	 */
 	void freeBuyResult(HashMap<String, String> params,IHttpResult httpResult);
}
