/*
 * Shows one red packet passed in as a serialized Intent extra and, for direct-recharge packets,
 * lets the user exchange it. initialView fills the views according to the packet type and stores
 * the packet as the exchange view's tag. A tap on that view builds a hint from the tag and opens a
 * dialog, and the dialog's exchange path shows the progress toast and sends the request. result
 * reads the reply, shows its message and, on success, ends the page with result code 11.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.ICoupons;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.CouponsImpl;
import com.elraren.didi.app.bean.RedPacket;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 红包详情
 * 
 */
public class RedPacketInfoActivity extends BaseActivity implements View.OnClickListener ,IHttpResult{

	TextView tvRedPacket;	// 红包金额
	TextView tvName;		// 余额
	TextView tvEndTime;	// 有效期至
	TextView tvTypeName;	// 红包类型
	TextView tvExchange;	// 兑换
	TextView tvReceiveTime;// 接收时间
	TextView tvIntro;		//红包说明

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LinearLayout.inflate(this, R.layout.activity_red_packet_info, null);
		setContentView(view);
		loadTitleBar(true, "红包详情", null);

		// The packet extra is required, since initialView reads it without a null check.
		RedPacket packet = (RedPacket) getIntent().getSerializableExtra("packet");
		initialView(view, packet);
	}

	private void initialView(View view, RedPacket packet) {
		tvRedPacket = ViewFindUtils.find(view, R.id.tv_red_packet_info);
		tvName = ViewFindUtils.find(view, R.id.tv_red_packet_name_info);
		tvEndTime = ViewFindUtils.find(view, R.id.tv_red_packet_time_info);
		tvTypeName = ViewFindUtils.find(view, R.id.tv_red_packet_type_info);
		tvExchange = ViewFindUtils.find(view, R.id.tv_red_packet_exchange_info);
		tvReceiveTime = ViewFindUtils.find(view, R.id.tv_receive_time);
		tvIntro = ViewFindUtils.find(view, R.id.tv_instructions);

		tvExchange.setOnClickListener(this);
		// The packet rides on the view's tag, so onClick can rebuild the exchange hint without
		// keeping a field.
		tvExchange.setTag(packet);

		int type = packet.getType();
		String amount = packet.getAmount();
		String need = packet.getNeed();
		String des = packet.getDesc();
		String range = packet.getRange();

		SpannableString ss = null;
		String name = "";
		String str;
		int status = packet.getStatus();
		// Only types 1, 2 and 3 set the amount text, the name and the exchange label. Any other
		// type leaves ss null and the name empty.
		switch (type) {
		
		case 3: // 直充红包 - status：0未使用、1已兑换、2或3已过期

			String give = packet.getGive(); // point（福分）、money（夺宝币）

			if ("point".equals(give)) {
				// Cutting two characters off the end puts the amount and the line break in the
				// 20sp span. For example, amount 50 gives 50\n福分 of length 5, so the span runs
				// from 0 to 3.
				str = amount + "\n福分";
				ss = TextViewUtil.setForegroundColorSpanAndSize(str, 0, str.length()-2,
						"#ffffff", ResourceUtils.sp2px(this, 20));
				name = "余额：" + amount + "福分";
			} else if ("money".equals(give)) {
				str = amount + "\n夺宝币";
				ss = TextViewUtil.setForegroundColorSpanAndSize(str, 0, str.length()-3,
						"#ffffff", ResourceUtils.sp2px(this, 20));
				name = "余额：" + amount + "夺宝币";
			}

			// Only an unused packet (status 0) enables the exchange view, and range is reused as
			// its label. For any status outside 0 to 3, the packet's own range text stays as the
			// label.
			if (status == 0) { // 未使用
				tvExchange.setEnabled(true);
				tvExchange.setTextColor(getResources().getColor(R.color.new_text_blue));
				range = "点击兑换";
			} else if (status == 1) { // 已兑换
				range = "已兑换";
				tvExchange.setEnabled(false);
				tvExchange.setTextColor(getResources().getColor(R.color.new_text_second_color));
			} else if (status == 2 || status == 3) { // 已过期
				tvExchange.setEnabled(false);
				tvExchange.setTextColor(getResources().getColor(R.color.new_text_second_color));
				range = "已过期";
			}
			tvExchange.setText(range);
			break;
			
		case 2: // amount:折扣；status：1已使用，2或3已过期
			
			str = amount + "\n折";
			// 数字部分字体大小为20sp
			ss = TextViewUtil.setForegroundColorSpanAndSize(str, 0, str.length() - 1, "#ffffff", ResourceUtils.sp2px(this, 20));
			
			name = "支付立享：" + amount + "折";
			// Discount and reduction packets cannot be exchanged here, so the view is disabled
			// before the status picks its label. A status other than 1, 2 or 3 shows the packet's
			// own range text.
			tvExchange.setEnabled(false);
			tvExchange.setTextColor(getResources().getColor(R.color.new_text_second_color));
			if (status == 1) { // 1 已使用
				range = "已使用";
			} else if (status == 2 || status == 3) { // 已过期
				tvExchange.setEnabled(false);
				tvExchange.setTextColor(getResources().getColor(R.color.new_text_second_color));
				range = "已过期";
			}
			tvExchange.setText(range);

			break;
		case 1: // amount:减额；need:满足
			
			str = "满" + need + "\n减" + amount;

			// The whole two-line text, threshold and amount together, gets the smaller 12sp size.
			ss = TextViewUtil.setForegroundColorSpanAndSize(str, 0, str.length(), "#ffffff", ResourceUtils.sp2px(this, 12));
			name = "余额：" + amount + "夺宝币";
			tvExchange.setEnabled(false);
			tvExchange.setTextColor(getResources().getColor(R.color.new_text_second_color));
			if (status == 1) {
				range = "已使用";
			} else if (status == 2 || status == 3) { // 已过期
				tvExchange.setEnabled(false);
				tvExchange.setTextColor(getResources().getColor(R.color.new_text_second_color));
				range = "已过期";
			}
			tvExchange.setText(range);
			break;
		}
		// ss stays null for unknown types, so the amount view keeps its layout text.
		if (ss != null) {
			tvRedPacket.setText(ss);
		}
		tvIntro.setText(TextUtils.isEmpty(des) ? "暂无说明" : des);
		tvName.setText(name);
		// The end time and the receive time both go through the same yyyy-MM-dd format.
		String endTime = StringUtil.formatTime(packet.getEnd_time(), "yyyy-MM-dd");

		tvEndTime.setText("有效期至：" + endTime);
		tvTypeName.setText(packet.getName());
		String receiveTime = StringUtil.formatTime(packet.getReceive_time(), "yyyy-MM-dd");
		tvReceiveTime.setText(receiveTime);
	}

	@Override
	public void onClick(View v) {// 兑换
		// Only the exchange view carries a tag, set in initialView. A give value other than point
		// or money gives an empty hint.
		if (v.getTag() != null) {
			RedPacket packet = (RedPacket) v.getTag();
			String give = packet.getGive();
			String amount = packet.getAmount();
			String user_code_id = packet.getUser_code_id();
			String coupon_code = packet.getCoupon_code();
			String str = "";
			if ("point".equals(give)) {
				str = amount + "福分直接充值进您的账户中";
			} else if ("money".equals(give)) {
				str = amount + "夺宝币直接充值进您的账户中";
			}
			this.exchangeDialog(str, user_code_id, coupon_code);
		}
	}

	private void exchangeDialog(String hint, final String user_code_id, final String coupon_code) {
		final CustomDialog cDialog = backHintDialog(this,
				Effectstype.Fadein, null, hint, 300, "取消", "兑换");
		// The listener set through setConfirmClick only closes the dialog. The listener set
		// through setCancelClick closes it, shows the progress toast and sends the exchange
		// request.
		cDialog.setConfirmClick(new View.OnClickListener() {
			public void onClick(View v) {
				cDialog.dismiss();
			}
		})
		.setCancelClick(new View.OnClickListener() {
			public void onClick(View v) {
				cDialog.dismiss();
				RedPacketInfoActivity.this.showProgressToast("");
				exchange(user_code_id, coupon_code);
			}

		});
	}
	
	private void exchange(String user_code_id , String coupon_code){
		ICoupons api = new CouponsImpl();
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("user_code_id", user_code_id);
		params.put("coupon_code", coupon_code);
		// result treats flag 6 as the reply to this request.
		api.usercouponsExchange(params, this);
	}
	
	@Override
	public void result(Object... object) {
		boolean isTrue = (Boolean) object[0];
		
		if (isTrue) {
			int flag = (Integer) object[1];
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)object[2];
			switch (flag) {
			case 6:
				
				if(map != null && map.size() != 0){
					// The map is read for isExchangeSuc and msg, and the message is shown whether
					// or not the exchange worked.
					boolean isExchangeSuc = (Boolean) map.get("isExchangeSuc");
					String msg = (String) map.get("msg");
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					if(isExchangeSuc){
						// Result code 11 tells the caller the packet was exchanged, and the page
						// then closes.
						setResult(11);
						finish();
					}
				}
				
				break;
				
			}
		} else {
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(),
						"" + error, Toast.LENGTH_SHORT).show();
			}
		}

		// Hides the toast shown before the exchange, on every reply.
		hideProgressToast();

	}

}
