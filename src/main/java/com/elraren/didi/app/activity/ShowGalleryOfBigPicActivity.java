/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, with a
 * page counter, a rotate button and a delete button. onCreate reads the start position and two
 * parallel lists, image URLs and uploaded-image URLs, then initViews sets up the image loader and
 * setImageViews builds one page per URL. Rotating and deleting both act on the shared index field,
 * which the pager listener sets to the selected page. If any image was deleted, leaving the screen
 * returns the remaining uploaded URLs with result code 11; otherwise it closes normally.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.gestureimage.GestureImageView;
import com.elraren.didi.app.customView.gestureimage.MyViewPager;
import com.elraren.didi.app.utils.CommonUtil;
import com.elraren.didi.app.utils.Logger;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图界面
 */
public class ShowGalleryOfBigPicActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Position of the page shown; set from the intent, updated on each page selection, and read by
	 * rotation and deletion.
	 */
	private int index = -1;
	/**
	 * Image count at launch; onBackPressed compares count with it to tell whether anything was
	 * deleted.
	 */
	private int intentCount = 0;

	/**
	 * Kept in the same order as imageUrl, so one index removes matching entries from both lists.
	 */
	private ArrayList<String> backCallUrls;
	private MyViewPager viewPager;
	private GestureImageView[] mImageViews;
	private int count;
	private ArrayList<String> imageUrl;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private TextView tvBack;
	private TextView tvPage;
	private ImageView imgWhirl;
	private ImageView imgDel;
	private RelativeLayout layoutTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_pic);

		Intent intent = getIntent();
		index = intent.getIntExtra("pos", 0);
		imageUrl = intent.getStringArrayListExtra("imgList");
		backCallUrls = intent.getStringArrayListExtra("backCallUrls");
		// imageUrl must be present in the intent, since size() is called on it here. With pos 2
		// and five URLs the title reads 3/5.
		count = imageUrl.size();
		intentCount = count;
			loadTitleBar(true, (index + 1) + "/" + count, null);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.title_bar_line_gray).setVisibility(View.GONE);
		tvPage = (TextView) findViewById(R.id.title_tv);
		tvPage.setTextColor(Color.parseColor("#ffffff"));
		tvBack = (TextView) findViewById(R.id.left_btn);
		tvBack.setOnClickListener(this);
		
		imgWhirl = (ImageView) findViewById(R.id.img_whirl);
		imgWhirl.setOnClickListener(this);
		imgDel = (ImageView) findViewById(R.id.img_del);
		imgDel.setOnClickListener(this);
		layoutTitleBar = (RelativeLayout) findViewById(R.id.layout_title_bar);
		layoutTitleBar.setBackgroundResource(android.R.color.transparent);
		
		loader = ImageLoader.getInstance();
		int defaultImg = R.drawable.ic_default_item;
		// Three loader threads below normal priority, with LIFO order so the most recently
		// requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				.memoryCacheSize(CommonUtil.getMemoryCacheSize(this))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) 	
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		loader.init(config);
		// RGB_565 uses two bytes per pixel; images are cached in memory only, and an empty URI or
		// a failed load shows the default picture.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(defaultImg)
				.showImageOnFail(defaultImg)
				.build();
		
		viewPager = (MyViewPager) findViewById(R.id.image_viewpager);
		viewPager.setPageMargin(20);
		setImageViews();
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {  
				tvPage.setText(position + 1 + "/" + count);
				
				// Calls reset on the newly shown image; setting isIndex makes the next rotate tap
				// start over from 0 to 90 degrees.
				mImageViews[position].reset();
				index = position;
				isIndex = true;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void setImageViews() {
		// Rebuilds every page from scratch; after a deletion it runs again so the pager gets a new
		// view array and adapter that match the shorter list.
		mImageViews = new GestureImageView[count];
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			View view = layoutInflater.inflate(R.layout.item_show_big_pic, null);
			GestureImageView imageView = (GestureImageView) view.findViewById(R.id.item_image);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.item_loading);
			mImageViews[i] = imageView;
			String str = imageUrl.get(i);
			// Each page's progress bar is shown when its load starts and hidden on either success
			// or failure.
			loader.displayImage(str, imageView, options,
					new SimpleImageLoadingListener() {
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							Logger.i("onLoadingComplete", "加载完成");
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progressBar.setVisibility(View.GONE);
							Logger.i("onLoadingComplete", "加载失败");
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}
					});
			views.add(view);
		}
		viewPager.setGestureImages(mImageViews);
		viewPager.setAdapter(new ImagePagerAdapter(views));
		// index must already lie within 0 to count-1 for the pager to open on the intended page.
		viewPager.setCurrentItem(index);
	}

	@Override
	protected void onDestroy() {
		if (mImageViews != null) {
			mImageViews = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			onBackPressed();
			break;

		case R.id.img_whirl:
			// start and end persist across taps: the first tap turns 0 to 90, then they become 90
			// and 180, so the next tap turns 90 to 180, each tap adding a quarter turn.
			if (isIndex) {
				start = 0;
				end = 90;
			} 
			logAnimator(start, end);
			start += 90;
			end += 90;
			
			isIndex = false;
			break;

		case R.id.img_del:
			delShowDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除弹出框
	 */
	private void delShowDialog() {
		final CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein, null, "要删除这张照片吗？", 300, "取消", "确定");
		cDialog.setConfirmClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		}).setCancelClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the current image from both lists and from
				// ShaiDanPublishActivity.loadImgNames. Example: three images at index 2; count
				// becomes 2, index+1 is 3, which exceeds 2, so index clamps to 1 and the title
				// reads 2/2.
				count--;
				
				//删除已上传的图片地址
				String str = backCallUrls.get(index);
				ShaiDanPublishActivity.loadImgNames.remove(str);
				
				backCallUrls.remove(index);
				imageUrl.remove(index);
				if (index + 1 > count) {
					index = count - 1;
				}
				
				tvPage.setText(index + 1 + "/" + count);
				// With no image left the screen closes, and because count now differs from
				// intentCount the emptied list is returned.
				if (count == 0) {
					onBackPressed();
				} else {
					setImageViews();
				}
				cDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		//当用户没有进行操作时，直接关闭
		if (count == intentCount) {
			super.onBackPressed();
		} else {
			// Any deletion makes count differ from intentCount, so the caller receives the
			// remaining uploaded URLs under backCallUrls with result code 11.
			Intent intent = new Intent();
			intent.putExtra("backCallUrls", backCallUrls);
			setResult(11, intent);
			finish();
		}
	}

    /**
     * Rotation range for the next tap, advanced by 90 after each tap and reset to 0 and 90 after a
     * page change.
     */
    int start = 0;
    int end	= 90;
    
    Boolean isIndex = false;
	/**
	 * Rotates the current image about its centre from start to end degrees; zero duration with
	 * fill-after makes it jump to and keep the end angle.
	 */
	private void logAnimator(int start, int end) {
		RotateAnimation mArrowReverseAnim = new RotateAnimation(start, end,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		
		mArrowReverseAnim.setDuration(0);
		mArrowReverseAnim.setFillAfter(true);// 如果为true，图片会停止在旋转后的状态
		
		mImageViews[index].clearAnimation();
		mImageViews[index].startAnimation(mArrowReverseAnim);
	}

	/**
	 * ViewPager适配器
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private List<View> views;
		public ImagePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Adds the prebuilt view for this position and returns that same view as the page key,
		 * which isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * POSITION_NONE makes any data-set change remove and recreate every page instead of
		 * keeping existing ones.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
