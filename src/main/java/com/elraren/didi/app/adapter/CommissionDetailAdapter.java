/*
 * Binds commission records into rows showing avatar, nickname, money, commission and time. The
 * views of each inflated row are found once and kept in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups.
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
import com.elraren.didi.app.bean.Commission;
import com.elraren.didi.app.config.HomeConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 赚取的佣金列表
 * 
 */
public class CommissionDetailAdapter extends BaseArrayListAdapter<Commission>{

	public CommissionDetailAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Commission c = mList.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_commission_detail, null);
			viewHolder.imgHead = (ImageView) view.findViewById(R.id.img_head);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tvMoney = (TextView) view.findViewById(R.id.tv_money);
			viewHolder.tvCommission = ((TextView) view.findViewById(R.id.tv_commission));
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		ImageLoader loader = ImageLoader.getInstance();
		String imgUrl = HomeConfig.HOME_USER_IMG_WEBSITE+c.getUser_avatar();
		// The avatar URL is cached on the image view's tag, so rebinding the same URL skips
		// another displayImage call, while a recycled row showing another user loads the new
		// image.
		if(!imgUrl.equals(viewHolder.imgHead.getTag())){
			viewHolder.imgHead.setTag(imgUrl);
			loader.displayImage(imgUrl,viewHolder.imgHead, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
		}
		// Each space becomes a line break, so parts of the time string separated by a space are
		// shown on separate lines.
		String time = c.getCreated_time().replace(" ", "\n");
		viewHolder.tvName.setText(c.getUser_nickname());
		viewHolder.tvTime.setText(time);
		viewHolder.tvMoney.setText(c.getMoney());
		viewHolder.tvCommission.setText(c.getCommission());
		return view;
	}

	 /**
	  * Holds the views found when a row is inflated so that getView can rebind a recycled row
	  * without searching it again.
	  */
	 static final class ViewHolder {
		ImageView imgHead;
		TextView tvName;
		TextView tvTime;
		TextView tvMoney;
		TextView tvCommission;
	}
}
