package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 富文本
 */
public interface IRich {
	/**
	 * 功能描述 : 获取富文本
	 */
	void richDetail(HashMap<String, String> params,IHttpResult httpResult);
}
