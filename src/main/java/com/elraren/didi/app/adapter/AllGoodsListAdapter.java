/*
 * Lists goods as item_allgoods rows with a picture, name, a sold-versus-total progress bar and an
 * add-to-cart button, or a gray layout when the period number is 0. getView fills a tag-cached
 * ViewHolder, and the adapter itself is the cart button's click listener. On a tap, it finds the
 * item through the holder stored in the button's tag and the position stored in the name view's
 * tag. Given network access, it hands the shown drawable, its window position and the item to the
 * IGoodsAdapterClick set through adapterClick.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.hor_progressbar.RoundCornerProgressBar;
import com.elraren.didi.app.utils.ImageFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AllGoodsListAdapter extends BaseArrayListAdapter<AllGoods> implements
		View.OnClickListener {

	public interface IGoodsAdapterClick {
		/**
		 * 添加购物车
		 * 
		 * @param drawable
		 * @param gl
		 * @param allGoods
		 */
		public void addCart(Drawable drawable, int[] gl, AllGoods allGoods);
	}

	/**
	 * Receives cart taps; it is null until adapterClick is called, and taps are ignored while it
	 * is null.
	 */
	IGoodsAdapterClick api;

	public AllGoodsListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final AllGoods goods = mList.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// 加载一个对象
			view = LayoutInflater.from(mContext).inflate(R.layout.item_allgoods, null);
			viewHolder.img = (ImageView) view.findViewById(R.id.img_goods);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_goods_name);
			viewHolder.imgCart = (ImageView) view.findViewById(R.id.img_goods_cart);
			viewHolder.bar = (RoundCornerProgressBar) view.findViewById(R.id.progressBar_hor_goodslist);
			viewHolder.tvNoneNum = (TextView) view.findViewById(R.id.tv_goodslist_all_none);
			viewHolder.tvAll = (TextView) view.findViewById(R.id.tv_goodslist_all);
			viewHolder.tvResidue = (TextView) view.findViewById(R.id.tv_goodslist_residue);
            viewHolder.tvLimitNum = (TextView) view.findViewById(R.id.tv_limit_num);
            viewHolder.tvTenYuan = (TextView) view.findViewById(R.id.tv_ten_yuan);
			viewHolder.layoutHave = (RelativeLayout) view.findViewById(R.id.layout_goods_have);
			viewHolder.layoutNone = (LinearLayout) view.findViewById(R.id.layout_goods_none);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final String prices = goods.getPrice();// 全部价格
		viewHolder.tvName.setText(goods.getName());// 商品名称

		ImageLoader mImageLoader = ImageLoader.getInstance();
		String url = HomeConfig.HOME_IMG_WEBSITE + goods.getPicture();// 图片地址
		if (!url.equals(viewHolder.img.getTag())) {
			viewHolder.img.setTag(url);
			
			mImageLoader.displayImage(url, viewHolder.img,
					BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item), new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String url, View arg1) {
							
						}
						
						@Override
						public void onLoadingFailed(String url, View arg1, FailReason arg2) {
							
						}
						
						// When the picture finishes loading for goods with period number 0, it is
						// replaced with a black-and-white copy from ImageFactory. goods is the
						// item captured when this row was bound.
						@Override
						public void onLoadingComplete(String url, View arg1, Bitmap loadedImage) {
							// 即将发布的商品显示黑白图片
							if(goods.getPeriod_number()==0 && arg1 instanceof ImageView){
								ImageView img = (ImageView) arg1;
								img.setImageBitmap(ImageFactory.convertToBlackWhite(loadedImage));
							}
							
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
						}
					});
		}
		
		//判断状态
		int status = goods.getPeriod_number();
		// Period number 0 hides the progress layout and the cart button, shows only the total
		// needed, and grays the name.
		if(status==0){
			viewHolder.layoutHave.setVisibility(View.GONE);//即将发布
			viewHolder.layoutNone.setVisibility(View.VISIBLE);//即将发布
			viewHolder.imgCart.setVisibility(View.GONE);
			viewHolder.tvNoneNum.setText("总需"+prices+"人次");
			viewHolder.tvName.setTextColor(Color.parseColor("#888888"));
			
		}else{
			// Every view hidden or recolored by the other branch is restored here, because a
			// recycled row may come from a period-0 item.
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.new_text_main_color));
			//去掉小数部分，以便转换为整数
			String prices2 = prices;
			// Only the part before the first dot is kept so the value parses as an integer:
			// "299.00" becomes "299", while "299" stays unchanged.
			if (!TextUtils.isEmpty(prices) && prices.contains(".")) {
				prices2 = prices.substring(0, prices.indexOf("."));
			}
			
			String all = prices2;// 全部价格
			String residue = String.valueOf(goods.getLeft_num());// 剩余人次
			String sellAll = goods.getSales_num();// 售出量
			viewHolder.tvAll.setText("总需"+all+"人次");
			viewHolder.tvResidue.setText(residue);
			
			// The bar's maximum is the total count and its progress is the sold count; a
			// non-numeric value throws NumberFormatException. Empty values reset the bar to the
			// default max of 100 or to zero progress.
			if (!TextUtils.isEmpty(prices2)) {
				viewHolder.bar.setMax(Integer.valueOf(prices2));
			} else {
				viewHolder.bar.setMax(100);
			}
			
			if (!TextUtils.isEmpty(sellAll)) {
				viewHolder.bar.setProgress(Integer.valueOf(sellAll));
			} else {
				viewHolder.bar.setProgress(0);
			}
            int limit = goods.getLimit_num();
            // A limit of 0 hides the limit label; a limit of 5 shows it on two lines with the
            // count.
            if(limit != 0) {
                viewHolder.tvLimitNum.setText("限购\n" + limit + "人次");
                viewHolder.tvLimitNum.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvLimitNum.setVisibility(View.GONE);
            }

            // The tvTenYuan label shows only when the buy unit is exactly 10.
            if(goods.getBuy_unit() == 10) {
                viewHolder.tvTenYuan.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvTenYuan.setVisibility(View.GONE);
            }
			
			// The position in the name view and the holder in the cart button let onClick, which
			// all rows share, find the tapped item. Both are set again on every bind because rows
			// are recycled.
			viewHolder.tvName.setTag(position);
			viewHolder.imgCart.setTag(viewHolder);
			viewHolder.imgCart.setOnClickListener(this);
			viewHolder.imgCart.setVisibility(View.VISIBLE);
			viewHolder.layoutHave.setVisibility(View.VISIBLE);//正在进行中
			viewHolder.layoutNone.setVisibility(View.GONE);//即将发布
		}
		
		
		return view;
	}

	public void adapterClick(IGoodsAdapterClick i) {
		api = i;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_goods_cart:
			// 添加运动轨迹
			if (BaseApplication.getInstance().isNetworkAvailable()) {
				ViewHolder holder = (ViewHolder) v.getTag();
				int pos = (Integer) holder.tvName.getTag();
				if (api != null) {
					// startLocation receives the image's x and y in window coordinates. This is
					// the start point passed to addCart, together with the image's current
					// drawable.
					final int[] startLocation = new int[2];
					holder.img.getLocationInWindow(startLocation);
					Drawable drawable = holder.img.getDrawable();
					api.addCart(drawable, startLocation, mList.get(pos));

				}
			} else {
				Toast.makeText(mContext, R.string.pull_to_refresh_network_error, 0).show();
			}
			break;
		}

	}

	static final class ViewHolder {
		ImageView img;
		TextView tvName;
		RoundCornerProgressBar bar;
		TextView tvNoneNum;
		TextView tvAll;
		TextView tvResidue;
        TextView tvLimitNum;
        TextView tvTenYuan;
		ImageView imgCart;
		RelativeLayout layoutHave;
		LinearLayout layoutNone;

	}

}
