/*
 * Fills one list row per GrowUpTaskBean with a zero-padded index, the task name, its award text
 * and an action button. The button's label, enabled state, background and text colour come from
 * the bean's status and task_id. getView reuses rows through a ViewHolder kept in the row's tag
 * and stores the row position in the button's tag. A button click goes to onClick, which reads
 * that position back and passes it to the IClick callback registered through adapterClick.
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

public class NewTaskAdapter extends BaseArrayListAdapter<GrowUpTaskBean> implements android.view.View.OnClickListener{


	/**
	 * Callback set through adapterClick; it stays null until then, and onClick checks for null, so
	 * clicks before registration are ignored.
	 */
	IClick api;
	public NewTaskAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs only when
		// a new row is inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_new_task, null);
			viewHolder.tvNum = (TextView)convertView.findViewById(R.id.item_new_task_num);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.item_new_task_title);
			viewHolder.tvReward = (TextView)convertView.findViewById(R.id.item_new_task_reward);
			viewHolder.newTaskBtn= (TextView)convertView.findViewById(R.id.item_new_task_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GrowUpTaskBean bean = mList.get(position);
		// Numbering is 1-based and zero-padded below ten: position 0 shows "01", position 8 shows
		// "09", position 9 shows "10" and position 12 shows "13".
		String num = "";
		if((position + 1 )< 10){
			num = "0" + (position + 1);
		}else{
			num = (position + 1) + "";
		}
		viewHolder.tvNum.setText(num + "、");
		viewHolder.tvTitle.setText(bean.name);
		viewHolder.tvReward.setText(bean.award);
		// Each case sets text, enabled state, background and colour together because the button
		// may be recycled from another task; a status other than 0, 1 or 2 hits default and keeps
		// whatever the recycled button last showed.
		switch (bean.status) {
		case 0:// 未完成


			// task_id is compared with equals on the literal, so a null task_id never throws and
			// falls through to the final else branch.
			if("1".equals(bean.task_id)){
				viewHolder.newTaskBtn.setText("立即前往");
				viewHolder.newTaskBtn.setEnabled(true);
				viewHolder.newTaskBtn
						.setBackgroundResource(R.drawable.selector_main_color_bt_empty_bg);
				viewHolder.newTaskBtn.setTextColor(Color
						.parseColor("#ef2828"));

			}else if("2".equals(bean.task_id) || "3".equals(bean.task_id) ){
				viewHolder.newTaskBtn.setText("立即前往");
				viewHolder.newTaskBtn.setEnabled(true);
				viewHolder.newTaskBtn
						.setBackgroundResource(R.drawable.selector_main_color_bt_empty_bg);
				viewHolder.newTaskBtn.setTextColor(Color
						.parseColor("#ef2828"));

			}else if("4".equals(bean.task_id)){
				viewHolder.newTaskBtn.setText("立即前往");
				viewHolder.newTaskBtn.setEnabled(true);
				viewHolder.newTaskBtn
						.setBackgroundResource(R.drawable.selector_main_color_bt_empty_bg);
				viewHolder.newTaskBtn.setTextColor(Color
						.parseColor("#ef2828"));

			}else if("5".equals(bean.task_id)){
				viewHolder.newTaskBtn.setText("立即填写");
				viewHolder.newTaskBtn.setEnabled(true);
				viewHolder.newTaskBtn
						.setBackgroundResource(R.drawable.selector_main_color_bt_empty_bg);
				viewHolder.newTaskBtn.setTextColor(Color
						.parseColor("#ef2828"));

			}else if("6".equals(bean.task_id)){
				viewHolder.newTaskBtn.setText("立即夺宝");
				viewHolder.newTaskBtn.setEnabled(true);
				viewHolder.newTaskBtn
						.setBackgroundResource(R.drawable.selector_main_color_bt_empty_bg);
				viewHolder.newTaskBtn.setTextColor(Color
						.parseColor("#ef2828"));

			}else{
				viewHolder.newTaskBtn.setText("未完成");
				viewHolder.newTaskBtn.setEnabled(false);
				viewHolder.newTaskBtn
						.setBackgroundResource(R.drawable.selector_main_color_bt_bg_small);
				viewHolder.newTaskBtn.setTextColor(Color
						.parseColor("#ffffff"));
			}
			break;
		case 1:

			viewHolder.newTaskBtn.setText("领取奖励");
			viewHolder.newTaskBtn.setEnabled(true);
			viewHolder.newTaskBtn
					.setBackgroundResource(R.drawable.selector_main_color_bt_bg_small);
			viewHolder.newTaskBtn.setTextColor(Color
					.parseColor("#ffffff"));
			
			break;
		case 2:

			viewHolder.newTaskBtn.setText("已完成");
			viewHolder.newTaskBtn.setEnabled(false);
			viewHolder.newTaskBtn
					.setBackgroundResource(R.drawable.shape_gray_status);
			viewHolder.newTaskBtn.setTextColor(Color
					.parseColor("#ffffff"));

			break;
		default:
			break;
		}
		// The listener and tag are set on every bind, so a recycled button always reports its
		// current position rather than the one it was inflated for.
		viewHolder.newTaskBtn.setOnClickListener(this);
		viewHolder.newTaskBtn.setTag(position);

		return convertView;
	}



	static final class ViewHolder {
		TextView tvNum;
		TextView tvTitle;
		TextView tvReward;
		TextView newTaskBtn;
	}


	@Override
	public void onClick(View v) {
		// The tag is the Integer position stored in getView; only a view with the task button id
		// triggers the callback.
		int pos = (Integer) v.getTag();
		switch(v.getId()){
		case R.id.item_new_task_btn:
			if(api != null){
				api.receiveReward(pos);
			}

			break;
		default:
			break;
		}
	}
	public void adapterClick(IClick api){
		this.api = api;
	}
	public interface IClick{
		void receiveReward(int position);
	}
}
