/*
 * Shows, for each PeriodCode, a purchase time with a grid of its codes below it, and lets a tap on
 * the time show or hide that grid. Each row view gets one PopupWindowAdapter with flag 2 the first
 * time it is bound, and later binds refill it with the current item's codes. Binding the last
 * position sends message 4 to the hosting GoodsInfoActivity's handler, so the adapter must be
 * created with that activity.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.bean.PeriodCode;
import com.elraren.didi.app.customView.MyGridView;

public class PeriodCodesAdapter extends BaseArrayListAdapter<PeriodCode> implements View.OnClickListener {

	public PeriodCodesAdapter(Activity context) {
		super(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView= mContext.getLayoutInflater().inflate(R.layout.item_period_codes, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.gvCodes = (MyGridView) convertView.findViewById(R.id.gv_codes);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		PeriodCode code = mList.get(position);
		String time = code.getBuy_time();
		if(holder.gvCodes.getAdapter() == null){
			PopupWindowAdapter codeAdapter = new PopupWindowAdapter(mContext);
			codeAdapter.flag = 2;
			holder.gvCodes.setAdapter(codeAdapter);
			codeAdapter.setList(code.getArrayCodes());
		}else{
			// recycled row: show this item's codes, not the previous item's
			((PopupWindowAdapter) holder.gvCodes.getAdapter()).setList(code.getArrayCodes());
		}
		holder.tvTime.setText(time);
		// The time view carries its row's grid as a tag so onClick can toggle that grid without
		// looking up the row.
		holder.tvTime.setTag(holder.gvCodes);
		holder.tvTime.setOnClickListener(this);
		if(position == mList.size()-1){
			((GoodsInfoActivity)mContext).handler.sendEmptyMessage(4);
		}
		return convertView;
	}
	
	static class ViewHolder{
		MyGridView gvCodes;
		TextView tvTime;
	}
	@Override
	public void onClick(View v) {
		MyGridView gvCodes = (MyGridView) v.getTag();
		if(gvCodes.getVisibility() == View.GONE){
			gvCodes.setVisibility(View.VISIBLE);
		}else{
			gvCodes.setVisibility(View.GONE);
		}
	}
}
