package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 用户专题页接口
 * 功能描述 : 用户专题页接口
 * 
 */
public interface IUserPage {
	
	/**
	 * 功能描述 : 参与过的商品列表
	 */
	void userpageProductList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 最新晒单列表
	 */
	void userpageShareList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 我的中奖记录
	 */
	void userpageGoodsBuyList(HashMap<String, String> params,IHttpResult httpResult);
}
