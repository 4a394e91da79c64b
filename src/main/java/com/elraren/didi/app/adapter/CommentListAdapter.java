/*
 * Binds comments into rows with avatar, name, time, HTML content and an upvote count, and routes
 * taps on the name, the avatar block or the upvote control to the IClick set through adapterClick.
 * getView stores the row position on the name, the avatar block and the "+1" view. It stores the
 * whole ViewHolder on the upvote view, so onClick can reach the "+1" view of the same row. An
 * upvote tap calls commentShareClick, shows the "+1" view with the animation loaded in the
 * constructor, then hides it again after one second.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.Comment;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.URLImageGetter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 评论列表
 */
public class CommentListAdapter extends BaseArrayListAdapter<Comment> implements View.OnClickListener{
	
	public CommentListAdapter(Activity context) {
		super(context);
		// Loaded once and shared by the "+1" view of every row.
		animation = AnimationUtils.loadAnimation(context,R.anim.support_one);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Comment coment = mList.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_comment_list, null);
			viewHolder.imgUser = (ImageView) view.findViewById(R.id.img_user);
			viewHolder.layoutImg = (LinearLayout) view.findViewById(R.id.layout_img_user);
			viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_comment_time);
			viewHolder.tvInfo=(TextView) view.findViewById(R.id.tv_comment_info);
			viewHolder.tvSupport=(TextView) view.findViewById(R.id.tv_comment_support);
			viewHolder.tvSupportOne=(TextView) view.findViewById(R.id.tv_support_one);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		ImageLoader loader = ImageLoader.getInstance();
		String imgUrl = HomeConfig.HOME_USER_IMG_WEBSITE+coment.getUser_avatar();
		// The URL is kept as the image view's tag, so rebinding a row with the same avatar skips
		// another displayImage call, while a recycled row with a different URL loads again.
		if(!imgUrl.equals(viewHolder.imgUser.getTag())){
			viewHolder.imgUser.setTag(imgUrl);
			loader.displayImage(imgUrl,viewHolder.imgUser, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
		}
		String time = coment.getCreated_at();
		final String userName = coment.getUser_name();
		String info=coment.getContent();//评论的内容
		
		viewHolder.tvUserName.setText(userName);
		// The content string is cached on the view's tag the same way, so HTML parsing and inline
		// image fetching through URLImageGetter only run when the text differs from what the row
		// already shows.
		if(!info.equals(viewHolder.tvInfo.getTag())){
			viewHolder.tvInfo.setTag(info);
			URLImageGetter ReviewImgGetter = new URLImageGetter(mContext, viewHolder.tvInfo);
			viewHolder.tvInfo.setText(Html.fromHtml(info,ReviewImgGetter,null));
		}
		viewHolder.tvTime.setText(time);
		int isUp =  coment.getIs_up();
		// An is_up of zero gives the grey, enabled upvote control; any other value gives the
		// main-color, disabled one, which takes no taps.
		if(isUp==0){
			viewHolder.tvSupport .setTextColor(mContext.getResources().getColor(R.color.darker_gray));
			viewHolder.tvSupport.setEnabled(true);
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.sum_btn_01);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// first set to the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			viewHolder.tvSupport.setCompoundDrawables(drawable, null, null, null); //设置左图标
		} else{
			viewHolder.tvSupport.setTextColor(mContext.getResources().getColor(R.color.main_color));
			viewHolder.tvSupport.setEnabled(false);
			Drawable drawable= mContext.getResources().getDrawable(R.drawable.sum_btn_010_pre);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			viewHolder.tvSupport.setCompoundDrawables(drawable, null, null, null); //设置左图标
		}
		// Appending an empty string makes a String, so setText never treats the count as a
		// resource id.
		viewHolder.tvSupport.setText(coment.getComment_up_num()+"");
		
		// The position has to travel on the "+1" view because the upvote view's own tag holds the
		// ViewHolder.
		viewHolder.tvSupportOne.setTag(position);//增加点赞数(+1)
		//点赞
		viewHolder.tvSupport.setTag(viewHolder);//动画使用
		viewHolder.tvSupport.setOnClickListener(this);
		// 昵称点击事件
		viewHolder.tvUserName.setTag(position);
		viewHolder.layoutImg.setTag(position);
		viewHolder.tvUserName.setOnClickListener(this);
		viewHolder.layoutImg.setOnClickListener(this);
		return view;
	}

	 static final class ViewHolder {
		ImageView imgUser;
		LinearLayout layoutImg;
		TextView tvUserName;
		TextView tvInfo;//评论的内容
		TextView tvTime;
		TextView tvSupport;//点赞数
		TextView tvSupportOne;//+1
	}
	

	@Override
	public void onClick(View v) {
		// The name and the avatar block share one branch, and both pass the row position to
		// intentPersonCenter.
		switch (v.getId()) {
		case R.id.tv_name:
		case R.id.layout_img_user:
			int postion1 = (Integer) v.getTag();
			if (api != null) {
				api.intentPersonCenter(postion1);
			}
			break;
		case R.id.tv_comment_support://点赞
			final ViewHolder viewHolder=(ViewHolder)v.getTag();
			// The position comes from the "+1" view of the tapped row, reached through the
			// ViewHolder tag.
			int pos = (Integer) viewHolder.tvSupportOne.getTag();
			if(api!=null){
				api.commentShareClick(pos);//点赞
				
				// The "+1" feedback only plays when a listener exists, right after
				// commentShareClick; the count shown in the row is not changed here.
				viewHolder.tvSupportOne.setVisibility(View.VISIBLE);
				viewHolder.tvSupportOne.startAnimation(animation);
				// A new Handler binds to the looper of the thread running onClick, so the runnable
				// hides the "+1" view on that thread after 1000 ms.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						viewHolder.tvSupportOne.setVisibility(View.GONE);
					}
				}, 1000);
				
			}
			break;
		default:
			break;
		}
	}

	IClick api;
	private Animation animation;

	public void adapterClick(IClick api) {
		this.api = api;
	}

	public interface IClick {
		// 点个人信息
		void intentPersonCenter(int p);
		//点赞
		void commentShareClick(int p);
	}
}
