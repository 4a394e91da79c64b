/*
 * Hosts three tabs in a ViewPager, linked to a sliding tab strip whose titles follow the fragment
 * order. The first two tabs are the same fragment class created with 1 and 2, and the third is a
 * different fragment. progressHide counts calls and hides the progress toast from the second call
 * onward.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elraren.didi.R;
import com.elraren.didi.app.adapter.MyFragmentPagerAdapter;
import com.elraren.didi.app.customView.tablayout.SlidingTabLayout;
import com.elraren.didi.app.fragment.ZeroBuy1_2Fragment;
import com.elraren.didi.app.fragment.ZeroBuy3Fragment;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.ArrayList;

/**
 * 0元购
 * 
 * 
 */
public class ZeroBuyActivity extends BaseActivity {
	private final String[] mTitles = { "0元夺宝", "往期揭晓", "获奖晒单" };
	private SlidingTabLayout sLayout;
	private ViewPager vPager;
	private ArrayList<Fragment> fragmentList;
	/**
	 * Number of progressHide calls received since the activity was created.
	 */
	int callbackNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide the sliding_layout and vp ids looked up in initialView.
		setContentView(R.layout.activity_my_red_packet);
		loadTitleBar(true, "0元夺宝", null);
		View decorView = getWindow().getDecorView();
		initialView(decorView);
	}

	private void initialView(View view) {
		sLayout = (SlidingTabLayout) ViewFindUtils.find(view, R.id.sliding_layout);
		vPager = (ViewPager) ViewFindUtils.find(view, R.id.vp);

		fragmentList = new ArrayList<Fragment>();
		Fragment frag_1 = ZeroBuy1_2Fragment.newInstance(1);
		Fragment frag_2 = ZeroBuy1_2Fragment.newInstance(2);
		Fragment frag_3 = ZeroBuy3Fragment.newInstance();
		
		fragmentList.add(frag_1);
		fragmentList.add(frag_2);
		fragmentList.add(frag_3);
		// Fragment order here must match mTitles, so index 0 is paired with the first title and so
		// on.
		vPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		// 初始化指示项
		sLayout.setViewPager(vPager, mTitles, this, fragmentList);
	}

	/**
	 * Hides only from the second call on; calls 1, 2 and 3 hide the toast on 2 and 3.
	 */
	public void progressHide() {
		callbackNum++;
		if (callbackNum >= 2) {
			hideProgressToast();
		}
	}
}
