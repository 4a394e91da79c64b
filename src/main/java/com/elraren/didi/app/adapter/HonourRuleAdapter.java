/*
 * Shows each HonourRule as a row from item_honour_rule with its title, its description and an icon
 * loaded by the ImageLoader singleton, recycling rows through a ViewHolder kept in the view's tag.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.HonourRule;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HonourRuleAdapter extends BaseArrayListAdapter<HonourRule> {

	public HonourRuleAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_honour_rule, null);
			viewHolder.tvItemName = (TextView)convertView.findViewById(R.id.tv_name);
			viewHolder.tvItemDesc = (TextView)convertView.findViewById(R.id.tv_desc);
			viewHolder.imgItem = (ImageView)convertView.findViewById(R.id.img_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		HonourRule rule = mList.get(position);
		ImageLoader loader = ImageLoader.getInstance();
		String imgUrl = rule.getIcon();
		// The icon URL is stored as the ImageView's tag, so a recycled row already bound to the
		// same URL keeps its image. A changed URL updates the tag before the load starts, with
		// options built from ic_default_info.
		if (!imgUrl.equals(viewHolder.imgItem.getTag())) {
			viewHolder.imgItem.setTag(imgUrl);
			loader.displayImage(imgUrl, viewHolder.imgItem, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_info));
		}
		
		viewHolder.tvItemName.setText(rule.getTitle());
		viewHolder.tvItemDesc.setText(rule.getDesc());
		return convertView;
	}
	
	final static class ViewHolder {
		TextView tvItemName;
		TextView tvItemDesc;
		ImageView imgItem;
	}
}
