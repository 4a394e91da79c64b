package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : app接口
 * 功能描述 : app 各种接口
 */
public interface IApp {
	
	/**
	 * 功能描述 : APP启动
	 */
	void appStart(HashMap<String, String> params);
	
	/**
	 * 功能描述 : APP开机动画
	 */
	void appOpenpic(HashMap<String, String> params,IHttpResult httpResult);

	/**
	 * 功能描述 : APP登陆
	 */
	void appLogin(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : APP最新消息
	 */
	void appNewPm(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : APP获得支付方式列表
	 */
	void getPayList(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : APP版本升级
	 */
	void getAppUpdate(HashMap<String, String> params,IHttpResult httpResult);
	
}
