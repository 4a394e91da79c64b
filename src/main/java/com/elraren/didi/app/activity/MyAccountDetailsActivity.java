/*
 * Lists account records in three tabbed pages and lets the user filter the current page by a time
 * range, start a recharge, or start a transfer after an account check. afreshData shows either the
 * no-network page or a freshly built pager. The filter list under the title-bar label is shown and
 * hidden with animations and tells the current page which region to load. A transfer tap sends a
 * balance request whose answer comes back through result, which either opens the transfer screen
 * or explains in a dialog why it cannot. When a child screen opened with request code 1 returns
 * result 11, this screen passes 11 on and closes.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.FiltratePopAdapter;
import com.elraren.didi.app.adapter.MyFragmentPagerAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.tablayout.SlidingTabLayout;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.fragment.MyAccountDetailsFragment;
import com.elraren.didi.app.utils.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 账户明细
 * 
 */
public class MyAccountDetailsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,IHttpResult{
	private ArrayList<Fragment> fragmentList;
	/**
	 * Index of the selected page, starting at 0 and updated in onPageSelected; onItemClick uses it
	 * to pick which fragment receives the new filter.
	 */
	private int currIndex;
	public TextView leftBtn,tvFilter;
	private ListView lvFilter;
	private SlidingTabLayout slidLayout;
	public ViewPager pager;
	private LinearLayout myAccountBox;
	private FiltratePopAdapter filtrateAdapter;
	/**
	 * A row position in this label list is also the region index handed to the fragments.
	 */
	private String[] filtrateList = null;
	private CustomDialog mCustomDialog;
	private RelativeLayout mNoNetPage;
	View v;
	private final String[] mTitles = {"充值记录", "消费记录", "转账记录"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account_details);
		tvFilter = loadTitleBar(true,"账户明细", "全部");
		tvFilter.setOnClickListener(this);
		Drawable drawable= getResources().getDrawable(R.drawable.goods_icon_01);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to the drawable's minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	    tvFilter.setCompoundDrawables(null  , null, drawable, null);
		initialView();
		afreshData();
	}
	
	public void afreshData(){
		// 无网
		if (BaseApplication.getInstance().isNetworkAvailable() == false) {
			mNoNetPage.setVisibility(View.VISIBLE);
			tvFilter.setVisibility(View.GONE);
			myAccountBox.setVisibility(View.GONE);
		}
		else {
			mNoNetPage.setVisibility(View.GONE);
			tvFilter.setVisibility(View.VISIBLE);
			myAccountBox.setVisibility(View.VISIBLE);
			initialPager();
		}
	}
	
	private void initialView(){
		slidLayout = (SlidingTabLayout)findViewById(R.id.sliding_layout);
		leftBtn = (TextView)findViewById(R.id.left_btn);
		pager = (ViewPager)findViewById(R.id.pager_account_details);
		lvFilter = (ListView) findViewById(R.id.lt_filter);
		filtrateAdapter = new FiltratePopAdapter(this); 
		
		lvFilter.setAdapter(filtrateAdapter);
		filtrateList = getResources().getStringArray(R.array.array_time_rank);
		filtrateAdapter.setList(filtrateList);
        
		TextView transferBtn = (TextView) findViewById(R.id.tv_transfer_btn);
		TextView rechargeBtn = (TextView) findViewById(R.id.tv_recharge_btn);
		leftBtn.setOnClickListener(this);
		lvFilter.setOnItemClickListener(this);
		transferBtn.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		myAccountBox = (LinearLayout)findViewById(R.id.my_account_box);
		mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
		mNoNetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				afreshData();
			}
		});
	}
	
	/**
	 * 初始化pager
	 */
	private void initialPager(){
		fragmentList = new ArrayList<Fragment>(); 
		Fragment fragment1 = MyAccountDetailsFragment.newInstance("0");
		Fragment fragment2 = MyAccountDetailsFragment.newInstance("1");
		fragmentList.add(fragment1);
		fragmentList.add(fragment2);
		fragmentList.add(MyAccountDetailsFragment.newInstance("2"));
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		slidLayout.setViewPager(pager, mTitles, this, fragmentList);
		// Keeps all three pages alive, so each keeps its own region and data when switching tabs.
		pager.setOffscreenPageLimit(2);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						currIndex = position;
						Fragment fragment = fragmentList.get(position);
						int r = ((MyAccountDetailsFragment) fragment).getRegion();
						tvFilter.setText(filtrateAdapter.getList().get(r));
						filtrateAdapter.filtrateCheck(r);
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
		/*
		 * 转账
		 */
		case R.id.tv_transfer_btn:
			// The balance request's answer arrives through result, which this activity implements
			// as the callback.
			this.v = v;
			getAccountInfo();
			break;
		// 充值
		case R.id.tv_recharge_btn:
			// Request code 1 is shared with the transfer screen, and onActivityResult treats both
			// the same way.
			startActivityForResult(new Intent(this, MyAccountRechargeActivity.class),1);
			break;
		// 返回
		case R.id.left_btn:
			onBackPressed();
			break;
		// Only the filter label reaches this branch, because it is the only other view registered
		// with this listener; each tap toggles the filter list.
		default:
			if (lvFilter.getVisibility() == View.VISIBLE) {
				hidePopView();
			} else {
				showPopView();
			}
			break;
		}
	}
	
	/**
	 * Sends the stored token to getMoney with this activity as the callback; the reply is handled
	 * in result under flag 1.
	 */
	private void getAccountInfo(){
		HashMap<String, String> params = new HashMap<String, String>();
		IUser api = new UserImpl();
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getMoney(params,this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is checked first. performClick on the label then runs onClick's default branch,
		// which hides the still-visible list. Finally the label shows the chosen text and the
		// current page reloads with the row position as its region.
		filtrateAdapter.filtrateCheck(position);
		tvFilter.performClick();
		tvFilter.setText(filtrateAdapter.getList().get(position));
		Fragment fragment = fragmentList.get(currIndex);
		((MyAccountDetailsFragment) fragment).initialData(position);
	}

	/**
	 * 显示筛选列表
	 */
	private void showPopView(){
		lvFilter.setVisibility(View.VISIBLE);
		Animation animIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);  
		lvFilter.startAnimation(animIn);
	}
	
	/**
	 * 隐藏筛选列表
	 */
	private void hidePopView(){
		lvFilter.setVisibility(View.GONE);
		Animation animOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);  
		lvFilter.startAnimation(animOut);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes a visible filter list before it leaves the screen.
		if(lvFilter.getVisibility() == View.VISIBLE) {
			hidePopView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 11 from either child screen is passed on to this screen's caller, and this screen
		// then closes.
		if (requestCode == 1 && resultCode == 11) {
			setResult(11);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... object) {
		// Callback array layout: index 0 is the success flag, index 1 the request flag, and index
		// 2 either the result map on success or the error text on failure.
		boolean isSuc=(Boolean)object[0];
		if (isSuc) {
			int flag=(Integer)object[1];
			Map<String,Object> map =(Map<String,Object>)object[2];
			switch (flag) {
			case 1:
				if(map==null||map.size()==0){
					hideProgressToast();
					return;
				}
				// The checks run in the order password, phone, balance, and bombBox tests the same
				// order, so the dialog names the first check that failed. For example, a password
				// that is set, a phone present and a money value of 0 give the balance message.
				Boolean isOpenPwd=(Boolean)map.get("isOpenPwd");
				String phone=BaseApplication.getInstance().user.getPhone();
				if(!isOpenPwd){
					// Showing a dialog window on a finishing activity can fail, so the dialog is
					// skipped in that case.
					if(!isFinishing()){
						bombBox(isOpenPwd, phone);
					}
					return;
				}
				if(TextUtils.isEmpty(phone)){
					if(!isFinishing()){
						bombBox(isOpenPwd, phone);
					}
					return;
				}
				if((Long)map.get("money")==0){
					if(!isFinishing()){
						bombBox(isOpenPwd, phone);
					}
					return;
				}
				// All three checks passed, so the transfer screen opens with the shared request
				// code 1.
				startActivityForResult(new Intent(this,TransferActivity.class), 1);
				hideProgressToast();
				break;

			default:
				break;
			}
		}else {
			// Without a network a generic string resource is shown; otherwise object[2] holds the
			// error text to display.
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT).show();
				hideProgressToast();
			}
		}
	}

	/**
	 * Picks the title and two prompt lines by the same checks that result uses, then shows them as
	 * a custom view inside one reused dialog.
	 */
	public void bombBox(Boolean isOpenPwd,String phone){
		String title = null;
		String Prompt,Prompt2;
		if (!isOpenPwd) {
			title="未设置密码";
			Prompt = "需要设置支付密码才能进行转帐";
			Prompt2 = "请到设置＞安全设置＞支付密码进行设置";
		} else if (TextUtils.isEmpty(phone)) {
			title="未验证手机号";
			Prompt = "需要验证手机才能进行转帐";
			Prompt2 = "请到设置＞安全设置＞手机号绑定进行验证";
		} else {
			title="帐户余额不足";
			Prompt = "您当前帐户没有余额";
			Prompt2 = "请先充值";
		}
		// The dialog is created once and then reused. Each call inflates a fresh content view and
		// sets it, so the listeners and texts below bind to that new view.
		if (mCustomDialog == null) {
			mCustomDialog = CustomDialog.getInstance(this);
		}
		View mMenuView = View.inflate(this, R.layout.popwindow_transfer_check, null);
		mCustomDialog.hideHorLine();
		// The built-in title, message and button texts are emptied so that only the custom view's
		// content shows.
		mCustomDialog.withTitle(null)
				.withDividerColor(getResources().getColor(R.color.light_gray))
				.withMessage(null)
				.withMessageColor(getResources().getColor(R.color.new_text_666666))
				.withDialogColor(getResources().getColor(R.color.white))
				.isCancelableOnTouchOutside(false)
				.withDuration(300)
				.withEffect(Effectstype.Fadein)
				.withButton1Text("").withButton2Text("")
				.setCustomView(mMenuView, this).show();
		
		TextView tvTitle = (TextView)mMenuView.findViewById(R.id.tv_popwindow_transfer_title);
		TextView tvPrompt = (TextView)mMenuView.findViewById(R.id.tv_popwindow_transfer_prompt);
		TextView tvPrompt2 = (TextView)mMenuView.findViewById(R.id.tv_popwindow_transfer_prompt2);
		Button btn_cancel = (Button)mMenuView.findViewById(R.id.btn_popwindow_transfer);
		//确定
	    ImageView imgPhoto = (ImageView)mMenuView.findViewById(R.id.btn_pick_photo);
		imgPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mCustomDialog.dismiss();
					}
				});
		
		//取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});
		tvTitle.setText(title);
		tvPrompt.setText(Prompt);
		tvPrompt2.setText(Prompt2);
		DialogUtil.show(mCustomDialog);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the activity. The field is
		// cleared so that a later bombBox call would create a new dialog.
		DialogUtil.dismiss(mCustomDialog);
		mCustomDialog=null;
	}
}
