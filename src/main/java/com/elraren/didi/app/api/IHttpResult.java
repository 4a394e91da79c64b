package com.elraren.didi.app.api;

/**
 * 模块名称	: 请求结果接口
 * 功能描述	: 模块接口回调结果 
 */
public interface IHttpResult {
	/**
	 * 结果
	 * @param object
	 */
	public void result(Object...object);
}
