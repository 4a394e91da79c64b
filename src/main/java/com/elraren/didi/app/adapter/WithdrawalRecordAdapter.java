/*
 * Binds each withdrawal record in the adapter's list to a row showing the amount, the application
 * time and a status text. Rows are inflated once and then reused through a ViewHolder kept in the
 * view's tag.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.WithdrawalRecord;
import com.elraren.didi.app.utils.StringUtil;

/**
 * 提现记录列表适配器
 */
public class WithdrawalRecordAdapter extends BaseArrayListAdapter<WithdrawalRecord> {
	public WithdrawalRecordAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// 提现记录信息
		WithdrawalRecord wRecord = mList.get(position);
		
		// Only a fresh row is inflated and has its child views looked up; a recycled row gets its
		// holder back from the tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_withdrawal_record, null);
			viewHolder.tvMoney = (TextView) view.findViewById(R.id.tv_money);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.tvMoney.setText(wRecord.getMoney() + " 夺宝币");
		// 申请时间处理
		String applyTime = StringUtil.formatTime(wRecord.getApply_time(), "yyyy-MM-dd HH:mm:ss");
		// The format pattern puts a single space between date and clock time, so replacing it
		// splits them onto two lines.
		applyTime = applyTime.replace(" ", "\n");
		viewHolder.tvTime.setText(applyTime);
		String strStatus = wRecord.getStatusText();
		viewHolder.tvStatus.setText(strStatus);
		
		return view;
	}
	
	static final class ViewHolder {
		TextView tvMoney,  tvTime, tvStatus;
	}
	
}
