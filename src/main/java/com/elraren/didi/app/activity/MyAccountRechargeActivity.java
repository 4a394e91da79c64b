/*
 * Hosts two recharge pages, online and card, behind two tab labels and a shared recharge button.
 * Tab taps move the pager, and page changes restyle the tabs and swap the hint text. The recharge
 * button forwards to the current page's recharge method, chosen by currIndex. The title-bar action
 * opens the account details screen.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.adapter.MyFragmentPagerAdapter;
import com.elraren.didi.app.fragment.RechargeForCardFragment;
import com.elraren.didi.app.fragment.RechargeForEbanksFragment;

import java.util.ArrayList;

/**
 * 充值
 * 
 */
public class MyAccountRechargeActivity extends BaseActivity implements View.OnClickListener {
	public TextView tvEbanks, tvCard, tvHint, tvRecharge, tvDetails;
	public ViewPager pager;
	private ArrayList<Fragment> fragmentList;
	private int currIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Removing the support library's saved fragment state before super.onCreate stops it from
		// restoring old fragment instances. The pages are therefore always the new ones built in
		// initialPager, which onClick casts by index.
		if (savedInstanceState != null) {
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_recharge);
		tvDetails = loadTitleBar(true, "充值", "账户明细");
		initialView();
	}

	private void initialView() {

		tvEbanks = (TextView) findViewById(R.id.tv_ebanks);
		tvCard = (TextView) findViewById(R.id.tv_card);
		tvHint = (TextView) findViewById(R.id.tv_hint);
		tvRecharge = (TextView) findViewById(R.id.tv_recharge);
		tvRecharge.setOnClickListener(this);
		tvDetails.setTextColor(getResources().getColor(R.color.main_color));
		tvDetails.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pager_account_recharge);
		tvEbanks.setOnClickListener(new txListener(0));
		tvCard.setOnClickListener(new txListener(1));

		// The page listener is attached after setCurrentItem(0), so onPageSelected never styles
		// the first page; these lines set the page-0 look up front.
		tvEbanks.setTextColor(getResources().getColor(R.color.white));
		tvCard.setTextColor(getResources().getColor(R.color.main_color));

		initialPager();
	}

	/**
	 * 初始化pager
	 */
	private void initialPager(){
		// Page 0 is the online recharge, page 1 the card recharge; the tabs and onClick use these indexes.
		fragmentList = new ArrayList<Fragment>(); 
		Fragment fragment1 = RechargeForEbanksFragment.newInstance("0");
		fragmentList.add(fragment1);
		fragmentList.add(RechargeForCardFragment.newInstance("1"));
		// With two pages, a limit of 1 keeps both pages attached while the user switches between
		// them.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						currIndex = position;
						if (position == 0) {
							tvEbanks.setTextColor(getResources().getColor(R.color.white));
							tvCard.setTextColor(getResources().getColor(R.color.main_color));
							tvEbanks.setBackgroundResource(R.drawable.main_color_bt_bg_click_left);
							tvCard.setBackgroundResource(android.R.color.transparent);
							tvHint.setText("请输入充值金额");
						} else if (position == 1) {
							tvEbanks.setTextColor(getResources().getColor(R.color.main_color));
							tvCard.setTextColor(getResources().getColor(R.color.white));
							tvCard.setBackgroundResource(R.drawable.main_color_bt_bg_click_right);
							tvEbanks.setBackgroundResource(android.R.color.transparent);
							tvHint.setText("请输入充值卡信息");
						}
					}
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
					}
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 充值
		case R.id.tv_recharge:
			// currIndex starts at 0 and is kept current by onPageSelected, so each cast here
			// matches the page type at that index.
			switch (currIndex) {
			case 0:
				((RechargeForEbanksFragment) fragmentList.get(currIndex)).ebanksRecharge();
				break;
			case 1:
				((RechargeForCardFragment) fragmentList.get(currIndex)).cardNoRecharge();
				break;
			}
			break;
		// Only the title-bar action reaches this branch, because tvRecharge is the only other view
		// using this listener.
		default:
			startActivity(new Intent(getApplicationContext(),MyAccountDetailsActivity.class));
			break;
		}
	}

	/**
	 * Maps a tab to a page index. setCurrentItem then triggers onPageSelected, which restyles the
	 * tabs when the page actually changes.
	 */
	public class txListener implements View.OnClickListener {

		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}
	}

}
