/*
 * Shows filter options as text rows and marks the row at one checked index with the main color and
 * a visible check image. All other rows use the footer text color and hide the image.
 * filtrateCheck moves the mark and makes the list redraw.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;

/**
 * 筛选弹窗列表
 *
 */
public class FiltratePopAdapter extends BaseArrayListAdapter<String>{

	/**
	 * Starts at 0, so the first option is marked until filtrateCheck is called, and an index
	 * outside the list marks no row.
	 */
	private int checkIndex=0;
	public FiltratePopAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_filtrate_pop, null);
			viewHolder.imgCheck=(ImageView) view.findViewById(R.id.img_filtrate_check);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_filtrate_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		String str = mList.get(position);
		viewHolder.tvName.setText(str);
		// Both branches set the color and the visibility, because a recycled row may still carry
		// the other state.
		if(position==checkIndex){
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.main_color));
			viewHolder.imgCheck.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.tab_footer_txt_color));
			viewHolder.imgCheck.setVisibility(View.GONE);
		}
		return view;
	}


	public void filtrateCheck(int index){
		this.checkIndex=index;
		// Invalidating the data makes the list rebind its rows, so getView recolors each one
		// against the new index.
		this.notifyDataSetInvalidated();
	}
	

	static final class ViewHolder {
		ImageView imgCheck;
		TextView tvName;//名称

	}
	
}
