/*
 * Binds each ShaiDanForGoods item to a row of item_shaidan_for_goods and forwards taps on the
 * row's support count, comment count, share control and avatar area to an IClick listener,
 * identified by row position. getView reuses inflated rows through a ViewHolder kept in the view's
 * tag. It loads the avatar and up to three pictures through the shared ImageLoader, and skips a
 * load when an image view's tag already holds the same URL. The goods label joins each item's
 * period number with the goodsName given to setGoodsName, so that setter should run before rows
 * are bound. No callback runs until adapterClick supplies a listener.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.ShaiDanForGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShaiDanForGoodsAdapter extends BaseArrayListAdapter<ShaiDanForGoods> implements View.OnClickListener {
	
	/**
	 * Loaded once in the constructor and shared by every row; onClick plays it on the tapped row's
	 * tvSupportOne.
	 */
	private Animation animation;
	/**
	 * Appended to every row's goods label; while it is unset, Java string concatenation puts the
	 * text "null" there.
	 */
	String goodsName;
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public ShaiDanForGoodsAdapter(Activity context) {
		super(context);
		animation = AnimationUtils.loadAnimation(context, R.anim.support_one);
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it show up once the
	 * adapter is notified.
	 */
	public ArrayList<ShaiDanForGoods> getShaiDans(){
		return (ArrayList<ShaiDanForGoods>) mList;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder viewHolder;
		
		ShaiDanForGoods shai = mList.get(position);
		
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_shaidan_for_goods, null);
			
			viewHolder.rlImgUser = (RelativeLayout) view.findViewById(R.id.rl_img_user);
			
			viewHolder.imgUser = (ImageView) view.findViewById(R.id.img_user);
			viewHolder.img1 = (ImageView) view.findViewById(R.id.img_1);
			viewHolder.img2 = (ImageView) view.findViewById(R.id.img_2);
			viewHolder.img3 = (ImageView) view.findViewById(R.id.img_3);
			
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
			viewHolder.tvConcent = (TextView) view.findViewById(R.id.tv_content);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
			
			viewHolder.tvSupportNum = (TextView) view.findViewById(R.id.tv_support_num);
			// Keeps the layout's original left drawable so the not-yet-supported state can put it
			// back on a recycled row that last showed the pressed icon.
			viewHolder.supportIcon = viewHolder.tvSupportNum.getCompoundDrawables()[0];
			viewHolder.tvSupportOne = (TextView) view.findViewById(R.id.tv_support_one);
			viewHolder.tvCommentNum = (TextView) view.findViewById(R.id.tv_comment_num);
			viewHolder.tvShare = (TextView) view.findViewById(R.id.tv_share);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		//加载用户头像
		ImageLoader loader = ImageLoader.getInstance();		
		String imgUrl = HomeConfig.HOME_USER_IMG_WEBSITE + shai.getUser_avatar();
		// The tag remembers which URL this image view was last given, so a recycled row bound to
		// the same avatar is not reloaded; it is set before displayImage so the next bind sees it.
		if(!imgUrl.equals(viewHolder.imgUser.getTag())){
			viewHolder.imgUser.setTag(imgUrl);
			loader.displayImage(imgUrl, viewHolder.imgUser, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
		}
		
		String commentNum = shai.getComment_num();
		// The count becomes a String because TextView.setText(int) would treat the number as a
		// resource id.
		String supportNum = "" + shai.getUp_num();
		int supportFlag = shai.getIs_up();
		// An is_up of 0 leaves the control tappable with the stored icon. Any other value disables
		// it and shows the pressed icon in main_color.
		if(supportFlag == 0){
			viewHolder.tvSupportNum.setEnabled(true);
			viewHolder.tvSupportNum.setTextColor(mContext.getResources().getColor(R.color.txt_color_black));
			viewHolder.tvSupportNum.setCompoundDrawables(viewHolder.supportIcon, null, null, null);
		} else {
			viewHolder.tvSupportNum.setEnabled(false);
			viewHolder.tvSupportNum.setTextColor(mContext.getResources().getColor(R.color.main_color));
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.sum_btn_010_pre);
			// setCompoundDrawables draws using the drawable's own bounds, so they must be set
			// first or the icon has no size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			viewHolder.tvSupportNum.setCompoundDrawables(drawable, null, null, null);
		}
		viewHolder.tvSupportNum.setText(supportNum);
		viewHolder.tvCommentNum.setText(commentNum);
		
		String userName = shai.getUser_name();
		// For example, period 12 with goodsName "Phone" gives "(第12期)Phone".
		String name = "(第"+ shai.getPeriod_number()+"期)" + goodsName;
		String createTime = shai.getCreated_at();
		String title = shai.getTitle();
		String content = shai.getContent();
		// The size checks below call size() on this list, so getPictures must not return null.
		ArrayList<String> imgs = shai.getPictures();
		
		viewHolder.tvName.setText(userName);
		viewHolder.tvTitle.setText(title);
		viewHolder.tvGoodsName.setText(name);
		viewHolder.tvTime.setText(createTime);
		viewHolder.tvConcent.setText(content);
		// Only the first three pictures are shown. A missing or empty entry clears its image view.
		String url0 = imgs.size() > 0 ? imgs.get(0) : "";
		String url1 = imgs.size() > 1 ? imgs.get(1) : "";
		String url2 = imgs.size() > 2 ? imgs.get(2) : "";
		if(!TextUtils.isEmpty(url0)){
			loader = ImageLoader.getInstance();		
			imgUrl = HomeConfig.HOME_USER_POST_WEBSITE + url0;
			if(!imgUrl.equals(viewHolder.img1.getTag())){
				viewHolder.img1.setTag(imgUrl);
				loader.displayImage(imgUrl, viewHolder.img1, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
			}
		} else {
			clearImage(viewHolder.img1);
		}
		if(!TextUtils.isEmpty(url1)){
			loader = ImageLoader.getInstance();		
			imgUrl = HomeConfig.HOME_USER_POST_WEBSITE + url1;
			if(!imgUrl.equals(viewHolder.img2.getTag())){
				viewHolder.img2.setTag(imgUrl);
				loader.displayImage(imgUrl, viewHolder.img2, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
			}
		} else {
			clearImage(viewHolder.img2);
		}
		if(!TextUtils.isEmpty(url2)){		
			loader = ImageLoader.getInstance();		
			imgUrl = HomeConfig.HOME_USER_POST_WEBSITE + url2;
			if(!imgUrl.equals(viewHolder.img3.getTag())){
				viewHolder.img3.setTag(imgUrl);
				loader.displayImage(imgUrl, viewHolder.img3, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
			}
		} else {
			clearImage(viewHolder.img3);
		}
		// Tags are rewritten on every bind because a recycled row still carries the previous
		// position. tvSupportNum gets the whole holder so onClick can reach tvSupportOne and read
		// the position from it.
		viewHolder.tvSupportOne.setTag(position);
		viewHolder.tvSupportNum.setTag(viewHolder);
		viewHolder.tvCommentNum.setTag(position);
		viewHolder.tvShare.setTag(position);
		viewHolder.rlImgUser.setTag(position);
		
		viewHolder.tvSupportNum.setOnClickListener(this);
		viewHolder.tvCommentNum.setOnClickListener(this);
		viewHolder.tvShare.setOnClickListener(this);
		viewHolder.rlImgUser.setOnClickListener(this);
		
		return view;
	}
	
	/**
	 * Holds the row's looked-up views so findViewById runs only when a row is first inflated.
	 */
	static final class ViewHolder {
		Drawable supportIcon;
		RelativeLayout rlImgUser;
		ImageView imgUser, img1, img2, img3;
		TextView tvName, tvTitle, tvGoodsName, tvConcent, tvTime;
		TextView tvSupportNum, tvSupportOne, tvCommentNum, tvShare;
	}


	@Override
	public void onClick(View v) {
		// Every case reads the row position from a tag set in getView; an unknown id does nothing.
		switch (v.getId()) {
		case R.id.tv_support_num://点赞
			final ViewHolder viewHolder = (ViewHolder) v.getTag();
			// The tapped view's tag is the holder, not a position, so the position comes from
			// tvSupportOne's tag.
			int pos = (Integer) viewHolder.tvSupportOne.getTag();
			if(api != null){
				api.support(pos);			
				viewHolder.tvSupportOne.setVisibility(View.VISIBLE);
				viewHolder.tvSupportOne.startAnimation(animation);
				
				//动画结束后隐藏
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						viewHolder.tvSupportOne.setVisibility(View.GONE);
					}
				}, 1000);
			}
			break;
		case R.id.tv_comment_num: //评论
			int pos2 = (Integer) v.getTag();
			if(api != null){
				api.evaluate(pos2);
			}
			break;
		case R.id.tv_share: //分享
			int pos3 = (Integer) v.getTag();
			if(api != null){
				api.share(pos3);
			}
			break;
		case R.id.rl_img_user: //进入个人中心
			int pos4 = (Integer) v.getTag();
			if(api != null){
				api.enterHeart(pos4);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Null until adapterClick is called; each click case checks it before calling back.
	 */
	IClick api;

	public void adapterClick(IClick api){
		this.api = api;
	}
	/**
	 * Every method receives the position of the tapped row in the adapter's list.
	 */
	public interface IClick {
		public void support(int pos);	
		public void evaluate(int pos);
		public void share(int pos);
		public void enterHeart(int pos);
	}
	
}
