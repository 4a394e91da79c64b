/*
 * Binds each Cart to a row showing its period number and name, and its count followed by a
 * two-character suffix; TextViewUtil colours only the numeric part.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.utils.TextViewUtil;

public class PayOrderDetailsGoodsListAdapter extends
		BaseArrayListAdapter<Cart> {
	public PayOrderDetailsGoodsListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Cart bean = mList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_details_goods, null);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvNum= (TextView)convertView.findViewById(R.id.tv_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The period number goes in brackets before the name, the same layout the newest goods
		// list uses.
		String name = "(第"+bean.getPeriod_number()+"期) " +bean.getName();
		viewHolder.tvName.setText(name);
		String num = bean.getNums()+"人次";
		// The span ends at length minus 2 so the two-character suffix stays uncoloured; a count of
		// 12 gives a four-character string, and characters 0 and 1, the digits, are coloured.
		viewHolder.tvNum.setText(TextViewUtil.setForegroundColorSpan(num, 0,num.length() - 2,"#ff4f09"));
		
		return convertView;
	}

	static final class ViewHolder {
		TextView tvName;
		TextView tvNum;
	}
}
