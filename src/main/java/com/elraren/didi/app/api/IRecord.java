package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 购买记录
 * 功能描述 : 购买记录
 */
public interface IRecord {
	
	/**
	 * 功能描述 : 我的中奖记录
	 */
	void getMyBuyRecord(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 我的中奖记录详情
	 */
	void getMyBuyRecordDetail(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获得订单列表
	 */
	void getOrderList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获得发现列表
	 */
	void getTopicList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取京东卡列表
	 */
	void getJdCardList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取京东卡
	 */
	void getJDCard(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 显示京东卡卡号/密码
	 */
	void showJDCardPwd(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 兑换卡密
	 */
	void getCardPwdCaMi(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 查看卡密
	 */
	void showCardPwdCaMi(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 查看用户是否开启账户保护
	 */
	void limitJump(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 提交收货地址
	 */
	void submitAddress(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 商品领取
	 */
	void submitGoods(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 虚拟商品领取
	 */
	void actSubmitAddress(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 实物商品领取
	 */
	void actSubmitGoods(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取兑换数据
	 */
	void getExchangeData(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 查询积分历史记录
	 */
	void getIntegralList(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 红包任务订单列表
	 */
	void actOrderList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 :  虚拟商品领取数据(提交)
	 */
	void virtualProductSubmit(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 :  获取运营商
	 */
	void getCardOperators(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 :  虚拟商品充值
	 */
	void submitData(HashMap<String, String> params,IHttpResult httpResult);
}
