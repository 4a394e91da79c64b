package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 商品接口类
 * 功能描述 : 商品接口类
 */
public interface IProduct {
	
	/**
	 * 功能描述 	: 获取商品分类
	 */
	void getGoodsCatList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	: 获取商品列表
	 */
	void getGoodsList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取商品详情
	 */
	void getGoodsInfo(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	: 获取期号
	 */
	void getGoodsPeriodList(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 	: 根据ID来获取期号
	 */
	void getOldPeriodList(HashMap<String, String> params,IHttpResult httpResult);
}
