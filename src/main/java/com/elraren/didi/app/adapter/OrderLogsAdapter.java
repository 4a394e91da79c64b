/*
 * Draws a vertical timeline of OrderLog entries, each with a flag image, content text, a time or
 * current text, and connector lines that are hidden at the first and last rows. The adapter-wide
 * status from setStatus decides whether the current entry shows an action button instead of its
 * time. That status is also stored in the button's tag, so onClick hands it to the ILogsClick
 * callback registered through adapterClick.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.OrderLog;

public class OrderLogsAdapter extends BaseArrayListAdapter<OrderLog> implements android.view.View.OnClickListener{

	ILogsClick iclick;
	/**
	 * Stays 0 until setStatus is called; only 4 and 5 produce a button.
	 */
	int status;
	public OrderLogsAdapter(Activity context) {
		super(context);
	}
	
	public void setStatus(int status){
		this.status = status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_logs, null);
			viewHolder.imgFlag = (ImageView)convertView.findViewById(R.id.img_flag);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
			viewHolder.tvStatusBtn = (TextView)convertView.findViewById(R.id.tv_status_btn);
			viewHolder.horLine = convertView.findViewById(R.id.line1);
			viewHolder.horLine1 = convertView.findViewById(R.id.line2);
			viewHolder.horLine2 = convertView.findViewById(R.id.hor_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		OrderLog bean = mList.get(position);
		if(position == 0){			
			// INVISIBLE rather than GONE keeps the line's space, so the first row lines up with
			// the others.
			viewHolder.horLine.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.horLine.setVisibility(View.VISIBLE);
		}
		
		// In a one-item list that row is both first and last, so all three lines are hidden.
		if(position == (mList.size() - 1)){
			viewHolder.horLine1.setVisibility(View.INVISIBLE);
			viewHolder.horLine2.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.horLine1.setVisibility(View.VISIBLE);
			viewHolder.horLine2.setVisibility(View.VISIBLE);
		}
		String content = bean.getContent();
		String dataTime = bean.getTime();
		boolean isCurrent = bean.isCurrent();
		String sCurrent = bean.getCurrentText();
		String color = bean.getContentColor();
		viewHolder.tvTitle.setText(content);
		// A non-empty current text replaces the time and takes the highlight colour; an empty or
		// null one shows the time in the default time colour.
		if(!TextUtils.isEmpty(sCurrent)){			
			viewHolder.tvTime.setText(sCurrent);
			viewHolder.tvTime.setTextColor(Color.parseColor("#ef2828"));
		}else{
			viewHolder.tvTime.setText(dataTime);
			viewHolder.tvTime.setTextColor(Color.parseColor("#888888"));
		}

		if(isCurrent){
			viewHolder.imgFlag.setImageResource(R.drawable.goods_04);
		}else{
			viewHolder.imgFlag.setImageResource(R.drawable.goods_04_pre);
		}
		
		// A non-empty content colour must be a string Color.parseColor accepts, such as "#RRGGBB";
		// otherwise it throws IllegalArgumentException.
		if(!TextUtils.isEmpty(color)){
			viewHolder.tvTitle.setTextColor(Color.parseColor(color));
		}else{
			viewHolder.tvTitle.setTextColor(Color.parseColor("#333333"));
		}
		// The button appears only on a current entry while status is 4 or 5; for example, status 4
		// shows the receipt-confirm label and hides the time. Every other case hides the button
		// and shows the time again, as the row may be recycled.
		if((this.status == 5 || this.status == 4 ) && isCurrent){
			viewHolder.tvStatusBtn.setVisibility(View.VISIBLE);
			viewHolder.tvTime.setVisibility(View.GONE);
			if(status == 5){
				viewHolder.tvStatusBtn.setText("去晒单");
			}else if(status == 4){
				viewHolder.tvStatusBtn.setText("确认收货");
			}

		}else{
			viewHolder.tvStatusBtn.setVisibility(View.GONE);
			viewHolder.tvTime.setVisibility(View.VISIBLE);
		}
		// The tag is the adapter status, not the row position, so every row's button reports the
		// same value.
		viewHolder.tvStatusBtn.setTag(status);
		viewHolder.tvStatusBtn.setOnClickListener(this);
		return convertView;
	}

	static final class ViewHolder {
		
		ImageView imgFlag;
		TextView tvTitle;
		TextView tvTime;
		TextView tvStatusBtn;
		View horLine;
		View horLine1;
		View horLine2;
	}

	@Override
	public void onClick(View v) {
		// Reads back the Integer status set in getView; with no callback registered the click is
		// ignored.
		int status = (Integer) v.getTag();
		if(iclick != null)
			iclick.adapterClick(status);
	}
	
	public void adapterClick(ILogsClick iclick){
		this.iclick = iclick;
	}
	
	public interface ILogsClick{
		public void adapterClick(int status);
	}

}
