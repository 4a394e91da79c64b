/*
 * Splash screen that asks the server for a start image, shows it, and then moves on to the
 * guidance screen on first launch or to the tab host otherwise. onCreate sends the request and
 * schedules MSG_NEXT after DEFAULT_DELAY at the same time. result may replace that timer with the
 * image's own time, capped at MAX_SECONDS. A tap on the image opens its link instead. isGone lets
 * goNext and onClick leave at most once between them, and onDestroy sets it too.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.api.IApp;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.AppImpl;
import com.elraren.didi.app.bean.StartPage;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页：请求并显示启动图，稍候进入引导页（首次启动）或主页
 */
public class WelcomeActivity extends BaseActivity implements IHttpResult, View.OnClickListener {

	/** 默认停留毫秒数 */
	private static final int DEFAULT_DELAY = 2000;
	/** 启动图最长停留秒数 */
	private static final int MAX_SECONDS = 5;
	/** 跳转消息 */
	private static final int MSG_NEXT = 1;

	/** 启动图 */
	private ImageView imgStart;
	/** 服务器返回的启动页 */
	private StartPage startPage;
	/** 是否首次启动 */
	private boolean isFirst;
	/** 是否已离开本页 */
	private boolean isGone = false;

	/** 停留结束后跳转 */
	private Handler handler = new Handler() {
		// The handler is built on the main thread, so goNext can start activities directly from
		// here.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_NEXT) {
				goNext();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome_start);
		imgStart = (ImageView) findViewById(R.id.img_welcome_start);
		imgStart.setOnClickListener(this);
		// onClick uses this value read once at start. goNext reads the preference again when it
		// fires.
		isFirst = SystemPreferences.getBoolean(HomeConfig.KEY_IS_FIRST, true);

		getStartPage();
		// The default timer starts before any answer arrives, so a slow or failed request still
		// leaves after 2000 ms.
		handler.sendEmptyMessageDelayed(MSG_NEXT, DEFAULT_DELAY);
	}

	/**
	 * 请求启动图
	 */
	private void getStartPage() {
		IApp api = new AppImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", "4");
		api.appOpenpic(params, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... object) {
		boolean isSuc = (Boolean) object[0];
		// 失败时按默认时间进入下一页
		if (!isSuc || isGone) {
			return;
		}
		int flag = (Integer) object[1];
		// Only flag 1 carries a start page map.
		if (flag != 1) {
			return;
		}
		Map<String, Object> map = (Map<String, Object>) object[2];
		if (map == null) {
			return;
		}
		startPage = (StartPage) map.get("page");
		if (startPage == null || TextUtils.isEmpty(startPage.getPicture())) {
			return;
		}
		ImageLoader.getInstance().displayImage(startPage.getPicture(), imgStart,
				BaseApplication.getInstance().getListOptions(0));
		// 启动图自带停留时间时，从收到启动图起重新计时
		int time = startPage.getTime();
		if (time > 0) {
			handler.removeMessages(MSG_NEXT);
			handler.sendEmptyMessageDelayed(MSG_NEXT, Math.min(time, MAX_SECONDS) * 1000L);
		}
	}

	@Override
	public void onClick(View v) {
		// 首次启动先看引导页，不打开启动图链接
		if (isGone || isFirst || startPage == null || TextUtils.isEmpty(startPage.getLink())) {
			return;
		}
		// isGone is set before leaving so that a pending MSG_NEXT or a second tap cannot start
		// another screen.
		isGone = true;
		handler.removeMessages(MSG_NEXT);
		Intent intent = new Intent(getApplicationContext(), WelcomeWebActivity.class);
		intent.putExtra("StartPage", startPage);
		intent.putExtra("isFirst", true);
		startActivity(intent);
		finish();
	}

	/**
	 * 首次启动进入引导页，否则进入主页
	 */
	private void goNext() {
		if (isGone) {
			return;
		}
		isGone = true;
		Intent intent;
		// The preference is read when the timer fires, not the isFirst value cached in onCreate.
		if (SystemPreferences.getBoolean(HomeConfig.KEY_IS_FIRST, true)) {
			intent = new Intent(getApplicationContext(), GuidanceActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), TabHostActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removing the message keeps the handler from calling goNext after destroy.
		isGone = true;
		handler.removeMessages(MSG_NEXT);
		super.onDestroy();
	}
}
