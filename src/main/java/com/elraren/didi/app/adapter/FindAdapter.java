/*
 * Binds each FindBean in the inherited mList to a row inflated from item_find. Each row gets a
 * title and subtitle, an icon fetched through the ImageLoader singleton, and up to two badge
 * labels chosen by the bean's flag. Top and bottom boxes are shown only on the first row. The list
 * recycles rows, so every bind rewrites the badges and boxes that a reused view may still show
 * from an earlier position.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.FindBean;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FindAdapter extends BaseArrayListAdapter<FindBean> {

	public FindAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder lookups run only when a new row is inflated; a recycled convertView carries
		// its holder in its tag, so the findViewById calls are skipped.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_find, null);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.item_find_title);
			viewHolder.tvNamePair = (TextView)convertView.findViewById(R.id.item_find_title_pair);
			viewHolder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_item_find_icon);
			viewHolder.ivFlag = (TextView)convertView.findViewById(R.id.tv_item_find_flag);
			viewHolder.ivFlag1 = (TextView)convertView.findViewById(R.id.tv_item_find_flag1);
			viewHolder.boxTop = (LinearLayout)convertView.findViewById(R.id.box_line_top);
			viewHolder.boxBottom = (LinearLayout)convertView.findViewById(R.id.box_line_bottom);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		FindBean findBean = (FindBean)mList.get(position);
		// flag: 0 none, 1 new, 2 hot, 3 new & hot
		String iconUrl = findBean.icon;
		viewHolder.tvName.setText(findBean.title);
		viewHolder.tvNamePair.setText(findBean.sub_title);
		ImageLoader loader = ImageLoader.getInstance();
		// The icon URL doubles as the ImageView's tag, so a recycled row that already shows this
		// URL is not reloaded. A new URL updates the tag before displayImage starts, with options
		// built from ic_default_item.
		if (!iconUrl.equals(viewHolder.ivIcon.getTag())) {
			viewHolder.ivIcon.setTag(iconUrl);
			loader.displayImage(iconUrl, viewHolder.ivIcon, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
		}
		// Flags 1 and 2 use only the first badge and hide the second, so a recycled row last bound
		// to flag 3 loses its extra label.
		if (findBean.flag == 1) {
			viewHolder.ivFlag.setText("NEW");
			viewHolder.ivFlag.setBackgroundResource(R.drawable.find_new_bg_color);
			viewHolder.ivFlag.setVisibility(View.VISIBLE);
			viewHolder.ivFlag1.setVisibility(View.GONE);
		} else if (findBean.flag ==2) {
			viewHolder.ivFlag.setText("HOT");
			viewHolder.ivFlag.setBackgroundResource(R.drawable.find_hot_bg_color);
			viewHolder.ivFlag.setVisibility(View.VISIBLE);
			viewHolder.ivFlag1.setVisibility(View.GONE);
		} else if (findBean.flag ==0){
			viewHolder.ivFlag.setVisibility(View.GONE);
			viewHolder.ivFlag1.setVisibility(View.GONE);
		} else if (findBean.flag ==3) {
			viewHolder.ivFlag.setText("NEW");
			viewHolder.ivFlag.setBackgroundResource(R.drawable.find_new_bg_color);
			viewHolder.ivFlag.setVisibility(View.VISIBLE);
			
			viewHolder.ivFlag1.setText("HOT");
			viewHolder.ivFlag1.setBackgroundResource(R.drawable.find_hot_bg_color);
			viewHolder.ivFlag1.setVisibility(View.VISIBLE);	
		}
		// Position 0 shows both boxes; every other row hides them with GONE so they take no space.
		if (position == 0) {
			viewHolder.boxTop.setVisibility(View.VISIBLE);
			viewHolder.boxBottom.setVisibility(View.VISIBLE);
		} else {
			viewHolder.boxTop.setVisibility(View.GONE);
			viewHolder.boxBottom.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	final static class ViewHolder {
		TextView tvName;
		TextView tvNamePair;
		ImageView ivIcon;
		TextView ivFlag;
		TextView ivFlag1;
		LinearLayout boxTop;
		LinearLayout boxBottom;
	}
}
