package com.elraren.didi.app.api;

import java.util.HashMap;

/**
 * 模块名称 : 用户接口类
 * 功能描述 : 用户接口类
 */
public interface IUser {
	
	/**
	 * 功能描述 	: 用户注册
	 */
	void userRegister(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	: 用户登陆
	 */
	void userLogin(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	: 验证Token
	 */
	void checkToken(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	: 用户登出
	 */
	void userLogout(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	: 获取用户信息
	 */
	void userInfo(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	: 用户找回密码
	 */
	void userFindPassword(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	: 判断发送验证码是否超过指定次数
	 */
	void checkSendCode(HashMap<String, String> params,IHttpResult httpResult);
	/**
	 * 功能描述 	:发送验证码
	 * @param params
	 * @param httpResult
	 */
	void sendCode(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	:判断期号是否中奖
	 */
	void checkWinning(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	:验证用户是否存在
	 */
	void checkAccount(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	:验证手机号是否存在
	 */
	void checkPhone(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	:验证验证码是否存在
	 */
	void checkCode(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	:获取用户会员等级
	 */
	void getGroup(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	:获取某个用户的户余额
	 */
	void getMoney(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	:第三方登录
	 */
	void thirdLogin(HashMap<String, String> params, IHttpResult httpResult);
	/**
	 * 功能描述 	:绑定第三方
	 */
	void bindThird(HashMap<String, String> params, IHttpResult httpResult);
	/**
	 * 功能描述 	:判断期号是否中奖
	 */
	void isWinning(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	:验证用户是否绑定过第三方账号
	 */
	void isBindThird(HashMap<String, String> params,IHttpResult httpResult);
	
	/**
	 * 功能描述 	:发送验证码
	 */
	void appSendCode(HashMap<String, String> params,IHttpResult httpResult);
}
