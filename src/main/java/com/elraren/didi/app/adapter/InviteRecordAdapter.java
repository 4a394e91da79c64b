/*
 * Binds each InviteRecord in the list to a row showing the invitee's avatar, nickname, invite time
 * and a spent or unspent label. New rows inflate item_invite_record once and keep their child
 * views in a ViewHolder stored as the row tag, so reused rows skip findViewById.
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

public class InviteRecordAdapter extends BaseArrayListAdapter<InviteRecord> {
	public InviteRecordAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InviteRecord inviteRecord = mList.get(position);
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_invite_record, null);
			viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader imageLoaders = ImageLoader.getInstance();
		// The avatar path is appended to the HomeConfig base address, and the full URL is kept as
		// the ImageView tag, so a reused row already showing that URL is not loaded again.
		String imgs = HomeConfig.HOME_USER_IMG_WEBSITE + inviteRecord.getUser_avatar();
		if (!imgs.equals(viewHolder.imgHead.getTag())) {
			viewHolder.imgHead.setTag(imgs);
			imageLoaders.displayImage(imgs, viewHolder.imgHead, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
		}
		
		int status =inviteRecord.getStatus();
		// Each space in the time becomes a line break, so a value like "A B" is drawn on two
		// lines.
		String time= inviteRecord.getInvite_time().replace(" ", "\n");
		String userName=inviteRecord.getUser_nickname();
		viewHolder.tvTime.setText(time);
		// Only status 0 reads 未消费; any other value, not just 1, reads 已消费.
		viewHolder.tvStatus.setText(status  == 0 ? "未消费" : "已消费");
		viewHolder.tvName.setText(userName);
		return convertView;
	}

	final static class ViewHolder {
		ImageView imgHead;
		TextView   tvName,tvTime,tvStatus;
	}
}
