/*
 * Lists GoodsPeriod entries as "第N期" labels from item_goods_period. The period whose number
 * matches selectPeriodNum is colored main_color and the rest are black. When the public
 * isHaveNowPeriodNum is true, the first row is marked as in progress and always highlighted. The
 * caller sets the selection through selectPeriodNum, and that setter does not redraw any row
 * itself.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.GoodsPeriod;

public class GoodsPeriodListAdapter extends BaseArrayListAdapter<GoodsPeriod> {
	
	/**
	 * Holds a period number, not a row position; it stays 0 until selectPeriodNum is called.
	 */
	private int selectPeriodNum = 0;
	public boolean isHaveNowPeriodNum = true;
	public GoodsPeriodListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsPeriod period = mList.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_period, null);
			viewHolder.tvPeriod = (TextView)convertView.findViewById(R.id.item_period);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if (position == 0) {
			if (isHaveNowPeriodNum) {
				viewHolder.tvPeriod.setText("第"+period.getPeriod_number()+"期(进行中)");
				viewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.main_color));
			} else {
				// With no running period, row 0 is first set black and is then recolored only when
				// its number is the selected one.
				viewHolder.tvPeriod.setText("第"+period.getPeriod_number()+"期");
				viewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.txt_color_black));	
				if (period.getPeriod_number() == selectPeriodNum) {
					viewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.main_color));
				}
			}
		} else {
			viewHolder.tvPeriod.setText("第"+period.getPeriod_number()+"期");
			if (period.getPeriod_number() == selectPeriodNum) {
				viewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.main_color));
			} else {	
				viewHolder.tvPeriod.setTextColor(mContext.getResources().getColor(R.color.txt_color_black));
			}
		}
		return convertView;
	}
	
	public void selectPeriodNum(int selectPeriodNum) {
		this.selectPeriodNum = selectPeriodNum;
	}
	
	final static class ViewHolder {
		TextView tvPeriod;
	}
}
