package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 邀请好友
 */
public interface IInvite {
	/**
	 * 功能描述 : 获取邀请链接
	 */
	void getInviteUrl(HashMap<String, String> params,IHttpResult httpResult);

	/**
	 * 功能描述 : 获取佣金列表
	 */
	void getCommissionList(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 获取促销员历史佣金
	 */
	void getHistory(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 获取邀请列表
	 */
	void getInviteList(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 获取个人提现记录
	 */
	void getMentionList(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 申请提现
	 */
	void mentionApply(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 充值提现金额
	 */
	void mentionRecharge(HashMap<String, String> params,IHttpResult httpResult);
}
