package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : banner接口
 * 功能描述 : banner接口
 */
public interface IBanner {
	
	/**
	 * 功能描述 : 获取轮播广告
	 */
	void getBannerList(HashMap<String, String> params,IHttpResult httpResult);
	
}
