/*
 * Binds exchange records into rows showing time, type name, face value, status name and account,
 * copying each bean field straight into its text view. The views of each inflated row are found
 * once and reused through the ViewHolder tag.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.ExchangeRecordBean;

/**
 * 兑换记录列表
 * 
 */
public class ExchangeRecordListAdapter extends BaseArrayListAdapter<ExchangeRecordBean>{
	public ExchangeRecordListAdapter(Activity context) {
		super(context);
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_exchange_record, null);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.item_time);
			viewHolder.tvName = (TextView) view.findViewById(R.id.item_name);
			viewHolder.tvMoney = (TextView) view.findViewById(R.id.item_money);
			viewHolder.tvStatus = (TextView) view.findViewById(R.id.item_status);
			viewHolder.tvAccount = (TextView) view.findViewById(R.id.item_account);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// All five fields are set on every bind, recycled or not, so no text from an earlier
		// record stays on a reused row.
		ExchangeRecordBean details = mList.get(position);
		viewHolder.tvTime.setText(details.time);
		viewHolder.tvName.setText(details.type_name);
		viewHolder.tvMoney.setText(details.face_price);
		viewHolder.tvStatus.setText(details.status_name);
		viewHolder.tvAccount.setText(details.account);
		return view;
	}
	 /**
	  * Holds the five text views found when a row is inflated, so rebinding a recycled row skips
	  * findViewById.
	  */
	 static final class ViewHolder {
		TextView tvTime;//时间
		TextView tvName;//名称
		TextView tvMoney;//面值
		TextView tvStatus;//状态
		TextView tvAccount;//账号
		
	}
}
