/*
 * Shows two ranking pages in a swipeable pager with sliding tabs, one built for "day" and one for
 * "month", but only when a network is available. onCreate wires the views, then afreshData shows
 * either the no-network page or the content box with a freshly built pager. The retry button runs
 * afreshData again. The progress toast shown before the pager is built stays up until hideProgress
 * has been called twice, and only then is the pager made visible.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.MyFragmentPagerAdapter;
import com.elraren.didi.app.customView.tablayout.SlidingTabLayout;
import com.elraren.didi.app.fragment.LocalTyrantListFragment;

import java.util.ArrayList;

public class LocalTyrantListActivity extends BaseActivity {
	private SlidingTabLayout slidLayout;
	public ViewPager pager;
	private final String[] mTitles = {"每日土豪榜","每月土豪榜"};
	private ArrayList<Fragment> fragmentList;
	private LinearLayout box;
	private RelativeLayout mNoNetPage;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_tyrant);
		loadTitleBar(true, "土豪榜", null);
		id = getIntent().getStringExtra("id");
		initialView();
		afreshData();
	}
	
	private void initialView(){
		slidLayout = (SlidingTabLayout)findViewById(R.id.sliding_layout);
		pager = (ViewPager)findViewById(R.id.pager_account_details);
		box = (LinearLayout)findViewById(R.id.new_grow_up_box);
		mNoNetPage = (RelativeLayout)findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
		mNoNetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				afreshData();
			}
		});
		
	}
	
	private void afreshData(){
		// 无网
		if (BaseApplication.getInstance().isNetworkAvailable() == false) {
			mNoNetPage.setVisibility(View.VISIBLE);
			box.setVisibility(View.GONE);
		} 
		else {
			mNoNetPage.setVisibility(View.GONE);
			box.setVisibility(View.VISIBLE);
			showProgressToast("正在加载...");
			initialPager();
		}
	  
	}
	
	private void initialPager(){
		fragmentList = new ArrayList<Fragment>(); 
		// Titles in mTitles pair with these pages by list index: the first title labels the "day"
		// page and the second the "month" page.
		Fragment fragment1 = LocalTyrantListFragment.newInstance("day");
		Fragment fragment2 = LocalTyrantListFragment.newInstance("month");
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		slidLayout.setViewPager(pager, mTitles, this, fragmentList);
	}
	
	/**
	 * Counts calls to hideProgress, and the threshold of 2 equals the number of pages built in
	 * initialPager.
	 */
	int backCallNum=0;
	public void hideProgress(){
		backCallNum++;
		if(backCallNum>=2){
			pager.setVisibility(View.VISIBLE);
			hideProgressToast();
		}
	}
	
}
