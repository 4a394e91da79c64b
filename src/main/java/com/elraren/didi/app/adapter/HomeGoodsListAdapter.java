/*
 * Fills home-page goods cells from item_homegoods: name, picture, a sales progress bar with a
 * percent label, an optional purchase-limit badge, and a marker for a buy unit of 10. A goods
 * entry with an empty name is drawn as a blank cell. Clicking the cart icon with a network
 * connection hands the product image's drawable, its window position and the goods item to the
 * IGoodsAdapterClick set through adapterClick. Without a connection, a network-error toast is
 * shown instead.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.hor_progressbar.RoundCornerProgressBar;
import com.elraren.didi.app.utils.Arithmetic;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeGoodsListAdapter extends BaseArrayListAdapter<AllGoods> implements View.OnClickListener {

	public HomeGoodsListAdapter(Activity context) {
		super(context);
	}

	int clickFlag = 0;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_homegoods, null);
			viewHolder.img = (ImageView)convertView.findViewById(R.id.img_home_goods);
			viewHolder.imgCart = (ImageView)convertView.findViewById(R.id.img_item_home_cart);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_home_goodsname);
			viewHolder.tvProgress = (TextView)convertView.findViewById(R.id.tv_item_home_progress);
			viewHolder.tvLimitNum = (TextView)convertView.findViewById(R.id.tv_limit_num);
			viewHolder.tvTenYuan = (TextView)convertView.findViewById(R.id.tv_ten_yuan);
			viewHolder.bar = (RoundCornerProgressBar)convertView.findViewById(R.id.progressBar_hor_item_home);
			viewHolder.rl = (FrameLayout)convertView.findViewById(R.id.frameLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		AllGoods goods = (AllGoods)mList.get(position);
		if (!TextUtils.isEmpty(goods.getName())) {
			String gName = goods.getName();
			viewHolder.tvName.setText(gName);
			ImageLoader loader = ImageLoader.getInstance();
			String imgUrl = HomeConfig.HOME_IMG_WEBSITE + goods.getPicture();
			if (!imgUrl.equals(viewHolder.img.getTag())) {
				viewHolder.img.setTag(imgUrl);
				loader.displayImage(imgUrl, viewHolder.img, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_info));
			}
			
			int allNum, sNum;
			String price = goods.getPrice();
			// Only the integer part of price is kept so that Integer.valueOf can parse it. For
			// example, "199.00" becomes "199", which becomes the bar's max.
			if (!TextUtils.isEmpty(price) && price.contains(".")) {
				price = price.substring(0, price.indexOf("."));
			}
			String salesNum = goods.getSales_num();
			
			if (!TextUtils.isEmpty(price)) {
				allNum = Integer.valueOf(price);
				viewHolder.bar.setMax(allNum);
			} else {
				// allNum falls back to 1 so the percent step below never divides by zero; the
				// bar's max is left as it was.
				allNum = 1;
			}
			if (!TextUtils.isEmpty(salesNum)) {
				sNum = Integer.valueOf(salesNum);
				viewHolder.bar.setProgress(sNum);
			} else {
				sNum = 0;
				viewHolder.bar.setProgress(sNum);
			}
			
			// sNum and allNum go through Arithmetic.div with a scale of 4, then Arithmetic.mul by
			// 100. The int cast drops any fraction before " %" is appended.
			double dProgress = Arithmetic.div(sNum*1.0, allNum*1.0, 4);
			int pro = (int) Arithmetic.mul(dProgress, 100);
			viewHolder.tvProgress.setText(pro +" %");
			viewHolder.tvName.setTag(position);
			// The cart icon carries the whole holder and tvName carries the position, so onClick
			// can reach both the row's image and its goods item from the clicked view.
			viewHolder.imgCart.setTag(viewHolder);
			viewHolder.imgCart.setOnClickListener(this);
			
			int limitNum = goods.getLimit_num();
			// A limit of 0 means no badge. Any other value is shown on two lines, e.g. 5 puts "限购"
			// above "5人次".
			if (limitNum != 0) {
				viewHolder.tvLimitNum.setText("限购\n"+limitNum+"人次");
				viewHolder.tvLimitNum.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvLimitNum.setVisibility(View.GONE);
			}
			
			int buy_unit = goods.getBuy_unit();
			if (buy_unit == 10) {
				viewHolder.tvTenYuan.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvTenYuan.setVisibility(View.GONE);
			}
			
			convertView.setBackgroundResource(R.drawable.selector_white_item_bg);
			viewHolder.rl.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the content but keeps the cell's space in the layout. The plain
			// white background replaces the pressable selector used for filled cells.
			viewHolder.rl.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.color.white);
		}
		
		return convertView;
	}
	
	public final static class ViewHolder {
		ImageView img;
		ImageView imgCart;
		TextView tvName;
		TextView tvProgress;
		RoundCornerProgressBar bar;
		TextView tvLimitNum;
		TextView tvTenYuan;
		FrameLayout rl;
	}

	IGoodsAdapterClick api;
	public void adapterClick(IGoodsAdapterClick i) {
		this.api = i;
	}
	
	public interface IGoodsAdapterClick {
		public void addCart(final Drawable drawable, int[] startLocation, AllGoods goods);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_item_home_cart:
			if (BaseApplication.getInstance().isNetworkAvailable()) {
				ViewHolder viewHolder = (ViewHolder)v.getTag();
				int pos = (Integer)viewHolder.tvName.getTag();
				if (api != null) {
					int[] start_location = new int[2];
					// The image's window coordinates go into start_location, x first and then y,
					// before the callback receives them.
					viewHolder.img.getLocationInWindow(start_location);
					Drawable drawable = viewHolder.img.getDrawable();
					api.addCart(drawable, start_location, mList.get(pos));
				}
			} else {
				Toast.makeText(mContext, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
			}
			break;
		}	
	}
}
