/*
 * Renders each WinningRecordBean as a row of item_winning_record showing its time and reward text.
 * Inflated rows are reused through a ViewHolder kept in the view's tag, so each bind only rewrites
 * the two text views.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.WinningRecordBean;

public class WinningRecordAdapter extends BaseArrayListAdapter<WinningRecordBean> {

	
	public WinningRecordAdapter(Activity context) {
		super(context);
		
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		// The two views are looked up once, when a row is inflated, and cached in the holder.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_winning_record, null);
			viewHolder.tvTime = (TextView) view.
					findViewById(R.id.tv_winning_record_time);
			viewHolder.tvInfo = (TextView) view.
					findViewById(R.id.tv_winning_record_info);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		WinningRecordBean winningRecordBean = mList.get(position);
		
		// Both texts are set on every bind so a recycled row never keeps the previous record's
		// values.
		viewHolder.tvTime.setText(winningRecordBean.time);
		viewHolder.tvInfo.setText(winningRecordBean.reward);
		
		
		return view;
	}
	
	static final class ViewHolder {
		TextView tvTime;
		TextView tvInfo;
	}

}
