/*
 * Shows growth tasks from item_grow_up_task: a two-digit index, title, reward, a progress/target
 * fraction with a matching ProgressBar, and an action button. The button's text, enabled state and
 * look come from the task's status and level. The adapter is its own click listener for that
 * button. Each bind stores the row position in the button's tag, and onClick passes it to the
 * IClick registered with adapterClick.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.GrowUpTaskBean;
import com.elraren.didi.app.utils.TextViewUtil;

public class GrowUpTaskAdapter extends BaseArrayListAdapter<GrowUpTaskBean> implements View.OnClickListener {

	public GrowUpTaskAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grow_up_task, null);
			viewHolder.tvNum = (TextView)convertView.findViewById(R.id.item_grow_up_task_num);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.item_grow_up_task_title);
			viewHolder.tvReward = (TextView)convertView.findViewById(R.id.item_grow_up_task_reward);
			viewHolder.tvProgress = (TextView)convertView.findViewById(R.id.item_grow_up_task_progress);
			viewHolder.bar = (ProgressBar)convertView.findViewById(R.id.progressBar_hor_item_home);
			viewHolder.growUpTaskBtn = (TextView)convertView.findViewById(R.id.item_grow_up_task_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		GrowUpTaskBean growUpTask = mList.get(position);
		// Display numbers start at 1 and are zero-padded below 10. Position 0 gives "01、",
		// position 9 gives "10、" and position 10 gives "11、".
		String num;
		if (position+1 < 10) {
			num = "0" + (position+1);
		} else {
			num = position+1+"";
		}
		viewHolder.tvNum.setText(num + "、");
		viewHolder.tvTitle.setText(growUpTask.name);
		viewHolder.tvReward.setText(growUpTask.award);
		String src = growUpTask.progress+"/"+growUpTask.num;
		// With progress "3" and num "10", src is "3/10" and i is 1. The range passed is therefore
		// 0 to 1, the "3" before the slash, with color #ff500b.
		int i = src.indexOf("/");
		if (i != -1) {
			viewHolder.tvProgress.setText(TextViewUtil.setForegroundColorSpan(src, 0, i,"#ff500b"));
		} else {
			viewHolder.tvProgress.setText(growUpTask.progress+"/"+growUpTask.num);
		}
		
		int allNum, sNum;
		// Empty strings reset the bar to the default max of 100 or to zero progress. Non-numeric
		// text makes Integer.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(growUpTask.num)) {
			allNum = Integer.valueOf(growUpTask.num);
			viewHolder.bar.setMax(allNum);
		} else {
			viewHolder.bar.setMax(100);
		}
		if (!TextUtils.isEmpty(growUpTask.progress)) {
			sNum = Integer.valueOf(growUpTask.progress);
			viewHolder.bar.setProgress(sNum);
		} else {
			viewHolder.bar.setProgress(0);
		}
		
		// Status 0 is unfinished: level 2 tasks get an enabled top-up button in the outline style
		// with red text, and other levels get a disabled button. Status 1 enables the claim-reward
		// button, and status 2 shows a disabled finished button on a gray shape.
		switch (growUpTask.status) {
		case 0:
			if (growUpTask.level == 2) {
				viewHolder.growUpTaskBtn.setText("去充值");
				viewHolder.growUpTaskBtn.setEnabled(true);
				viewHolder.growUpTaskBtn.setBackgroundResource(R.drawable.selector_main_color_bt_empty_bg);
				viewHolder.growUpTaskBtn.setTextColor(Color.parseColor("#ef2828"));
			} else {
				viewHolder.growUpTaskBtn.setText("未完成");
				viewHolder.growUpTaskBtn.setEnabled(false);
				viewHolder.growUpTaskBtn.setBackgroundResource(R.drawable.selector_main_color_bt_bg_small);
				viewHolder.growUpTaskBtn.setTextColor(Color.parseColor("#ffffff"));
			}	
			break;
		case 1:
			viewHolder.growUpTaskBtn.setText("领取奖励");
			viewHolder.growUpTaskBtn.setEnabled(true);
			viewHolder.growUpTaskBtn.setBackgroundResource(R.drawable.selector_main_color_bt_bg_small);
			viewHolder.growUpTaskBtn.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 2:
			viewHolder.growUpTaskBtn.setText("已完成");
			viewHolder.growUpTaskBtn.setEnabled(false);
			viewHolder.growUpTaskBtn.setBackgroundResource(R.drawable.shape_gray_status);
			viewHolder.growUpTaskBtn.setTextColor(Color.parseColor("#ffffff"));
			break;
		}
		// The position tag is reset on every bind; otherwise a recycled button would report the
		// row it was first bound to.
		viewHolder.growUpTaskBtn.setOnClickListener(this);
		viewHolder.growUpTaskBtn.setTag(position);
		return convertView;
	}
	
	final static class ViewHolder {
		TextView tvNum;
		TextView tvTitle;
		TextView tvReward;
		TextView tvProgress;
		ProgressBar bar;
		TextView growUpTaskBtn;
	}

	IClick api;
	public interface IClick {
		public void receiveReward(int position);
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the Integer boxed by setTag(position) in getView, and the id check lets only
		// the task button through.
		int pos = (Integer)v.getTag();
		switch (v.getId()) {
		case R.id.item_grow_up_task_btn:
			if (api != null) {
				api.receiveReward(pos);
			}
			break;
		}
		
	}
	
	public void adapterClick(IClick api) {
		this.api = api;
	}
}
