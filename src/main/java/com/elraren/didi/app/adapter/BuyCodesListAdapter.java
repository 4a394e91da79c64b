/*
 * Lists purchase records, each with a time, a count and a collapsible grid of codes that a row tap
 * opens or closes. The expanded state and the grid's adapter are kept per position in two maps.
 * This is needed because rows are recycled, and getView must restore each position's state.
 * onClick records each change and builds the grid's PopupWindowAdapter when a row opens.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.BuyCodes;
import com.elraren.didi.app.customView.MyGridView;
import com.elraren.didi.app.utils.TextViewUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class BuyCodesListAdapter extends BaseArrayListAdapter<BuyCodes> implements
		View.OnClickListener {
	/**
	 * Positions missing from this map have never been toggled and are shown collapsed.
	 */
	private HashMap<Integer, Boolean> mapIsShow = new HashMap<Integer, Boolean>();
	private HashMap<Integer, PopupWindowAdapter> mapIsShowData = new HashMap<Integer, PopupWindowAdapter>();// 显示数据

    /**
     * Copied into a new code adapter each time a row opens, so setLucky_code must run before the
     * opening to affect that grid.
     */
    String Lucky_code = "";
    public void setLucky_code(String lucky_code) {
        Lucky_code = lucky_code;
    }
	public BuyCodesListAdapter(Activity context) {
		super(context);
	}
	@Override 
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_buy_codes, null);
			viewHolder.imgArrows = (ImageView) view.findViewById(R.id.img_arrows);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.tvJoinNum = (TextView) view.findViewById(R.id.tv_join_num);
			viewHolder.layoutCode = (LinearLayout) view.findViewById(R.id.layout_code);
			viewHolder.gvCode = (MyGridView) view.findViewById(R.id.gv_code);
			viewHolder.layoutItem = (RelativeLayout) view.findViewById(R.id.layout_item);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		BuyCodes c=mList.get(position);
		String time=c.getBuy_time();
		String joinNum=c.getBuy_num();
		// For a count of "12", the text is "共12人次", length 5, so the span from 1 to 3 covers just
		// the number.
		joinNum="共"+joinNum+"人次";
		viewHolder.tvJoinNum.setText(TextViewUtil.setForegroundColorSpan(joinNum,1,
				joinNum.length()-2,mContext.getResources().getString(R.string.main_color)));

		viewHolder.tvTime.setText(time);
		// The position in layoutCode and the holder in layoutItem let the shared onClick find the
		// tapped row's data and views.
		viewHolder.layoutCode.setTag(position);
		viewHolder.layoutItem.setTag(viewHolder);
		viewHolder.layoutItem.setOnClickListener(this);
		if (mapIsShow.get(position) != null) {// 有记录的展开状态则按记录显示
			viewHolder.layoutCode.setVisibility(mapIsShow.get(position) ? View.VISIBLE : View.GONE);
			viewHolder.imgArrows
					.setImageResource(mapIsShow.get(position) ? R.drawable.screening_arrow_pre : R.drawable.screening_arrow);
		} else {
			viewHolder.layoutCode.setVisibility(View.GONE);// 否则不显示
			viewHolder.imgArrows.setImageResource(R.drawable.screening_arrow);
		}
		// Reattaches the adapter built the last time this position was opened, so its codes
		// reappear without being rebuilt.
		if (mapIsShowData.get(position) != null) {
			viewHolder.gvCode.setAdapter(mapIsShowData.get(position));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder = (ViewHolder) v.getTag();
		final int pos = (Integer) holder.layoutCode.getTag();
		// Each opening builds a new code adapter and replaces the cached one, while closing keeps
		// the cached adapter and only hides the grid.
		if (holder.layoutCode.getVisibility() == View.GONE) {// 当前为隐藏状态
			mapIsShow.put(pos, true);
			holder.layoutCode.setVisibility(View.VISIBLE);// 点击显示布局
			holder.imgArrows.setImageResource(R.drawable.screening_arrow_pre);
			PopupWindowAdapter codeAdapter = new PopupWindowAdapter(mContext);
			codeAdapter.flag=2;
            codeAdapter.setLucky_code(Lucky_code);
			holder.gvCode.setAdapter(codeAdapter);
			ArrayList<String> aList = mList.get(pos).getCodes();
			codeAdapter.setList(aList);
			mapIsShowData.put(pos, codeAdapter);
		}else{
			mapIsShow.put(pos, false);
			holder.layoutCode.setVisibility(View.GONE);// 再点击隐藏
			holder.imgArrows.setImageResource(R.drawable.screening_arrow);
		}

	}

	static final class ViewHolder {
		ImageView imgArrows;
		TextView tvTime;
		TextView tvJoinNum;
		LinearLayout layoutCode;
		MyGridView gvCode;
		RelativeLayout layoutItem;
	}
}
