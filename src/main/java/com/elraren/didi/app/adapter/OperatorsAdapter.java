/*
 * Lists OperatorsBean entries, each with a remote icon, a name and a selection mark; the row at
 * selectIndex gets the orange selected drawable. payValue, set through setPayValue, feeds only the
 * row at position 3. That row has its name replaced by a sentence holding the value and shows an
 * extra title and two extra lines. The bottom dash line is hidden on the last row only.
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
import com.elraren.didi.app.bean.OperatorsBean;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OperatorsAdapter extends BaseArrayListAdapter<OperatorsBean> {

	/**
	 * Public and written directly by callers; -1 matches no position, so no row is marked until it
	 * is set.
	 */
	public int selectIndex = -1;  
    private int payValue;
	public OperatorsAdapter(Activity context) {
		super(context);
	}
	
	/**
	 * Only stores the value; it appears the next time position 3 is bound.
	 */
	public void setPayValue(int value){
		payValue = value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_operators_adapter, null);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.im_operators_title_icon);
			viewHolder.imgFlag = (ImageView)convertView.findViewById(R.id.iv_operators_icon);
			viewHolder.tvTitle= (TextView)convertView.findViewById(R.id.tv_operators_name);
			viewHolder.tilte= (TextView)convertView.findViewById(R.id.operators_title);
			viewHolder.horLine = convertView.findViewById(R.id.dash_line);
			viewHolder.horLine1 = convertView.findViewById(R.id.dash_line1);
			viewHolder.horLine2 = convertView.findViewById(R.id.dash_line2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		OperatorsBean operators = mList.get(position);
		viewHolder.tvTitle.setText(operators.name);
		// Compares against the adapter's count, so with one item that item is the last row and
		// loses its line.
		if(position == getCount() - 1){
			//隐藏
			viewHolder.horLine.setVisibility(View.GONE);
		}else{
			viewHolder.horLine.setVisibility(View.VISIBLE);
		}
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(operators.icon, viewHolder.icon, BaseApplication.getInstance()
				.getListOptions(R.drawable.ic_default_info));
		
		// Both branches set an image, so a recycled row never keeps the selected mark of another
		// position.
		if(selectIndex == position ){
			viewHolder.imgFlag.setImageResource(R.drawable.ic_select_click_orange);
		}else{
			viewHolder.imgFlag.setImageResource(R.drawable.ic_select_normal);
		}
		
		// Position 3 is fixed: the name set above is overwritten, so with payValue 50 the row
		// shows 50 in its label; lists with fewer than four items never reach this branch.
		if(position == 3){
			viewHolder.tilte.setVisibility(View.VISIBLE);
			viewHolder.horLine1.setVisibility(View.VISIBLE);
			viewHolder.tvTitle.setText("我要兑换"+payValue+"个夺宝币");
			viewHolder.horLine2.setVisibility(View.VISIBLE);
		}else{
			// Hidden on every other position because a recycled row may come from position 3.
			viewHolder.tilte.setVisibility(View.GONE);
			viewHolder.horLine1.setVisibility(View.GONE);
			viewHolder.horLine2.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	static final class ViewHolder {
		ImageView icon;
		ImageView imgFlag;
		TextView tvTitle;
		TextView tilte;
		View horLine;
		View horLine1;
		View horLine2;
	}

	

}
