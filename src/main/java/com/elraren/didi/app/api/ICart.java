package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 购物车
 * 功能描述 : 购物车
 * 
 */
public interface ICart {
	
	/**
	 * 功能描述 : 更新或添加的购物车
	 */
	void cartSave(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 点击商品加入购物车
	 */
	void cartAdd(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 删除购物车
	 */
	void cartDel(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 清空无效的购物车
	 */
	void cartInvalid(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 修改购物车选中的数量或期数
	 */
	void cartCheck(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 统计购物车期号和数量
	 */
	void cartChangenum(HashMap<String, String> params);
	
	/**
	 * 功能描述 : 查看购物车列表
	 */
	void getCartList(HashMap<String, String> params,IHttpResult httpResult);
}
