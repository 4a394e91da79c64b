/*
 * Renders each WinningBean as a one-line row of item_winning showing its period number and name,
 * and reuses inflated rows through a ViewHolder kept in the view's tag.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.WinningBean;

public class WinningAdapter extends BaseArrayListAdapter<WinningBean> {

	public WinningAdapter(Activity context) {
		super(context);
		
	}
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_winning, null);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_item_winning);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		WinningBean winningBean = mList.get(position);
		
		// For example, period 5 with name "Watch" gives "(第5期)  Watch", with two spaces before the
		// name.
		viewHolder.tvName.setText("(第" + winningBean.period_number + "期)  " + winningBean.name);
		return view;
	
	}
	
	static final class ViewHolder {
		TextView tvName;
	}

	
}
