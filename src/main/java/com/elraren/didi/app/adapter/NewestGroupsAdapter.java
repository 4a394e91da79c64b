/*
 * Lists GoodsCat names with exactly one position, checkIndex, drawn in the main colour with its
 * check mark visible; every other row uses the footer text colour with the mark hidden.
 * filtrateCheck moves that selection and invalidates the adapter so all rows rebind.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.GoodsCat;

public class NewestGroupsAdapter extends BaseArrayListAdapter<GoodsCat> {

	/**
	 * Defaults to 0, so the first category shows as selected until filtrateCheck is called; an
	 * index outside the list highlights no row.
	 */
	private int checkIndex = 0;
	
	public NewestGroupsAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_filtrate_pop, parent,false);
			viewHolder.imgCheck = (ImageView) convertView.findViewById(R.id.img_filtrate_check);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_filtrate_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GoodsCat bean = mList.get(position);
		viewHolder.tvName.setText(bean.getName());
		if(position == checkIndex){
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.main_color));
			viewHolder.imgCheck.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.tab_footer_txt_color));
			viewHolder.imgCheck.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	static final class ViewHolder {
		ImageView imgCheck;
		TextView tvName;
	}
	
	public void filtrateCheck(int index){
		checkIndex = index;
		// Both colour and check mark are set in getView for every row, so rebinding after the
		// change clears the old highlight and draws the new one.
		notifyDataSetInvalidated();
	}
	
}
