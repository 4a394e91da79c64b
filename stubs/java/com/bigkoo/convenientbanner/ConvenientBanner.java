/*
 * Stands in for ConvenientBanner of the ConvenientBanner library (com.bigkoo.convenientbanner, not
 * served here): a paging banner. A support-v4 ViewPager shows one page per data item, made by the
 * holders; a row of indicator dots sits at the bottom; startTurning moves to the next page every
 * interval with a Handler.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

	public enum PageIndicatorAlign {
		CENTER_HORIZONTAL
	}

	private final BannerPager viewPager;
	private final LinearLayout indicatorRow;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private List<T> data = new ArrayList<T>();
	private int[] indicatorRes;
	private OnItemClickListener onItemClickListener;
	private long turningTime;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			if (data.size() > 1) {
				// Goes from the last page back to page 0 with a visible backwards scroll, whereas
				// the library's looping pager by default keeps moving forward past the last page.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % data.size());
			}
			handler.postDelayed(this, turningTime);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new BannerPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorRow = new LinearLayout(context);
		indicatorRow.setOrientation(LinearLayout.HORIZONTAL);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		indicatorRow.setPadding(padding, padding, padding, padding);
		addView(indicatorRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
	}

	/** 设置页面：每项数据一页，由 creator 造的 Holder 显示 */
	public void setPages(final CBViewHolderCreator<? extends Holder<T>> creator, List<T> data) {
		this.data = data;
		indicatorRow.removeAllViews();
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return ConvenientBanner.this.data.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				Holder<T> holder = creator.createHolder();
				View view = holder.createView(getContext());
				holder.UpdateUI(getContext(), position, ConvenientBanner.this.data.get(position));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(position);
						}
					}
				});
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** 指示点：{未选中, 选中} 两张图 */
	public void setPageIndicator(int[] pageIndicatorRes) {
		this.indicatorRes = pageIndicatorRes;
		indicatorRow.removeAllViews();
		int padding = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < data.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(padding, 0, padding, 0);
			indicatorRow.addView(dot);
		}
		updateIndicator(viewPager.getCurrentItem());
	}

	public void setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams lp = (LayoutParams) indicatorRow.getLayoutParams();
		// The align argument is ignored and bottom-center is always set, whereas the library's
		// enum also offers left and right alignment.
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorRow.setLayoutParams(lp);
	}

	/** 自动翻页，间隔毫秒 */
	public void startTurning(long turningTime) {
		// Touches never stop or restart automatic turning in this stub, whereas the library's
		// banner pauses turning while a finger is down and resumes it on release.
		stopTurning();
		this.turningTime = turningTime;
		handler.postDelayed(turnTask, turningTime);
	}

	public void stopTurning() {
		handler.removeCallbacks(turnTask);
	}

	/** 能否手动翻页 */
	public void setManualPageable(boolean manualPageable) {
		viewPager.pageable = manualPageable;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private void updateIndicator(int position) {
		if (indicatorRes == null) {
			return;
		}
		for (int i = 0; i < indicatorRow.getChildCount(); i++) {
			((ImageView) indicatorRow.getChildAt(i)).setImageResource(
					i == position ? indicatorRes[1] : indicatorRes[0]);
		}
	}

	/** a ViewPager whose paging by hand can be switched off */
	private static class BannerPager extends ViewPager {

		boolean pageable = true;

		BannerPager(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return pageable && super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return pageable && super.onTouchEvent(ev);
		}
	}
}
