package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 活动接口
 */
public interface IActive {
	
	/**
	 * 功能描述 : 获取发现列表
	 */
	void getFindList(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 : 获取签到面板数据
	 */
	void getSignBoardData(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 获取当前签到列表
	 */
	void loadSignListData(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 获取成长值任务列表
	 */
	void getGrowUpTaskList(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 活动任务完成
	 */
	void completeTask(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 详情分享成功
	 */
	void getShareSuccess(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 荣誉值活动页面展示
	 */
	void getHonour(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 荣誉值规则页面
	 */
	void getHonourDesc(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 领取奖品
	 */
	void receiveReward(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 获取中奖历史记录
	 */
	void getWinningRecordData(HashMap<String, String> params,IHttpResult httpResult);
}
