/*
 * A full-screen popup share board: tapping one of four platform buttons sends the content stored
 * by setShareContent through a Umeng ShareAction, and tapping cancel or the area above the board
 * closes it. setShareContent has to run before a platform is tapped, because performShare reads
 * the fields it fills, which are null until then. Share results come back on umShareListener,
 * which calls a method on the host activity chosen by that activity's type. showAtLocation and
 * dismiss slide the bottom panel in and out.
 */
package com.elraren.didi.app.customView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.DailyTaskActivity;
import com.elraren.didi.app.activity.FindWedActivity;
import com.elraren.didi.app.activity.WinningActivity;
import com.elraren.didi.app.activity.ZeroBuyInfoActivity;
import com.elraren.didi.app.activity.ZeroBuyMyCodeActivity;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class UmengCustomShareBoard extends PopupWindow implements View.OnClickListener {
	private Activity mActivity;
	LinearLayout layoutBody;
	Animation inAnim, outAnim;
	/**
	 * Set to the platform passed to performShare; onResult gets the platform as its own parameter,
	 * which hides this field.
	 */
	SHARE_MEDIA platform = null;

	public UmengCustomShareBoard(Activity context) {
		super(context);
		this.mActivity = context;
		initView(context);
	}

	/**
	 * The layout is inflated with no parent, so layoutBody gets new wrap-content params pinned to
	 * the parent's bottom, and the rest of the full-screen window stays empty and catches touches.
	 */
	private void initView(Context context) {
		final View rootV = LayoutInflater.from(context).inflate(R.layout.umeng_custom_board, null);
		layoutBody = (LinearLayout) rootV.findViewById(R.id.layout_body);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutBody.setLayoutParams(lp);

		TextView btn_cancel = (TextView) rootV.findViewById(R.id.tv_cancel);
		LinearLayout weChat_btn = (LinearLayout) rootV.findViewById(R.id.wechat);
		LinearLayout friendCircle_btn = (LinearLayout) rootV.findViewById(R.id.wechat_circle);
		LinearLayout qq_btn = (LinearLayout) rootV.findViewById(R.id.qzone);
		LinearLayout QQ_btn = (LinearLayout) rootV.findViewById(R.id.qq);
		// Every button routes to onClick here; cancel has no case of its own, so it falls to
		// default and only dismisses.
		QQ_btn.setOnClickListener(this);
		weChat_btn.setOnClickListener(this);
		friendCircle_btn.setOnClickListener(this);
		qq_btn.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// 设置弹窗的View
		this.setContentView(rootV);
		// 设置弹窗的宽
		this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
		// 设置弹窗的高
		this.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
		// 设置弹窗可点击
		this.setFocusable(true);
		// 设置弹窗背景
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setTouchable(true);
		this.setAnimationStyle(R.style.PopupAnimation_alpha);
		// These two animations move only layoutBody; setAnimationStyle above animates the whole
		// window.
		inAnim = AnimationUtils.loadAnimation(context, R.anim.umeng_socialize_slide_in_from_bottom);
		outAnim = AnimationUtils.loadAnimation(context, R.anim.umeng_socialize_slide_out_from_bottom);

		rootV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 当触屏坐标点y小于布局文件中layoutBody以上的点时，关闭弹窗
				int height = layoutBody.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release above the panel's top closes the board: with the panel top at 1200
					// px, a release at y=800 dismisses, while a release at y=1300 lands on the
					// panel and does not.
					if (y < height) {
						dismiss();
					}
				}

				// Returning true consumes every touch, so nothing reaches the views under the
				// popup.
				return true;
			}

		});
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.wechat:
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.wechat_circle:
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;

		case R.id.qzone:
			performShare(SHARE_MEDIA.QZONE);
			break;
		case R.id.qq:
			performShare(SHARE_MEDIA.QQ);
			break;

		default:
			break;
		}

		// Runs after every click, so the board closes once a share has been started and also on
		// cancel.
		this.dismiss();
	}

	/**
	 * @param targetUrls 分享网址
	 * */
	public void setShareContent(String content, String titel, String targetUrls, String urlImage, Bitmap bitmap) {
		// 设置分享图片，有图片url时用url，否则用bitmap
		UMImage ulImages = null;
		// A non-empty URL wins; a null or empty URL falls back to the bitmap.
		if (!TextUtils.isEmpty(urlImage))
			ulImages = new UMImage(mActivity, urlImage);
		else {
			ulImages = new UMImage(mActivity, bitmap);
		}
		// Only stored here; nothing is sent until a platform button calls performShare.
		mContent = content;
		mTitle = titel;
		mTargetUrls = targetUrls;
		mUlImages = ulImages;

	}

	private String mContent, mTitle, mTargetUrls;
	private UMImage mUlImages;

	/**
	 * 执行分享
	 * */
	private void performShare(SHARE_MEDIA platform) {

		// The loading dialog is built from dialog_loading and set on Umeng's static Config.dialog,
		// so the SDK can show it while sharing.
		View view = LinearLayout.inflate(mActivity, R.layout.dialog_loading, null);

		Dialog dialog = new Dialog(mActivity, R.style.dialog_tran);
		dialog.setContentView(view);
		Config.dialog = dialog;
		this.platform = platform;
		// Starts the share from the stored fields; the outcome arrives later on umShareListener,
		// and onError and onCancel do nothing.
		new ShareAction(mActivity).setPlatform(platform).setCallback(umShareListener).withText(mContent).withTitle(mTitle).withTargetUrl(mTargetUrls).withMedia(mUlImages).share();
	}

	private UMShareListener umShareListener = new UMShareListener() {
		/**
		 * @param platform
		 *            表示平台
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Only the first matching activity type reacts; for the two ZeroBuy screens only
			// WeChat circle and Qzone call buyCode, with a different second argument for each.
			if (mActivity instanceof WinningActivity) {
				((WinningActivity) mActivity).finish();
			} else if (mActivity instanceof FindWedActivity) {
				((FindWedActivity) mActivity).ShareSuccess();
			} else if (mActivity instanceof DailyTaskActivity) {
				((DailyTaskActivity) mActivity).ShareSuccess();
			} else if (mActivity instanceof ZeroBuyInfoActivity) {
				if (SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
					((ZeroBuyInfoActivity) mActivity).buyCode("2", "1");
				} else if (SHARE_MEDIA.QZONE == platform)
					((ZeroBuyInfoActivity) mActivity).buyCode("2", "2");

			}

			else if (mActivity instanceof ZeroBuyMyCodeActivity) {
				if (SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
					((ZeroBuyMyCodeActivity) mActivity).buyCode("2", "1");
				} else if (SHARE_MEDIA.QZONE == platform)
					((ZeroBuyMyCodeActivity) mActivity).buyCode("2", "2");

			}
			// Runs for every host type after the dispatch above, but only when a user is logged
			// in; the host is cast to BaseActivity.
			if (BaseApplication.getInstance().user != null)
				((BaseActivity) mActivity).completeTask("8");
		}

		/**
		 * @param platform
		 *            表示平台
		 * @param t
		 *            表示失败信息
		 */

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		}

		/**
		 * @param platform
		 *            表示取消分享的平台
		 */

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};

	/**
	 * Clears any running slide-out before starting the slide-in, so the two animations never
	 * overlap on the panel.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		layoutBody.clearAnimation();
		layoutBody.startAnimation(inAnim);

		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Both the outside-touch handler and onClick close the board through this override.
	 */
	public void dismiss() {
		layoutBody.clearAnimation();
		layoutBody.startAnimation(outAnim);
		super.dismiss();
	}

}
