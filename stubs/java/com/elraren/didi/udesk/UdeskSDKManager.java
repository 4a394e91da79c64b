/*
 * Stands in for UdeskSDKManager of the customer-service chat SDK (not in the first commit, not served
 * here): keeps the api key and the user info it is given, and opens a plain chat screen
 * (UdeskChatActivity) that shows them.
 */
package com.elraren.didi.udesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class UdeskSDKManager {

	private static UdeskSDKManager instance;

	private String domain;
	private String secretKey;
	private String token;
	private Map<String, String> userInfo;

	private UdeskSDKManager() {
	}

	public static synchronized UdeskSDKManager getInstance() {
		if (instance == null) {
			instance = new UdeskSDKManager();
		}
		return instance;
	}

	/** 保存客服域名和密钥 */
	public void initApiKey(Context context, String domain, String secretKey) {
		this.domain = domain;
		this.secretKey = secretKey;
	}

	/** 清除上一位用户的信息 */
	public void clean() {
		token = null;
		userInfo = null;
	}

	/** 保存用户标识和资料（email、nick_name、cellphone、description） */
	public void setUserInfo(Context context, String token, Map<String, String> info) {
		this.token = token;
		this.userInfo = info;
	}

	/** 打开客服会话页 */
	public void showRobotOrConversation(Context context) {
		Intent intent = new Intent(context, UdeskChatActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	Map<String, String> getUserInfo() {
		return userInfo;
	}
}
