/*
 * Shows MyAccountDetails entries in one of two row layouts chosen by the type string. "2" uses the
 * transfer layout with a recipient account, and any other value uses the account-details layout
 * with a status column. Amounts get a + prefix unless they contain a minus sign, and are red when
 * negative and blue otherwise.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.MyAccountDetails;

public class MyAccountListAdapter extends BaseArrayListAdapter<MyAccountDetails> {
	/**
	 * Call setType before rows are first created, because the layout is picked at inflation and
	 * reused rows keep it; a row built for "2" has no tvStatus.
	 */
	String type;

	public MyAccountListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			if ("2".equals(type)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_transfer_details, null);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_transfer_time);
				viewHolder.tvChannels = (TextView) convertView.findViewById(R.id.tv_transfer_account);
				viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_transfer_money);
				convertView.setTag(viewHolder);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_account_details, null);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.item_time);
				viewHolder.tvChannels = (TextView) convertView.findViewById(R.id.item_channels);
				viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.item_money);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.item_status);
				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyAccountDetails account = mList.get(position);
		if ("2".equals(type)) {
			String Time = account.getPay_time();
			if (!TextUtils.isEmpty(Time)) {
				Time = Time.replace(" ", "\n");
				viewHolder.tvTime.setText(Time);
			}
			String Money = String.valueOf(account.getMoney());
			// The sign is read from the printed value: a value printing as -5 shows "-5 夺宝币" in
			// red, while 5 shows "+5 夺宝币" in blue.
			if (Money.contains("-")) {
				Money = Money + " 夺宝币";
				viewHolder.tvMoney.setTextColor(Color.parseColor("#EF2828"));
			} else {
				Money = "+" + Money + " 夺宝币";
				viewHolder.tvMoney.setTextColor(Color.parseColor("#30BAF4"));
			}
			viewHolder.tvMoney.setText(Money);
			// The channel column joins the recipient account and the payment method in the form
			// account[payment].
			viewHolder.tvChannels.setText(account.getTo_account() + "[" + account.getPayment() + "]");
		} else {
			viewHolder.tvChannels.setText(account.getPayment());
			viewHolder.tvTime.setText(account.getPay_time());
			String Money = String.valueOf(account.getMoney());
			if (Money.contains("-")) {
				Money = Money + " 夺宝币";
				viewHolder.tvMoney.setTextColor(Color.parseColor("#EF2828"));
			} else {
				Money = "+" + Money + " 夺宝币";
				viewHolder.tvMoney.setTextColor(Color.parseColor("#30BAF4"));
			}
			viewHolder.tvMoney.setText(Money);
			// Status text shows only when getStatus is "1": 成功 for type "0" and 已付款 for any other
			// type, while any other status clears the column.
			String status = "0".equals(type) ? "成功" : "已付款";
			viewHolder.tvStatus.setText(account.getStatus().equals("1") ? status : "");
		}
		return convertView;
	}

	public void setType(String s) {
		type = s;
	}

	final static class ViewHolder {
		TextView tvTime, tvChannels, tvMoney, tvStatus;
	}
}
