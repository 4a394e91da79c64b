package com.elraren.didi.app.api;

import com.elraren.didi.xutils.http.RequestParams;

import java.util.HashMap;

/**
 * 模块名称 : 晒单
 * 功能描述 : 晒单
 * 
 */
public interface IShare {
	/**
	 * 功能描述 : 获取晒单列表
	 */
	void getShareList(HashMap<String, String> params,IHttpResult httpResult);

	/**
	 * 功能描述 : 获取晒单地址
	 */
	void getShareUrl(HashMap<String, String> params,IHttpResult httpResult);

	/**
	 * 功能描述 : 晒单图片上传
	 */
	void shareImgUpload(RequestParams params,IHttpResult httpResult);
	/**
	 * 功能描述 : 晒单修改
	 */
	void shareEdit(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 晒单保存
	 */
	void shareAdd(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 晒单详情
	 */
	void getShareDetail(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 晒单评论
	 */
	void Comment(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 获取晒单评论列表
	 */
	void getCommentList(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 晒单评论顶
	 */
	void commentHit(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取晒单专辑列表
	 */
	void getShareTopicList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 晒单"赞"
	 */
	void Hit(HashMap<String, String> params,IHttpResult httpResult);
}
