package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 意见反馈接口
 *   功能描述 : 意见反馈接口
 */
public interface ISuggestion {
	
	/**
	 * 功能描述 : 意见反馈
	 */
	void Suggestion(HashMap<String, String> params,IHttpResult httpResult);
}
