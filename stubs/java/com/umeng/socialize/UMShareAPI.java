/*
 * Stands in for UMShareAPI of the Umeng share SDK (not served here): third-party login answers on the
 * main thread with a fixed identity per platform, under the keys the platforms use
 * (QQ: openid, screen_name, profile_image_url; WeChat: openid, nickname, headimgurl).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** 授权：回调 openid */
	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openid(platform));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ACTION_AUTHORIZE, data);
			}
		});
	}

	/** 获取用户资料：回调昵称、openid、头像 */
	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<String, String>();
		data.put("openid", openid(platform));
		if (platform == SHARE_MEDIA.WEIXIN) {
			data.put("nickname", "微信用户");
			data.put("headimgurl", "");
		} else {
			data.put("screen_name", "QQ用户");
			data.put("profile_image_url", "");
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ACTION_GET_PROFILE, data);
			}
		});
	}

	/** 分享和授权都已直接回调，这里无事可做 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private static String openid(SHARE_MEDIA platform) {
		return "openid_" + platform.name().toLowerCase();
	}
}
