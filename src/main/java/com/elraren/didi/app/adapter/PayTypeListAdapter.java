/*
 * Lists payment methods with a logo, a name and a check mark, and keeps one marked as chosen when
 * the user taps. Each row's check image and row layout carry their position as a tag and share
 * this adapter as their click listener. onClick reports the position through the IReturnPosition
 * callback set by payTypeReturnPos, then rewrites the check flags and refreshes the list.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.PayType;

/**
 * 支付方式
 *
 */
public class PayTypeListAdapter extends BaseArrayListAdapter<PayType>
		implements View.OnClickListener {

	public PayTypeListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_pay_type, null);
			viewHolder.imgLogo = (ImageView) view
					.findViewById(R.id.img_pay_type);
			viewHolder.imgCheck = (ImageView) view.findViewById(R.id.img_check);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_pay_name);
			viewHolder.tvRl = (RelativeLayout) view
					.findViewById(R.id.item_pay_rl);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		PayType type = mList.get(position);
		viewHolder.tvName.setText(type.getSdk_name());
		boolean isCheck = type.isCheck();
		if (isCheck) {
			viewHolder.imgCheck
					.setImageResource(R.drawable.ic_select_click);
		} else {
			viewHolder.imgCheck
					.setImageResource(R.drawable.ic_select_normal);
		}
		// Stays 0 when sdk_type matches none of the four known names, so such a row is given 0 as
		// its image resource.
		int resId = 0;
		String payType = type.getSdk_type();
		if ("zhifukachat".equals(payType)) {
			resId = R.drawable.logo_weixin;		
		} else if ("union".equals(payType)) {
			resId = R.drawable.logo_bank;			
		} else if ("iapp".equals(payType)) {
			resId = R.drawable.logo_aipay;
		} else if ("alipay".equals(payType)) {
			resId = R.drawable.logo_alipay;
		} 
		viewHolder.imgLogo.setImageResource(resId);
		// Tags and listeners are set again on every bind because a recycled view may have belonged
		// to another position.
		viewHolder.imgCheck.setTag(position);
		viewHolder.imgCheck.setOnClickListener(this);
		viewHolder.tvRl.setTag(position);
		viewHolder.tvRl.setOnClickListener(this);
		return view;
	}

	static final class ViewHolder {
		ImageView imgLogo, imgCheck;
		TextView tvName;
		RelativeLayout tvRl;
	}

	@Override
	public void onClick(View v) {
		// The callback runs before the flags change, so at that moment the list still marks the
		// previous choice.
		int pos = (Integer) v.getTag();
		if (api != null) {
			api.returnPosition(pos);
		}
		if (mList != null) {
			// Clearing every flag before setting one keeps a single selection, and
			// notifyDataSetChanged then redraws the check images.
			for (int i = 0; i < mList.size(); i++) {
				mList.get(i).setCheck(false);
			}
		}
		mList.get(pos).setCheck(true);
		notifyDataSetChanged();

	}

	public interface IReturnPosition {
		public void returnPosition(int pos);
	}

	/**
	 * Null until payTypeReturnPos is called; taps still update the selection without it.
	 */
	IReturnPosition api;

	public void payTypeReturnPos(IReturnPosition api) {
		this.api = api;

	}

}
