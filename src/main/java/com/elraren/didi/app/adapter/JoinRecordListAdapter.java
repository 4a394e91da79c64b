/*
 * Shows JoinPersonRecord rows with buyer avatar, name, buy count, time and IP address, and passes
 * taps on a row's name or avatar to a registered IClick together with the row position. The public
 * isJoinRecordHave flag gates all content: while it is false, every row hides layoutAll. The
 * caller therefore sets the flag before the list is drawn. Rows reuse views through a tagged
 * ViewHolder, and the name and avatar views carry the position as their tag for onClick to read
 * back.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.JoinPersonRecord;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class JoinRecordListAdapter extends BaseArrayListAdapter<JoinPersonRecord> implements View.OnClickListener {
   public boolean isJoinRecordHave=false;
	public JoinRecordListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_join_record, null);
			viewHolder.imgItemHead = (ImageView) view.findViewById(R.id.item_head);
			viewHolder.tvItemName = (TextView) view.findViewById(R.id.item_name);
			viewHolder.tvItemJoinNum = (TextView) view.findViewById(R.id.item_join_num);
			viewHolder.tvItemTime = (TextView) view.findViewById(R.id.item_time);
			viewHolder.tvItemIpAds = (TextView) view.findViewById(R.id.item_ip_ads);
			viewHolder.lineVer=view.findViewById(R.id.line_ver);

			viewHolder.rlTiem=(RelativeLayout)view.findViewById(R.id.layout_head_time);
			viewHolder.tvTime=(TextView)view.findViewById(R.id.item_head_time);
			
			viewHolder.layoutAll=(LinearLayout)view.findViewById(R.id.layout_all);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		JoinPersonRecord person = mList.get(position);
		if(isJoinRecordHave){
			viewHolder.layoutAll.setVisibility(View.VISIBLE);
			
			String avatar = person.getUser_avatar();
			String name = person.getUser_name();
			String ip=person.getBuy_ip_addr();
			String buyNum=person.getBuy_num();
			String buyTime=person.getBuy_time();
			name=name.trim();
			
			ImageLoader loader = ImageLoader.getInstance();
			String imgs = HomeConfig.HOME_USER_IMG_WEBSITE + avatar;
			if (!imgs.equals(viewHolder.imgItemHead.getTag())) {
				viewHolder.imgItemHead.setTag(imgs);
				loader.displayImage(imgs, viewHolder.imgItemHead, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
			}

			viewHolder.tvItemName.setText(name);
			// The span runs from index 3 to length-2, matching the three-character prefix and
			// two-character suffix, so only buyNum is coloured #ef2828; for buyNum "12" the text
			// is 7 long and the span bounds are 3 and 5.
			String joinNum="\u53C2\u4E0E\u4E86"+buyNum+"\u4EBA\u6B21";
			SpannableString span = TextViewUtil.setForegroundColorSpan(joinNum, 3, joinNum.length()-2, "#ef2828");
			viewHolder.tvItemJoinNum.setText(span);
			// The full buy time is set here before buyTime is cut down below for the header.
			viewHolder.tvItemTime.setText(buyTime);
			viewHolder.tvItemIpAds.setText(ip);
			
			// The last row hides its vertical line, and every other row sets it visible again,
			// because a reused view may come from a last row.
			if(position==mList.size()-1){
				viewHolder.lineVer.setVisibility(View.GONE);
			}else{
				viewHolder.lineVer.setVisibility(View.VISIBLE);
			}
			// Only the first row shows the header, which holds the part of buyTime before its
			// first space; a time with no space is shown whole.
			if(position==0){
				viewHolder.rlTiem.setVisibility(View.VISIBLE);
				if(buyTime!=null){
					int index = buyTime.indexOf(" ");
					if(index!=-1){
						buyTime = buyTime.substring(0, index);
					}
					viewHolder.tvTime.setText(buyTime);
					}
			}else{
				viewHolder.rlTiem.setVisibility(View.GONE);
			}
			viewHolder.tvItemName.setTag(position);
			viewHolder.tvItemName.setOnClickListener(this);
			viewHolder.imgItemHead.setTag(position);
			viewHolder.imgItemHead.setOnClickListener(this);
		}else{
			viewHolder.layoutAll.setVisibility(View.GONE);
		}
		

		return view;
	}
	
	static final class ViewHolder {
		ImageView imgItemHead;
		TextView   tvItemName,tvItemJoinNum,tvItemTime,tvItemIpAds,tvTime;
		View lineVer;
		RelativeLayout rlTiem;
		LinearLayout layoutAll;
	}

	@Override
	public void onClick(View v) {
		// The cast expects the Integer position set in getView, which is only set on rows bound
		// while isJoinRecordHave is true.
		int pos = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.item_name:
		case R.id.item_head:
			if (api != null) {
				api.enterHeart(pos);
			}
			break;
	
		}
	}
	IClick api;

	/**
	 * Registers the single listener that gets the tapped position; while none is set, taps are
	 * ignored.
	 */
	public void adapterClick(IClick ics) {
		this.api = ics;
	}

	public interface IClick {
		void enterHeart(int pos);
	}
}
