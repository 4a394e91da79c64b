/*
 * Part of the stand-in for the customer-service chat SDK: the plain chat screen that
 * UdeskSDKManager.showRobotOrConversation opens. It greets the user kept by setUserInfo.
 */
package com.elraren.didi.udesk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class UdeskChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("在线客服");
		Map<String, String> info = UdeskSDKManager.getInstance().getUserInfo();
		String name = info == null ? null : info.get("nick_name");
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText(name == null ? "您好，有什么可以帮您？" : "您好，" + name + "，有什么可以帮您？");
		setContentView(text);
	}
}
