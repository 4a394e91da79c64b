/*
 * Renders past draw results from item_history_period: the period number with its draw time, the
 * winner's avatar, and labeled lines for name, origin, lucky code and purchase count. Each labeled
 * line is a fixed Chinese prefix plus the value. TextViewUtil.setForegroundColorSpan receives the
 * index range past the prefix and a per-line color. Tapping the winner name reports the row
 * position to the IPersonClick set through adapterClick.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.HistoryPeriod;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HistoryPeriodListAdapter extends BaseArrayListAdapter<HistoryPeriod> implements View.OnClickListener {

	public HistoryPeriodListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_period, null);
			viewHolder.tvPublishTime = (TextView)convertView.findViewById(R.id.tv_publish_time);
			viewHolder.imgHead = (ImageView)convertView.findViewById(R.id.item_head);
			viewHolder.tvGetName = (TextView)convertView.findViewById(R.id.tv_get_name);
			viewHolder.tvFrom = (TextView)convertView.findViewById(R.id.tv_from);
			viewHolder.tvLuckyNo = (TextView)convertView.findViewById(R.id.tv_lucky_no);
			viewHolder.tvJoinNum = (TextView)convertView.findViewById(R.id.tv_join_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		HistoryPeriod period = mList.get(position);
		String time = "(第"+period.getPeriod_number()+"期)  揭晓时间："+period.getRaff_time();
		viewHolder.tvPublishTime.setText(time);
		
		String userAvatar = period.getUser_avatar();
		ImageLoader loader = ImageLoader.getInstance();
		// The avatar value is appended to HOME_USER_IMG_WEBSITE. The full URL is kept as the
		// view's tag, so rebinding a row with the same avatar skips a new load.
		String imgUrl = HomeConfig.HOME_USER_IMG_WEBSITE + userAvatar;
		if (!imgUrl.equals(viewHolder.imgHead.getTag())) {
			viewHolder.imgHead.setTag(imgUrl);
			loader.displayImage(imgUrl, viewHolder.imgHead, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
		}
		
		String name = period.getUser_name();
		name = "获奖者：" + name;
		// The prefix "获奖者：" is four characters, so the range starts at 4 and runs to the end of
		// the name.
		viewHolder.tvGetName.setText(TextViewUtil.setForegroundColorSpan(name, 4, name.length(), "#15a2eb"));
		viewHolder.tvGetName.setTag(position);
		viewHolder.tvGetName.setOnClickListener(this);
		
		String from = period.getUser_addr();
		from = "来自：" + from;
		viewHolder.tvFrom.setText(TextViewUtil.setForegroundColorSpan(from, 3, from.length(), "#3BBD41"));

		String luckyNo = period.getLucky_code();
		luckyNo = "幸运号码：" + luckyNo;
		viewHolder.tvLuckyNo.setText(TextViewUtil.setForegroundColorSpan(luckyNo, 5, luckyNo.length(), "#fe5008"));
		
		String joinNum = period.getUser_buy_num();
		joinNum = "本期参与：" + joinNum + "人次";
		// Both ends are trimmed: the five-character prefix and the two-character suffix "人次". For
		// a count of "12" the string has 9 characters and the range is 5 to 7, exactly "12".
		viewHolder.tvJoinNum.setText(TextViewUtil.setForegroundColorSpan(joinNum, 5, joinNum.length()-2, "#fe5008"));
		return convertView;
	}	

	final static class ViewHolder {
		TextView tvPublishTime;
		ImageView imgHead;
		TextView tvGetName;
		TextView tvFrom;
		TextView tvLuckyNo;
		TextView tvJoinNum;
	}
	
	public interface IPersonClick {
		public void pClick(int position);
	}
	
	IPersonClick api;
	@Override
	public void onClick(View v) {
		// The tag is the position Integer stored on tvGetName in getView, the only view this
		// listener is attached to.
		int pos = (Integer)v.getTag();
		if (api != null) {
			api.pClick(pos);
		}
	}
	
	public void adapterClick(IPersonClick api) {
		this.api = api;
	}
}
