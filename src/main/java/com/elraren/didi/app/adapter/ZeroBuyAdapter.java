/*
 * Binds free-purchase items to list rows, choosing the row layout by the flag given at
 * construction: 1 shows a running countdown and a button that depends on the item's status, and
 * any other value shows the ended state. Button taps and countdown ends report back through an
 * IZeroBuyClick set with adapterClick. Until one is set, they only change the views. Row views are
 * recycled through a ViewHolder in the view tag.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.ZeroBuy;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.countdownview.CountdownView;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ZeroBuyAdapter extends BaseArrayListAdapter<ZeroBuy> implements View.OnClickListener, CountdownView.OnCountdownEndListener {
	/**
	 * Fixed for the adapter's lifetime; it picks the branch in getView and is passed back
	 * unchanged in every click callback.
	 */
	private int flag = -1;// 0:查看已结束; 1:查看正在进行
	IZeroBuyClick api;
	
	public interface IZeroBuyClick {
		// 免费购点击
		void zeroClick(int position, int flag);
		
		// 倒计时结束
		void timeEnd();
	}
	
	public ZeroBuyAdapter(Activity context, int tag) {
		super(context);
		flag = tag;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_zero_buy, null);
			viewHolder.imgGoods = (ImageView) view.findViewById(R.id.img_goods);
			viewHolder.tvJoinNum = (TextView) view.findViewById(R.id.tv_join_num);
			viewHolder.tvLeftTime = (TextView) view.findViewById(R.id.tv_left_time);
			viewHolder.tvLeftTimeHint = (TextView) view.findViewById(R.id.tv_left_time_hint);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
			viewHolder.tvBtn = (TextView) view.findViewById(R.id.tv_btn);
			viewHolder.timeView = (CountdownView) view.findViewById(R.id.tv_countdown);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 免费购信息
		ZeroBuy zeroBuy = mList.get(position);
		// Reset on every bind because a recycled row may still carry the gray background set for a
		// not-started item.
		viewHolder.tvBtn.setEnabled(true);
		viewHolder.tvBtn.setBackgroundResource(R.drawable.selector_main_color_bt_bg_small);
		if (flag == 1) {
			viewHolder.tvLeftTimeHint.setVisibility(View.GONE);
			viewHolder.timeView.setVisibility(View.VISIBLE);
			int goods_status = zeroBuy.getGoods_status();
			String strLeftTime = "";
			String strBtn = "";
			String strLeftTimeHint = "";
			// A status other than 1 or 2 leaves the hint, button and label texts empty.
			if (goods_status == 1) {// 未开始
				viewHolder.tvBtn.setBackgroundResource(R.drawable.gray_color_bt_bg_small);
				strLeftTime = "开始时间：";
				strBtn = zeroBuy.getStart_time();
				strLeftTimeHint = "即将开始...";
			} else if (goods_status == 2) {// 进行中
				strLeftTime = "剩余时间：";
				strBtn = "0元夺宝";
				strLeftTimeHint = "正在计算...";
			}
			viewHolder.tvLeftTimeHint.setText(strLeftTimeHint);
			viewHolder.tvBtn.setText(strBtn);
			viewHolder.tvLeftTime.setText(strLeftTime);
			// The hint view rides on the countdown's tag so onEnd can reveal it without needing
			// the holder.
			viewHolder.timeView.setTag(viewHolder.tvLeftTimeHint);
			// Stopping first drops any countdown still running from the item this recycled row
			// showed before; left_time is in seconds, so 90 becomes 90000 milliseconds.
			viewHolder.timeView.stop();
			viewHolder.timeView.start(zeroBuy.getLeft_time() * 1000L);// 重置倒计时
			viewHolder.timeView.setOnCountdownEndListener(this);// 设置倒计时监听
		} else {
			viewHolder.timeView.stop();//已结束不显示倒计时并且停止已经在进行的倒计时
			viewHolder.tvLeftTimeHint.setVisibility(View.GONE);
			viewHolder.timeView.setVisibility(View.GONE);
			viewHolder.tvLeftTime.setText("已结束");
			viewHolder.tvBtn.setText("查看详情");
		}
		
		// The position is stored on the button so the shared onClick knows which row was tapped.
		viewHolder.tvBtn.setTag(Integer.valueOf(position));
		viewHolder.tvBtn.setOnClickListener(this);
		ImageLoader loader = ImageLoader.getInstance();
		String imgUrl = HomeConfig.HOME_IMG_WEBSITE_OF_ZERO_BUY + zeroBuy.getGoods_picture();
		// The URL is kept in the image view's tag so rebinding the same item skips a reload.
		if(!imgUrl.equals(viewHolder.imgGoods.getTag())) {
			viewHolder.imgGoods.setTag(imgUrl);
			loader.displayImage(imgUrl, viewHolder.imgGoods, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
		}
		viewHolder.tvPrice.setText("原价:¥" + zeroBuy.getPrice());
		String strJoin = zeroBuy.getSales_num() + "人已参加";
		// Colors everything before the four-character suffix, so in "12人已参加" only "12" is
		// highlighted.
		SpannableString span = TextViewUtil.setForegroundColorSpan(strJoin, 0, strJoin.length() - 4, "#15a2eb");
		viewHolder.tvJoinNum.setText(span);
		viewHolder.tvName.setText(zeroBuy.getGoods_name());
		
		return view;
	}
	
	static final class ViewHolder {
		ImageView imgGoods;
		TextView tvJoinNum, tvLeftTime, tvName, tvPrice, tvBtn,tvLeftTimeHint;
		CountdownView timeView;
	}
	
	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		if (api != null) {
			api.zeroClick(pos, flag);
		}
	}
	
	@Override
	public void onEnd(CountdownView cv) {
		((TextView) cv.getTag()).setVisibility(View.VISIBLE);
		cv.setVisibility(View.GONE);
		if(api!=null){
			api.timeEnd();
		}
	}
	
	public void adapterClick(IZeroBuyClick api){
		this.api=api;
	}
}
