/*
 * Binds invite records to rows showing the invitee's avatar, nickname, invite time and code,
 * reusing row views through a ViewHolder kept in the view tag.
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
import com.elraren.didi.app.bean.InviteRecord;
import com.elraren.didi.app.config.HomeConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 夺宝的邀请记录适配器
 */
public class ZeroBuyInviteRecordAdapter extends BaseArrayListAdapter<InviteRecord> {
	public ZeroBuyInviteRecordAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// 邀请记录信息
		InviteRecord record = mList.get(position);
		
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_invite_record, null);
			viewHolder.imgHead= (ImageView) view.findViewById(R.id.img_head);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 设置头像
		ImageLoader loader = ImageLoader.getInstance();
		String imgUrl = HomeConfig.HOME_USER_IMG_WEBSITE + record.getUser_avatar();
		// The avatar URL is cached in the image view's tag so a row rebound to the same user does
		// not reload the picture; a new URL replaces the tag before loading starts.
		if(!imgUrl.equals(viewHolder.imgHead.getTag())) {
			viewHolder.imgHead.setTag(imgUrl);
			loader.displayImage(imgUrl, viewHolder.imgHead, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
		}
		String code = record.getCode();
		String time = record.getInvite_time();
		String name = record.getUser_nickname();
		// Any space in the invite time becomes a line break, putting a date and time value on two
		// lines.
		time = time.replace(" ", "\n");
		viewHolder.tvTime.setText(time);
		viewHolder.tvName.setText(name);
		// The status column shows the record's code field, not a status value.
		viewHolder.tvStatus.setText(code);

		return view;
	}
	
	static final class ViewHolder {
		ImageView imgHead;
		TextView tvTime, tvName, tvStatus;
	}
}
