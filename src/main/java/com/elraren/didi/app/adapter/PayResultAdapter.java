/*
 * Renders purchase-result rows, one per PayResult, in one of three styles fixed by the flag passed
 * to the constructor. getView inflates item_pay_result only for new rows and caches its four text
 * views in a ViewHolder. It then builds the title, count and time strings, and the flag decides
 * the colours, which extra views show and whether a refund sentence is appended.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.PayResult;
import com.elraren.didi.app.utils.TextViewUtil;

public class PayResultAdapter extends BaseArrayListAdapter<PayResult> {
	/**
	 * Chooses the row style in getView: 0, 1 or 2; any other value sets only the shared title and
	 * time text.
	 */
	private int flag = -1;

	public PayResultAdapter(Activity context, int flag) {
		super(context);
		this.flag = flag;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_pay_result, null);
			holder.tvName =(TextView) convertView.findViewById(R.id.tv_name);
			holder.tvJoinNum =(TextView) convertView.findViewById(R.id.tv_join_num);
			holder.tvTime =(TextView) convertView.findViewById(R.id.tv_time);
			holder.tvPostNum=(TextView) convertView.findViewById(R.id.tv_post_num);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder )convertView.getTag();
		}
		PayResult result = mList.get(position);
		String name = "(第"+result.getPeriod_number()+"期)"+result.getName();
		String joinNum = "参与人次：" + result.getNums() + "人次";
		String time = "支付时间：" + result.getItem_buy_time();
		switch(flag){
			case 0:
				// "参与人次：" is five characters and "人次" two, so the range 5..length-2 covers just
				// the count: with nums 12 the text has length 9 and the range 5..7 is "12".
				holder.tvJoinNum.setText(TextViewUtil.setForegroundColorSpan(joinNum, 5, joinNum.length()-2,mContext.getString(R.string.main_color)));
				holder.tvName.setTextColor(mContext.getResources().getColor(R.color.new_text_main_color));
				break;
			case 1:
				holder.tvPostNum.setVisibility(View.VISIBLE);
				// In this style the payment time is hidden and the paid amount is shown in its
				// place.
				holder.tvTime.setVisibility(View.GONE);
				holder.tvPostNum.setText("成功支付："+result.getPost_nums()+"夺宝币");
				// The returned amount is what was paid minus the count joined, e.g. 20 paid and 12
				// joined returns 8.
				int returnMoney = result.getPost_nums() - result.getNums();
				joinNum = "参与人次：" + result.getNums() + "人次，" + returnMoney+"夺宝币已返回您的夺宝账户";
				holder.tvJoinNum.setText(joinNum);
				holder.tvName.setTextColor(mContext.getResources().getColor(R.color.new_text_second_color));
				break;
			case 2:
				holder.tvPostNum.setVisibility(View.VISIBLE);
				String postNum = "成功支付："+result.getPost_nums()+"夺宝币";
				holder.tvPostNum.setText(postNum);
				int returnMoney1 = result.getPost_nums() - result.getNums();
				String tempStr = "，"+returnMoney1 + "夺宝币已返回您的夺宝账户";
				joinNum += tempStr;
				// Subtracting the appended tail's length keeps the span on the count alone: for
				// nums 12 with 8 returned, the end index is still 7.
				holder.tvJoinNum.setText(TextViewUtil.setForegroundColorSpan(joinNum, 5, joinNum.length() - tempStr.length()-2, mContext.getString(R.string.main_color)));
				holder.tvName.setTextColor(mContext.getResources().getColor(R.color.new_text_main_color));
				break;
			default:
				break;
		}
		holder.tvName.setText(name);
		holder.tvTime.setText(time);
		return convertView;
	}

	static class ViewHolder{
		TextView  tvName;
		TextView tvJoinNum;
		TextView tvTime;
		TextView tvPostNum;
	}
}
