/*
 * Static helpers for views. They convert between dp and pixels, toggle visibility and selection
 * across arrays of views, and animate a view's layout height open or shut. They also size a
 * ListView to fit all of its rows. Finally, they save and restore the scroll position of a
 * ListView or GridView as a Position of first-child top offset and adapter index: the getPosition*
 * methods take the reading, and the matching set*AdapterPosition methods apply it.
 */
package com.elraren.didi.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.app.bean.Position;
import com.elraren.didi.xutils.util.LogUtils;

public class ViewUtil {
	/**
	 * Rounds to the nearest pixel for positive input. For example, 11dp at density 1.5 gives 16.5
	 * + 0.5, which becomes 17px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * This is the inverse of dip2px, with the same rounding. For example, 17px at density 1.5
	 * gives 11.33 + 0.5, which becomes 11dp.
	 */
	public static int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * If the arrays differ in length, no view is changed. A value of 0 means GONE and any other
	 * value means VISIBLE. Note that View.VISIBLE is itself 0, so passing it hides the view.
	 */
	public static void setVisibility(View[] array, int[] visibles) {
		if (array.length != visibles.length) {
			return;
		}
		for (int i = 0; i < array.length; i++) {
			array[i].setVisibility(visibles[i] == 0 ? View.GONE : View.VISIBLE);
		}
	}

	public static DisplayMetrics getScreenMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Views are matched by id, not by reference. Every view sharing the given id becomes selected,
	 * and if none match, all are deselected.
	 */
	public static void setSelected(TextView[] textviews, TextView view) {
		for (int i = 0; i < textviews.length; i++) {
			textviews[i].setSelected(textviews[i].getId() == view.getId());
		}
	}


	/**
	 * The view is made visible first, so the growth from height 0 is shown.
	 */
	public static void animateOpen(final View view, int max_height) {
		view.setVisibility(View.VISIBLE);
		ValueAnimator valueAnimator = createDropAnimator(view, 0, max_height);
		valueAnimator.start();
	}

	/**
	 * The view shrinks from its current height to 0 and is then set GONE. Its layout height stays
	 * 0 afterwards, so reopening needs animateOpen with an explicit height.
	 */
	public static void animateClose(final View view) {
		int origHeight = view.getHeight();
		ValueAnimator valueAnimator = createDropAnimator(view, origHeight, 0);
		valueAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}
		});
		valueAnimator.start();
	}

	/**
	 * Every frame, the animated value is written into the view's layout height. This requires the
	 * view to already have layout params.
	 */
	private static ValueAnimator createDropAnimator(final View view, int start, int end) {
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();

				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.height = value;
				view.setLayoutParams(layoutParams);

			}
		});
		return animator;
	}

	/**
	 * Each adapter row is inflated and measured unconstrained, and the heights are summed.
	 * Dividers are added, and the total becomes the list's layout height, which is also returned.
	 * For example, three 40px rows with a 2px divider give 120 + 4 = 124. With no adapter, the
	 * method returns 0 and leaves the height untouched.
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView) {  

        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return 0;            
        }  
            
        int totalViewHeight = 0;  
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {  
            View listViewItem = listAdapter.getView(index, null, listView);  
            
            // Only ViewGroup rows are given explicit wrap-content params before measuring.
            if(listViewItem instanceof ViewGroup){
            	listViewItem.setLayoutParams(new ViewGroup.LayoutParams(  
	                 ViewGroup.LayoutParams.WRAP_CONTENT,  
	                 ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            
            listViewItem.measure(0, 0);
            totalViewHeight += listViewItem.getMeasuredHeight();  
        }   
           
        // an empty list has no dividers
        int totalDividersHeight = listView.getDividerHeight() *      
                Math.max(0, listAdapter.getCount() - 1);  
              
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalViewHeight + totalDividersHeight;  
          
        listView.setLayoutParams(params);  
        
        return  params.height;              
	}

	/**
	 * 获取 ListView 当前位置
	 *
	 * @param listView {@link android.widget.ListView}
	 * @return Position
	 */
	public static Position getPositionFromListView(ListView listView) {
		// When the list has no laid-out children, the method returns Position.empty(). Otherwise
		// it records the first child's top, which is negative when that child is partly scrolled
		// off, together with the adapter index of the first visible row.
		Position position;
		if (listView.getChildCount() == 0) {
			LogUtils.e("ListView child count is empty, maybe this ListView have not be visible to user");
			position = Position.empty();
		} else {
			LogUtils.e("ListView child count " + listView.getChildCount());
			// will return null if this position is null.
			View initialView = listView.getChildAt(0);
			int initialScrollY;
			if (initialView != null) {
				initialScrollY = initialView.getTop();
			} else {
				initialScrollY = 0;
			}

			int initialAdapterPosition = listView.getFirstVisiblePosition();
			LogUtils.e("ListView first visible position " + initialAdapterPosition);
			position = new Position(initialScrollY, initialAdapterPosition);
		}

		return position;
	}

	/**
	 * 将 ListView 滚动到 指定位置
	 * @param listView {@link android.widget.ListView}
	 * @param index adapter position
	 * @param top offset from the top
	 */
	public static void setListViewAdapterPosition(ListView listView, int index, int top) {
		// Restores a saved Position by placing the row at index so that it sits top pixels from
		// the list's top.
		listView.setSelectionFromTop(index, top);
	}

	/**
	 * Works the same way as getPositionFromListView, but for a GridView. The log messages still
	 * say ListView.
	 */
	public static Position getPositionFromGridView(GridView gridView) {
		Position position;
		if (gridView.getChildCount() == 0) {
			LogUtils.e("ListView child count is empty, maybe this ListView have not be visible to user");
			position = Position.empty();
		} else {
			LogUtils.e("ListView child count " + gridView.getChildCount());
			// will return null if this position is null.
			View initialView = gridView.getChildAt(0);
			int initialScrollY;
			if (initialView != null) {
				initialScrollY = initialView.getTop();
			} else {
				initialScrollY = 0;
			}

			int initialAdapterPosition = gridView.getFirstVisiblePosition();
			LogUtils.e("ListView first visible position " + initialAdapterPosition);
			position = new Position(initialScrollY, initialAdapterPosition);
		}

		return position;
	}

	public static void setGridViewAdapterPosition(GridView gridView, int index, int top) {
		// GridView.setSelectionFromTop exists only from API 21 (Lollipop), so on older devices
		// this call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			gridView.setSelectionFromTop(index, top);
		}
	}


}
