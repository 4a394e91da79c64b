/*
 * Binds daily tasks into numbered rows whose single button takes a label, style and enabled state
 * chosen from the task status and task id. Button taps go to the IClick set through adapterClick.
 * Each bind tags the button with its row position, and onClick reads that tag back and calls
 * receiveReward with it.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.GrowUpTaskBean;

/**
 * 每日任务列表
 */
public class DailyTaskAdapter extends BaseArrayListAdapter<GrowUpTaskBean> implements View.OnClickListener{

	public DailyTaskAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_daily_task, null);
			viewHolder.tvNum = (TextView) view.findViewById(R.id.item_daily_task_num);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.item_daily_task_title);
			viewHolder.tvReward = (TextView) view.findViewById(R.id.item_daily_task_reward);
			viewHolder.dailyTaskBtn = (TextView) view.findViewById(R.id.item_daily_task_btn);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		GrowUpTaskBean growUpTaskBean = mList.get(position);
		String num;
		// Positions are shown 1-based and padded to two digits: position 0 gives "01", position 8
		// gives "09" and position 9 gives "10".
		if(position+1<10){
			num = "0"+(position+1);
		}else{
			num =""+(position+1);
		}
		viewHolder.tvNum.setText(num+"、");
		viewHolder.tvTitle.setText(growUpTaskBean.name);
		viewHolder.tvReward.setText(growUpTaskBean.award);
		// Status 0 enables the button only for task ids "8" and "9", which get an action label,
		// and shows a disabled unfinished label for other ids. Status 1 enables the claim label
		// and status 2 shows a disabled done label. Any other status sets nothing, so the button
		// keeps whatever a recycled row last showed.
		switch (growUpTaskBean.status){
			case 0://未完成
				if("8".equals(growUpTaskBean.task_id)){//立即分享
					viewHolder.dailyTaskBtn.setText("立即分享");
					viewHolder.dailyTaskBtn.setEnabled(true);
					viewHolder.dailyTaskBtn.setBackgroundResource(R.drawable.selector_main_color_bt_empty_bg);
					viewHolder.dailyTaskBtn.setTextColor(Color.parseColor("#ef2828"));
				}else if("9".equals(growUpTaskBean.task_id)){//立即夺宝
					viewHolder.dailyTaskBtn.setText("立即夺宝");
					viewHolder.dailyTaskBtn.setEnabled(true);
					viewHolder.dailyTaskBtn.setBackgroundResource(R.drawable.selector_main_color_bt_empty_bg);
					viewHolder.dailyTaskBtn.setTextColor(Color.parseColor("#ef2828"));
				}else {
					viewHolder.dailyTaskBtn.setText("未完成");
					viewHolder.dailyTaskBtn.setEnabled(false);
					viewHolder.dailyTaskBtn.setBackgroundResource(R.drawable.selector_main_color_bt_bg_small);
					viewHolder.dailyTaskBtn.setTextColor(Color.parseColor("#ffffff"));
				}
				break;
			case 1://未领取
				viewHolder.dailyTaskBtn.setText("领取奖励");
				viewHolder.dailyTaskBtn.setEnabled(true);
				viewHolder.dailyTaskBtn.setBackgroundResource(R.drawable.selector_main_color_bt_bg_small);
				viewHolder.dailyTaskBtn.setTextColor(Color.parseColor("#ffffff"));
				break;
			case 2://已完成
				viewHolder.dailyTaskBtn.setText("已完成");
				viewHolder.dailyTaskBtn.setEnabled(false);
				viewHolder.dailyTaskBtn.setBackgroundResource(R.drawable.shape_gray_status);
				viewHolder.dailyTaskBtn.setTextColor(Color.parseColor("#ffffff"));
				break;
		}
		// Every enabled label shares this listener, so taps on the share and draw buttons also
		// reach receiveReward with the row position.
		viewHolder.dailyTaskBtn.setOnClickListener(this);
		viewHolder.dailyTaskBtn.setTag(position);
		return view;
	}

	IClick api;

	@Override
	public void onClick(View v) {
		// The tag is read before the id is checked, so any view passed here must carry an Integer
		// tag.
		int pos = (Integer) v.getTag();
		switch (v.getId()){
			case R.id.item_daily_task_btn:
				if(null!=api){
					api.receiveReward(pos);
				}
		}
	}

	public interface IClick{
		void receiveReward(int p);
	}

	public void adapterClick(IClick api){
        this.api = api;
    }


	static final class ViewHolder {
		TextView tvNum;//序号
		TextView tvTitle;//标题
		TextView tvReward;//领取金额
		TextView dailyTaskBtn;//领取按钮
	}
}
