package com.elraren.didi.app.api;

import com.elraren.didi.xutils.http.RequestParams;

import java.util.HashMap;

/**
 * 模块名称 : 个人中心接口
 * 功能描述 : 个人中心
 */
public interface IInfo {
	//获取虚拟地址
	void getVirtualAdrs(HashMap<String, String> params, IHttpResult httpResult);
	//添加虚拟地址
	void addVirtualAddress(HashMap<String, String> params, IHttpResult httpResult);
	//删除虚拟地址
	void deleteVirtualAddress(HashMap<String, String> params, IHttpResult httpResult);
	/**
	 * 功能描述 : 修改个人信息
	 */
	void editProfile(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 上传头像
	 */
	void uploadAvatar(RequestParams params,IHttpResult httpResult);
	/**
	 * 功能描述 : 修改登录密码
	 */
	void editLoginPwd(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 获取用户资料
	 */
	void userProfile(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 用户安全设置信息
	 */
	void SecuritySettingUserMsg(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 开启账户保护
	 */
	void openProtection(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 关闭账户保护
	 */
	void closeProtection(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 开启支付密码
	 */
	void openPayPw(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 修改支付密码
	 */
	void revisePayPw(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 关闭支付密码
	 */
	void closePayPw(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 用户收货地址列表数据
	 */
	void getAddressList(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 添加与编辑用户收货地址
	 */
	void addAddress(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 删除收货地址
	 */
	void delAddress(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 绑定手机-发送短信
	 */
	void bindSendMsg(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 绑定手机-验证短信
	 */
	void bindValidMsg(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 用户收货地址列表数据(不分页)
	 */
	void getAllAddresslist(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 开启小额免密支付服务
	 */
	void openSmallPayPw(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 修改小额免密支付服务
	 */
	void updataSmallPayPw(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 : 关闭小额免密支付服务
	 */
	void closeSmallPayPw(HashMap<String, String> params,IHttpResult httpResult);
	
}
