/*
 * Binds each GetGoods entry to a recycled item_act_prize row, showing its name, picture, award
 * time and a status line. getView reuses the row's ViewHolder through the view tag and loads the
 * picture through the shared ImageLoader. It colors the status value one way for status 8 and
 * another way for every other status.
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
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActPrizeAdapter extends BaseArrayListAdapter<GetGoods> {

	public ActPrizeAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// The item is read before the row is bound, so position must be within the list that
		// BaseArrayListAdapter holds in mList.
		GetGoods goods = mList.get(position);
		
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_act_prize, null);
			viewHolder.img = (ImageView) view.findViewById(R.id.img_goods);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_goods_name);
			viewHolder.tvPublishTime = (TextView) view.findViewById(R.id.tv_publish_time);
			viewHolder.tvStatus1 = (TextView) view.findViewById(R.id.tv_g_status);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.tvName.setText(goods.getGoods_name());
		ImageLoader mImageLoader = ImageLoader.getInstance();
		String url = HomeConfig.HOME_IMG_WEBSITE_OF_ZERO_BUY + goods.getGoods_picture();
		// The URL stored in the image's tag lets a recycled row that already shows this picture
		// skip a new load. A row recycled from another item has a different tag, so it is
		// reloaded.
		if (!url.equals(viewHolder.img.getTag())) {
			viewHolder.img.setTag(url);
			mImageLoader.displayImage(url, viewHolder.img,
					BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
		}
		String raff_time=goods.getRaff_time();
		viewHolder.tvPublishTime.setText("获奖时间："+raff_time);
		int status=goods.getStatus();
		// The label "商品状态：" is five characters long, so the span from 5 to the end colors only the
		// status name.
		String text="商品状态："+goods.getStatus_name();
		
		if(status==8){
			viewHolder.tvStatus1.setText(TextViewUtil.setForegroundColorSpan(text, 5, text.length(), "#33bb00"));
		}else{
			viewHolder.tvStatus1.setText(TextViewUtil.setForegroundColorSpan(text, 5, text.length(), "#ef2828"));
		}
		return view;
	}
	
	
	static final class ViewHolder {
		ImageView img;
		ImageView imgShare;
		TextView tvName;
		TextView tvPublishTime;
		TextView tvStatus1;
	}

}
