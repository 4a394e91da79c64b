/*
 * Binds each PublishGoods to a row with a purchase-limit badge, a buy-unit marker, the period and
 * goods name, the total required count, the winner's name, their purchase count, the lucky code,
 * the draw time and a picture. Rows are recycled through a ViewHolder stored in the row tag. Each
 * optional view has its visibility set on every bind, so a recycled row keeps no stale state. The
 * image view's tag holds the last requested URL, which avoids restarting the load of a picture
 * already requested for that view.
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
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.PublishGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewestGoodsListAdapter extends BaseArrayListAdapter<PublishGoods> {



	public NewestGoodsListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_newest_list_publish, null);
			viewHolder.tvLimitNum = (TextView)convertView.findViewById(R.id.tv_limit_num);
			viewHolder.tvTenYuan = (TextView)convertView.findViewById(R.id.tv_ten_yuan_newest);
			viewHolder.layoutPublish = (RelativeLayout)convertView.findViewById(R.id.layout_publish);
			viewHolder.img = (ImageView)convertView.findViewById(R.id.img_newest_goods);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_newest_title);
			viewHolder.tvJoinPerson = (TextView)convertView.findViewById(R.id.tv_newest_join_person);
			viewHolder.tvPublishTime = (TextView)convertView.findViewById(R.id.tv_newest_publish_time);
			viewHolder.tvGetName = (TextView)convertView.findViewById(R.id.tv_get_name);
			viewHolder.tvUserJoinNum = (TextView)convertView.findViewById(R.id.tv_join_num);
			viewHolder.tvLuckyNum = (TextView)convertView.findViewById(R.id.tv_lucky_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PublishGoods bean = mList.get(position);

		int limitNum = bean.getLimit_num();
		// A limit of 0 hides the badge; any other value shows it with the number inside the label.
		if(limitNum != 0){			
			viewHolder.tvLimitNum.setText("限购\n" + limitNum + "人次");
			viewHolder.tvLimitNum.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvLimitNum.setVisibility(View.GONE);
		}

		// Only a buy unit of exactly 10 shows the marker; every other value hides it.
		if(bean.getBuy_unit() == 10){
			viewHolder.tvTenYuan.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvTenYuan.setVisibility(View.GONE);
		}

		//期数
		viewHolder.tvName.setText("(第"+bean.getPeriod_number()+"期)"+bean.getGoods_name());

		//总需人次
		String joinPerson = bean.getPrice();
		// Everything from the last dot on is cut off, so "299.00" becomes "299" and "1.2.3"
		// becomes "1.2"; a price with no dot is kept whole.
		int lastIndex = joinPerson.lastIndexOf("."); 
		if(lastIndex != -1){
			joinPerson = joinPerson.substring(0, lastIndex);
		}
		joinPerson = "总需人次："+ joinPerson;
		viewHolder.tvJoinPerson.setText(joinPerson);
		
		// These four views are always made visible here, because a recycled row must not keep a
		// hidden state from elsewhere.
		viewHolder.tvPublishTime.setVisibility(View.VISIBLE);
		viewHolder.tvGetName.setVisibility(View.VISIBLE);
		viewHolder.tvUserJoinNum.setVisibility(View.VISIBLE);
		viewHolder.tvLuckyNum.setVisibility(View.VISIBLE);

		//获奖用户
		String getUserName = "获奖用户："+ bean.getUser_name().trim();
		// The span starts at index 5, the length of the five-character label prefix, so only the
		// user name takes the colour; an empty name gives an empty range.
		viewHolder.tvGetName.setText(TextViewUtil.setForegroundColorSpan(getUserName, 5,
				getUserName.length(), mContext.getResources()
				.getString(R.string.blue_color)));
		//本期参与
		String userJoinNum = "本期参与："+ bean.getUser_buy_num();
		viewHolder.tvUserJoinNum.setText(userJoinNum);
		//幸运号码
		String luckyNum = "幸运号码：" + bean.getLucky_code();
		// The same offset of 5 skips the five-character label, so only the lucky code is coloured.
		viewHolder.tvLuckyNum.setText(TextViewUtil.setForegroundColorSpan(luckyNum, 5,
				luckyNum.length(), mContext.getResources()
				.getString(R.string.main_color)));
		//揭晓时间
		String publishTime = "揭晓时间："+ bean.getRaff_time();
		viewHolder.tvPublishTime.setText(publishTime);
		//加载图片
		ImageLoader imageLoader = ImageLoader.getInstance();
		String imgUrl = HomeConfig.HOME_IMG_WEBSITE + bean.getGoods_picture();
		// When the recycled view already requested this URL, the load is skipped; otherwise the
		// tag is updated first and displayImage replaces the old picture with a placeholder and
		// then the new one.
		if (!imgUrl.equals(viewHolder.img.getTag())) {
			viewHolder.img.setTag(imgUrl);
			imageLoader.displayImage(imgUrl, viewHolder.img, BaseApplication
					.getInstance().getListOptions(R.drawable.ic_default_item));
		}


		return convertView;
	}

	static final class ViewHolder {

		TextView tvLimitNum;
		TextView tvTenYuan;
		RelativeLayout layoutPublish;
		ImageView img;
		TextView tvName;
		TextView tvJoinPerson;
		TextView tvPublishTime;
		TextView tvGetName;
		TextView tvUserJoinNum;
		TextView tvLuckyNum;
	}

}
