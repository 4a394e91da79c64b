/*
 * Shows one paged, pull-to-refresh list of zero-buy items, chosen by the status given to
 * newInstance: 1 for items not yet revealed, 2 for revealed ones. getData sends the request with
 * this fragment as the IHttpResult callback, and result() either replaces the list or appends to
 * it. The choice depends on mIsStart and page, so every caller sets both before calling getData.
 * The first-page reply also fills isBindPhone and isNoneAddress. zeroClick uses them to block
 * entry and open binding or address screens, and a return from those screens with result code 11
 * or 33 reloads page 1.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elraren.didi.app.activity.AddressInfoActivity;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.BindVerifyPhoneCodeActivity;
import com.elraren.didi.app.activity.UserLoginBindActivity;
import com.elraren.didi.app.activity.ZeroBuyActivity;
import com.elraren.didi.app.activity.ZeroBuyInfoActivity;
import com.elraren.didi.app.adapter.ZeroBuyAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IFreeBuy;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.FreeBuyImpl;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.bean.SecutitySettingMsgBean;
import com.elraren.didi.app.bean.ZeroBuy;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZeroBuy1_2Fragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,View.OnClickListener,ZeroBuyAdapter.IZeroBuyClick, IHttpResult {

	private View view;
	private Activity mActivity;
	LinearLayout layoutNoData;
	ImageView imgNone;
	TextView tvNone;
	
	private int page = 1;
	private int status;
	
	PullToRefreshListView lvRefresh;
	ListView lv;
	ZeroBuyAdapter adapter;
	
	RelativeLayout layoutNoNetword;
	Button btNoNet;
	
	private boolean mIsStart = true;
	
	int isBindPhone;
	int isNoneAddress;
	
	boolean isShow = true;
	
	/**
	 * Reloads page 1 when a delayed message from timeEnd arrives. The progress toast appears only
	 * while the fragment is resumed (isShow), and nothing happens when offline.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mIsStart = true;
			page = 1;
			if(BaseApplication.getInstance().isNetworkAvailable()){
				if(isShow){
				((BaseActivity)mActivity).showProgressToast("");
				};
				getData();
				
			}
			
			
		}
	};
	private CustomDialog mCustomDialog;
	
	
	
	   public static ZeroBuy1_2Fragment newInstance(int status) {
		   ZeroBuy1_2Fragment f = new ZeroBuy1_2Fragment();
	        Bundle b = new Bundle();
	        b.putInt("status", status);
	        f.setArguments(b);
	        return f;
	    }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is only guaranteed non-null for instances built through newInstance.
		status = getArguments().getInt("status");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is cached, so views are found, the adapter is built and the first load
		// runs only once per fragment instance; later calls just detach and return the same view.
		if( view == null ){
			mActivity = getActivity();
			view = inflater.inflate( R.layout.fragment_zero_buy, container, false);
			initialView();
			if(BaseApplication.getInstance().isNetworkAvailable()){
				((BaseActivity)mActivity).showProgressToast("");
				getData();
			}else{
				layoutNoNetword.setVisibility(View.VISIBLE);
				lvRefresh.setVisibility(View.GONE);
			}
		}
		//缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent中删除，要不然会发生异常
		ViewGroup parent = (ViewGroup) view.getParent();
		if( parent != null ){
			parent.removeView( view );
		}
		return view;
		
	}
	
	private void initialView(){
		layoutNoData = (LinearLayout)ViewFindUtils.find(view, R.id.layout_none_data);
		imgNone = (ImageView)ViewFindUtils.find(view, R.id.img_none);
		tvNone = (TextView)ViewFindUtils.find(view, R.id.tv_none);
		String strHint = "";
		// Any status other than 1 or 2 leaves the empty-list hint blank.
		if(status == 1){
			strHint = "暂无可夺宝商品";
		}else if(status == 2){
			strHint = "暂无已揭晓商品";
		}
		tvNone.setText(strHint);
		imgNone.setImageResource(R.drawable.none_commission);
		
		lvRefresh = (PullToRefreshListView)ViewFindUtils.find(view, R.id.lv_refresh);
		lvRefresh.setPullRefreshEnabled(true);
		// Pull-up loading is off, and scroll loading is on, so the next page is requested by
		// scrolling to the bottom, which calls onPullUpToRefresh.
		lvRefresh.setPullLoadEnabled(false);
		lvRefresh.setScrollLoadEnabled(true);
		lvRefresh.setOnRefreshListener(this);
		lv = lvRefresh.getRefreshableView();
		layoutNoNetword = (RelativeLayout)ViewFindUtils.find(view, R.id.no_net_page);
		btNoNet = (Button)ViewFindUtils.find(view,R.id.no_net_btn);
		adapter = new ZeroBuyAdapter(mActivity,status);
		adapter.adapterClick(this);
		lv.setAdapter(adapter);
		lv.setDividerHeight(ResourceUtils.getXml_Dp(mActivity, R.dimen.half_dpi));
		lv.setSelector(android.R.color.transparent);
		lv.setOnItemClickListener(this);
		btNoNet.setOnClickListener(this);
	}
	
	
	private void getData(){
		
		// Only the status 1 request sends the stored token; the revealed-list request is sent
		// without it.
		if(status == 1){
			//未揭晓
			IFreeBuy api = new FreeBuyImpl();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("page",String.valueOf(page));
			params.put("perpage",String.valueOf(HomeConfig.PAGE_SIZE));
			String token =SystemPreferences.getString(HomeConfig.KEY_TOKEN);
			params.put("token",token);
			api.getProductList(params,this);
			
		}else{
		  //已揭晓
		  IFreeBuy api = new FreeBuyImpl();
		  HashMap<String, String> params = new HashMap<String, String>();
	      params.put("page",String.valueOf(page));
	      params.put("perpage",String.valueOf(HomeConfig.PAGE_SIZE));
		  api.freeBuyPeriodList(params,this);
		}
	}
	
	private void getSecuritySettingBean(){
		((BaseActivity)mActivity).showProgressToast("");
		HashMap<String, String> params = new HashMap<String, String>();
		IInfo api = new InfoImpl();
		String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
		params.put("token", token);
		api.SecuritySettingUserMsg(params, this);
	}
	
	@Override
	public void onClick(View v) {
		// When offline, page and mIsStart keep their old values, but the request is still sent, so
		// its failure path shows the network error toast.
		if(BaseApplication.getInstance().isNetworkAvailable()){
   		 mIsStart = true;
   		 page = 1;
   		 }
   		 getData();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  zeroClick(position,status);
	}

	//zeroClick(int pos,int flag)---->(item位置，未揭晓或已揭晓：1/2)
	@Override
	public void zeroClick(int pos,int flag) {
		String strId = "";
		//未揭晓点击
		if(flag == 1){
			// Guards against a position past the loaded items, such as a footer row or an emptied
			// list.
			if(adapter.getList().size() <= pos){
				return;
			}
			int goods_status = adapter.getList().get(pos).getGoods_status();
			if(goods_status == 1){
				Toast.makeText(mActivity, "活动尚未开始", Toast.LENGTH_SHORT).show();
				return;
			}
			// isBindPhone and isNoneAddress default to 0 until a first-page reply carries them, so
			// clicks before that prompt for phone binding.
			if(isBindPhone == 0){
				//增加是否绑定手机并填写收获地址判断
				showDialog(1);
					return;
			}
			else{
				 if(isNoneAddress == 0){
						//isNoneAddress：是否填写收货地址（0:否，1:是）
						showDialog(2);
						return;
					}
			}
			strId = adapter.getList().get(pos).getGoods_id();
		}else{
			//已揭晓点击
			//(加判断,避免空数据或下一页无数据时不能点击进入详情)
			if(adapter.getList().size() <= pos){
				return;
			}
			strId = adapter.getList().get(pos).getPeriod_id();
		}
		
		// The detail screen gets the goods id for status 1 or the period id for status 2, plus
		// this fragment's status.
		startActivity(new Intent(mActivity,ZeroBuyInfoActivity.class).putExtra("id", strId).putExtra("status", status));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(BaseApplication.getInstance().isNetworkAvailable()){
   		 mIsStart = true;
   		 page = 1;
   		 }
		 getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// page is advanced only when online; offline, the same page is requested again and fails.
		if(BaseApplication.getInstance().isNetworkAvailable()){
   		 mIsStart = false;
   		 page++;
   		 }
   		 getData();
		
	}
	
	@Override
	public void timeEnd(){
	  // Schedules one reload of page 1 three seconds later through handler; onDestroy clears
	  // pending messages.
	  handler.sendEmptyMessageDelayed(1, 3000);	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isShow = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isShow = false;
	}
	
	@Override
	public void result(Object... object) {
		// object[0] is the success flag and object[1] the request flag (1 for the item list, 2 for
		// the security-settings bean). On success object[2] is the payload; on failure it is the
		// error text.
		boolean isTrue = (Boolean) object[0];
		if (isTrue) {
			int flag = (Integer) object[1];
			switch (flag) {
			case 1:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) object[2];
				// An empty reply only stops the progress and refresh indicators; the list and the
				// has-more state are left unchanged.
				if(map==null || map.size()==0){
					((ZeroBuyActivity)mActivity).progressHide();
					lvRefresh.onPullDownRefreshComplete();
					lvRefresh.onPullUpRefreshComplete();
					return;
				}
				//hasMoreData
				@SuppressWarnings("unchecked")
				ArrayList<ZeroBuy> zList =(ArrayList<ZeroBuy>) map.get("zList");
				boolean hasMoreData = true;
				// A page shorter than HomeConfig.PAGE_SIZE is taken as the last one. For example,
				// with a page size of 10, a reply of 7 items turns off further scroll loading.
				if(zList==null || zList.size() < HomeConfig.PAGE_SIZE){
					// 取消刷新更多
					hasMoreData = false;
				}
				ArrayList<ZeroBuy> data = null;
				// A first-page load replaces the list, shows the list view, shows the no-data
				// layout if the page is empty, and refreshes the bind and address flags. A later
				// page is appended to the adapter's current list, or used as-is if that list is
				// empty.
				if (mIsStart) {
					data = zList;
					layoutNoNetword.setVisibility(View.GONE);
					lvRefresh.setVisibility(View.VISIBLE);
					layoutNoData.setVisibility(zList == null || zList.isEmpty() ? View.VISIBLE : View.GONE);
					if(map.get("isBindPhone") != null){
						//isBindPhone：是否绑定手机（0:未绑定，1:已绑定）
						isBindPhone = (Integer)map.get("isBindPhone");
					}
					
					if(map.get("isNoneAddress") != null){
						//isNoneAddress：是否填写收货地址（0:否，1:是）
						isNoneAddress = (Integer)map.get("isNoneAddress");
					}
					
					((ZeroBuyActivity)mActivity).progressHide();
				} else {
					//<加载更多>
					data = (ArrayList<ZeroBuy>)adapter.getList(); 
					if (data != null && data.size() > 0) {
						if (zList != null) {
							data.addAll(zList);
						}
					} else {
						data = zList;
					}
				}

				// Both refresh indicators are completed on every list reply, whichever gesture
				// started it.
				adapter.setList(data);
				lvRefresh.onPullDownRefreshComplete();
				lvRefresh.onPullUpRefreshComplete();
				lvRefresh.setHasMoreData(hasMoreData);
				break;
			
			// Opens the phone-binding screen with the returned bean under request code 2, which
			// onActivityResult checks.
			case 2:
				SecutitySettingMsgBean bean = (SecutitySettingMsgBean)object[2];
				//进入绑定手机页
	      		Intent intentBindPhone = new Intent(mActivity, BindVerifyPhoneCodeActivity.class);
	      		intentBindPhone.putExtra("bean", bean);
	      		intentBindPhone.putExtra("flag", 0);
	      		startActivityForResult(intentBindPhone, 2);
				
			}
		} else {
			// 查询列表失败
			((ZeroBuyActivity)mActivity).progressHide();
			lvRefresh.onPullDownRefreshComplete();
			lvRefresh.onPullUpRefreshComplete();
			// A failure while offline shows the generic network message and leaves page untouched.
			if(!BaseApplication.getInstance().isNetworkAvailable()){
				Toast.makeText(mActivity,R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
				}else{
			// A failed next-page load rolls page back so the next scroll retries it. For example,
			// page 3 fails and becomes 2, and the next scroll requests 3 again.
			if(!mIsStart && page > 1 && (Integer) object[1] == 1){
				page--;
			}
			String error = (String) object[2];
			Toast.makeText(mActivity,error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 显示自定义dialog(绑定列表使用)
	 * */
	private  void showDialog(final int flag){
	         
		// The dialog is created lazily and reused for both prompts; onDestroy dismisses it and
		// clears the reference.
		if(mCustomDialog == null){
			mCustomDialog = CustomDialog.getInstance(mActivity);
		}
		
		 View cView = LinearLayout.inflate(mActivity,R.layout.dialog_zero_buy,null);
		 TextView tvTitle = (TextView)cView.findViewById(R.id.tv_title);
		 TextView tvDesc = (TextView)cView.findViewById(R.id.tv_desc);
		 TextView tvDescHint = (TextView)cView.findViewById(R.id.tv_desc_hint);
		 String left = "放弃";
		 String title,desc,descHint,right;
		 // flag 1 builds the phone-binding prompt; any other flag builds the delivery-address
		 // prompt.
		 if(flag == 1){
			 title = "未绑定手机号码";
			 desc = "您还未绑定手机号码哦~";
			 descHint = "需绑定手机号才能参与活动,快去绑定吧";
			 right = "前往绑定";
		 }
		 else{
			 title = "未填写收货地址";
			 desc = "您还未填写收货地址哦~";
			 descHint = "需填写收货地址才能参与活动,快去填写吧";
			 right = "前往填写";
		 }
		 tvTitle.setText(title);
		 tvDesc.setText(desc);
		 tvDescHint.setText(descHint);
		 TextView tvLeftBtn = (TextView)cView.findViewById(R.id.tv_left_btn);
		 TextView tvRightBtn = (TextView)cView.findViewById(R.id.tv_right_btn);
		 tvLeftBtn.setText(left);
		 tvRightBtn.setText(right);
		 ImageView imgClose = (ImageView)cView.findViewById(R.id.img_close);
		 mCustomDialog.hideHorLine();
		 mCustomDialog.withTitle(null).withMessage(null)
			.withDialogColor(getResources().getColor(R.color.white)).isCancelableOnTouchOutside(false)
			.withDuration(300).withEffect(Effectstype.Fadein).withButton1Text(null)
			.withButton2Text(null).setCustomView(cView,mActivity).show();
		 tvLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 mCustomDialog.dismiss();
			}
		});
		 tvRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both targets use request code 2, so returning with result code 11 or 33 reloads
				// the list.
				if(flag == 1){
					Intent intent = new Intent(getActivity(),UserLoginBindActivity.class);
	        		startActivityForResult(intent, 2);
					
				}else{
					  startActivityForResult(new Intent(mActivity,AddressInfoActivity.class).putExtra("flag", 2)
							  .putExtra("isConfirmAdrs", false),2);
				 }
				 mCustomDialog.dismiss();
					
			}
		});
		 imgClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 mCustomDialog.dismiss();
			}
		});
		
		DialogUtil.show(mCustomDialog);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DialogUtil.dismiss(mCustomDialog);
        mCustomDialog = null;
        // Drops any pending delayed reload so handler cannot call getData after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with result code 11 or 33 reloads page 1; other results are ignored.
		// mIsStart and page are reset even when offline.
		if(requestCode == 2 && (resultCode == 11 || resultCode == 33)){
			//绑定成功后，直接刷新列表
			mIsStart = true;
	   		 page = 1;
			if(BaseApplication.getInstance().isNetworkAvailable()){
				((BaseActivity)mActivity).showProgressToast("");
				getData();
			}
		}
	}
}
