package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 在线大数据
 * 功能描述 : 在线大数据
 * 
 */
public interface IData {
	/**
	 * 功能描述 : 获取运营商列表
	 */
	void getOperatorList(HashMap<String, String> params, IHttpResult httpResult);
}
