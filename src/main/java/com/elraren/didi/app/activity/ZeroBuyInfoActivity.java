/*
 * Shows the detail page of a zero-price draw item. It loads the item's detail, its picture
 * carousel and a share link from the server, then fills the price and title spans, the countdown
 * and the winner block, and runs the join-and-buy flow. Every server reply arrives in result,
 * keyed by a flag, and several replies start the next request: a detail reply asks for images and
 * the share link, and a buy reply starts result polling. The field status comes from the launching
 * intent and becomes 2 when the countdown ends; it picks which detail request is sent and what the
 * bottom button does. Views carry state in their tags: tvBuy holds the latest detail object and
 * tvMyCode the share settings.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IFreeBuy;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.FreeBuyImpl;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.bean.ZeroBuyInfo;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.customView.banner.holder.NetworkImageHolderView;
import com.elraren.didi.app.customView.countdownview.CountdownView;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshScrollView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.app.utils.ViewFindUtils;
import com.elraren.didi.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 免费购物详情
 * 
 */
public class ZeroBuyInfoActivity extends BaseActivity implements
		View.OnClickListener, IHttpResult, CountdownView.OnCountdownEndListener,
		PullToRefreshBase.OnRefreshListener {

	RelativeLayout layoutNoneNet, layoutBody;
	Button btNoneNet;
	ScrollView scroll;
	PullToRefreshScrollView pullScrollView;
	TextView tvStatus, tvDesc, tvPrice, tvJoinNum, tvGetName, tvLeftTimeHint,tvMyCode,tvBuy;
	TextView tvPublishHint, tvGetAds, tvPublishTime, tvLuckyNo;
	LinearLayout layoutPublishInfo;
	RelativeLayout layoutImgTxt, layoutFooterBar;
	private ArrayList<View> listViews;
	ConvenientBanner viewBanner;
	WebView webIntro;
	CountdownView timeView;
	private String mHomeId;
	private String mUserId;
	ImageView imgGetHead;
	private List<String> networkImages;
	UmengCustomShareBoard shareBoard = null;
	/**
	 * gId and pId are filled from each detail reply; later image, buy, share and refresh requests
	 * read them, so until the first detail arrives they hold empty strings.
	 */
	String gId = "",pId="";
	/**
	 * isTimeEnd marks that the countdown finished, isShare records whether the last buy carried a
	 * bank code, and isShow tracks whether the activity is in the foreground so that background
	 * refreshes stay quiet.
	 */
	boolean isTimeEnd=false,isShare=false,isShow=true;
	/**
	 * Set from the intent (default 0) and changed to 2 by onEnd; 1 selects the product-info
	 * request and the buy behaviour of the bottom button, and any other value selects the
	 * period-info request and a jump to the draw list.
	 */
	private int status;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String id = getIntent().getStringExtra("id");
		// Read before getData runs, because getData uses status to choose between the two detail
		// endpoints.
		status = getIntent().getIntExtra("status", 0);

		setContentView(R.layout.activity_zero_buy_info);
		loadTitleBar(true, "商品详情", null);
		initialView();
		// The id is stored on the retry button so that the no-network click handler can resend the
		// same request later.
		btNoneNet.setTag(id);

		// With no network, no request is made and the body is swapped for the no-network page,
		// whose button retries.
		if (BaseApplication.getInstance().isNetworkAvailable()) {
			showProgressToast("");
			getData(id);
		} else {
			layoutBody.setVisibility(View.GONE);
			layoutNoneNet.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the fixed views and inflates the detail block into the pull-to-refresh scroll view;
	 * this must run before getData, because result writes into these fields.
	 */
	private void initialView() {

		layoutNoneNet = (RelativeLayout) findViewById(R.id.no_net_page);
		btNoneNet = (Button) findViewById(R.id.no_net_btn);
		layoutBody = (RelativeLayout) findViewById(R.id.layout_body);
		pullScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView5);
		tvMyCode=(TextView) findViewById(R.id.tv_my_code);
		tvBuy=(TextView) findViewById(R.id.tv_buy);
		layoutFooterBar=(RelativeLayout) findViewById(R.id.layout_footer_bar);
		
		pullScrollView.setOnRefreshListener(this);
		// Only pull-down refresh is enabled, so onPullUpToRefresh is never needed.
		pullScrollView.setPullRefreshEnabled(true);
		pullScrollView.setPullLoadEnabled(false);
		pullScrollView.setScrollLoadEnabled(false);
		
		scroll = pullScrollView.getRefreshableView();
        // The content stays hidden until the first non-empty detail reply makes it visible in
        // result.
        scroll.setVisibility(View.GONE);
        
		View view = LinearLayout.inflate(
				ZeroBuyInfoActivity.this,
				R.layout.include_zero_buy_info, null);
		
		tvLeftTimeHint = (TextView) ViewFindUtils.find(view,
				R.id.tv_left_time_hint);
		viewBanner = (ConvenientBanner) ViewFindUtils.find(view,
				R.id.banner_view);
		
		tvStatus = (TextView) ViewFindUtils.find(view, R.id.tv_status);
		tvDesc = (TextView) ViewFindUtils.find(view, R.id.tv_info_des);
		tvPrice = (TextView) ViewFindUtils.find(view, R.id.tv_price);
		tvJoinNum = (TextView) ViewFindUtils.find(view, R.id.tv_join_num);
		tvGetName = (TextView) ViewFindUtils.find(view, R.id.tv_info_user);
		tvGetAds = (TextView) ViewFindUtils.find(view, R.id.tv_info_user_ads);
		tvPublishTime = (TextView) ViewFindUtils.find(view,
				R.id.tv_info_publish_time);
		tvLuckyNo = (TextView) ViewFindUtils.find(view, R.id.tv_info_lucky_num);
		tvPublishHint = (TextView) ViewFindUtils.find(view,
				R.id.tv_publish_hint);
		
		layoutImgTxt = (RelativeLayout) ViewFindUtils.find(view,
				R.id.layout_img_txt_info);
		layoutPublishInfo = (LinearLayout) ViewFindUtils.find(view,
				R.id.layout_publish_getinfo);
		webIntro = (WebView) ViewFindUtils.find(view, R.id.web);
		webIntro.setWebViewClient(new WebViewClient());
		webIntro.getSettings().setJavaScriptEnabled(true);

		// 禁止长按复制粘贴
		webIntro.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView never gets it.
				return true;
			}
		});
		imgGetHead = (ImageView) ViewFindUtils.find(view, R.id.img_info_userhead);
		timeView = (CountdownView) ViewFindUtils.find(view, R.id.tv_countdown);
		// When the countdown reaches zero, onEnd switches the page to the drawn state and reloads.
		timeView.setOnCountdownEndListener(this);// 事件监听

		btNoneNet.setOnClickListener(this);
		tvMyCode.setOnClickListener(this);
		tvBuy.setOnClickListener(this);
		imgGetHead.setOnClickListener(this);
		tvGetName.setOnClickListener(this);
		layoutImgTxt.setOnClickListener(this);
		
		shareBoard = new UmengCustomShareBoard(this);
		// The inflated block only becomes visible after it is added to the scroll view; every view
		// found above belongs to it.
		scroll.addView(view);
	}
	
	
	/**
	 * Both branches send the same id and token; status 1 asks for product info and any other
	 * status asks for period info, and either reply comes back to result with flag 1.
	 */
	private void getData(String id) {
		if(status==1){
			IFreeBuy api = new FreeBuyImpl();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
			api.freeBuyProductInfo(params, this);
		}else{
			IFreeBuy api = new FreeBuyImpl();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
			api.freeBuyPeriodInfo(params, this);
		}
	}

	/**
	 * Uses gId, so this is only meaningful after a detail reply has set it; the reply comes back
	 * as flag 2.
	 */
	private void getImages() {
		// 商品介绍图片
		IFreeBuy api = new FreeBuyImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", gId);
		api.freeBuyProductImages(params, this);
	}

	    //获取分享连接
	    public void httpShareUrl() {
	        IShare api = new ShareImpl();
	        HashMap<String, String> params = new HashMap<String, String>();
	        params.put("source", "4");
	        params.put("uid", BaseApplication.getInstance().user.getId());
	        api.getShareUrl(params, this);

	    }
	    
	    
	    //购买夺宝号码
	    public void buyCode(String payType,String payBank){
	    		if(!TextUtils.isEmpty(payBank)){
	    			isShare=true;
	    		}else{
	    			isShare=false;
	    		}
	    		showProgressToast("");
			IFreeBuy api = new FreeBuyImpl();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", pId);
			params.put("source", "4");
			params.put("payType", payType);//支付类型
			params.put("payBank", payBank);//银行代码
			params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
			api.freeBuyCode(params, this);
		}
	    
	    
	    //查询购买结果
	    private void buyResult(){
	    		IFreeBuy api = new FreeBuyImpl();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", pId);
			params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
			api.freeBuyResult(params, this);
		}
	    
	    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			// Both extras read view tags: the share settings appear only after the flag 12 reply,
			// and the detail only after the flag 1 reply, so either may be null.
			case R.id.tv_my_code:// 我的号码
				GetShareUrl.Free free=null;
				if(v.getTag()!=null){
					free=(GetShareUrl.Free)v.getTag();
				}
				ZeroBuyInfo zInfo=null;
				if(tvBuy.getTag()!=null){
					 zInfo=(ZeroBuyInfo)tvBuy.getTag();
				}
				startActivity(new Intent(getApplicationContext(),
						ZeroBuyMyCodeActivity.class).putExtra("flag", 1).putExtra("free", free).putExtra("info", zInfo).putExtra("status", status).putExtra("isShare", isShare));
				break;
			case R.id.tv_buy:// 点击“参与”按钮，其他状态跳转到0元夺宝
				// For status 1 the button acts only once a detail object is attached: if the user
				// already bought, the share board opens; otherwise a buy of pay type 1 with no
				// bank is sent.
				if(status==1){
					if(v.getTag()!=null){
						ZeroBuyInfo info = (ZeroBuyInfo)v.getTag();
						int buyNum = info.getIs_buy();
						if(buyNum>0){//已购买
							//弹出分享面板
							shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
						}else{
							buyCode("1", "");
						}
					}
				}else{//未开始和已开奖的
					toZeroBuy();
				}
				break;
			case R.id.no_net_btn:// 网络请求错误按钮
				// Retries only when the network is back and the original id is still on the button
				// tag.
				if (BaseApplication.getInstance().isNetworkAvailable()
						&& btNoneNet.getTag() != null) {
					String id = (String) btNoneNet.getTag();
					showProgressToast("");
					getData(id);
				}
				break;
			case R.id.img_info_userhead:
			case R.id.tv_info_user:// 获奖人信息
				// Both the avatar and the name open the winner's personal page, and only when the
				// detail supplied both ids.
				if (!TextUtils.isEmpty(mHomeId)&&!TextUtils.isEmpty(mUserId)) {
					startActivity(new Intent(getApplicationContext(),
							PersonalCenterActivity.class).putExtra("home_id",
							mHomeId).putExtra("id",mUserId));
				}
				break;
			case R.id.layout_img_txt_info:// 图文详情
				startActivity(new Intent(getApplicationContext(),
						GoodsInfo_TextImgActivity.class).putExtra("gId", gId)
						.putExtra("isZeroBuy", true));
				break;
		}
	}
	
	
	//跳转到0元夺宝
	private void toZeroBuy(){
		Intent intent = new Intent(getApplicationContext(),
				ZeroBuyActivity.class);
		// CLEAR_TOP brings an existing draw-list activity forward and closes the activities above
		// it, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	//给轮播图加载数据
	private void setAdsList(ArrayList<String> imgs) {
		
		// Reset before InitAdsViewPager refills it, so a refresh replaces the carousel pictures
		// instead of adding to them.
		networkImages = new ArrayList<String>();
		listViews = InitAdsViewPager(imgs);

		viewBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView(false);
			}
		}, networkImages);


		//设置轮播图图标展示位置  
		if (networkImages.size() > 1) {
			// 设置两个点图片作为翻页指示器，不设置则没有指示器，可以根据自己需求自己加入
			viewBanner.setPageIndicator(new int[] { R.drawable.gray_point,
					R.drawable.red_point });
			// 设置指示器的方向居中
			viewBanner
					.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
			
			//设置轮播图滑动事件
			viewBanner.setManualPageable(true);
		} else {
			viewBanner.setManualPageable(false);//不能手动翻页
		}
	}
	
	//加载轮播图数据
	private ArrayList<View> InitAdsViewPager(ArrayList<String> imgs) {

		ArrayList<View> listViews = new ArrayList<View>();
		for (int i = 0; i < imgs.size(); i++) {
			ImageView imageView = new ImageView(this);
			String url = HomeConfig.HOME_IMG_WEBSITE_OF_ZERO_BUY_BIG
					+ (String) imgs.get(i);
			networkImages.add(url);

			ImageLoader loader = ImageLoader.getInstance();
			loader.displayImage(url, imageView, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_info));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setPadding(0, 20, 0, 40);
			imageView.setLayoutParams(params);

			listViews.add(imageView);
		}
		return listViews;
	}

	/**
	 * Fills the page from one detail object. The local status shadows the field and only picks the
	 * title badge: 0 while time is left, 2 once the draw is done.
	 */
	private void setData(ZeroBuyInfo info) {
		String desc = "";
		String strPrice = null;
		String name = null, gDesc = null, strJoinNum = null;
		int status = -1;

		if (info != null) {
			desc = info.getDesc();
			strPrice = info.getPrice();
			long leftTime = info.getLeft_time();
			name = info.getGoods_name();
			gDesc = info.getGoods_brief();
			strJoinNum = info.getSales_num();
			// 剩余时间 >0表示未开奖，否则表示已开奖
			if (leftTime > 0) {// 进行中
				status = 0;
				tvLeftTimeHint.setVisibility(View.GONE);
				timeView.setVisibility(View.VISIBLE);
				tvPublishHint.setVisibility(View.GONE);
				layoutPublishInfo.setVisibility(View.GONE);
			} else {// 已结束
				tvLeftTimeHint.setVisibility(View.GONE);
				timeView.setVisibility(View.GONE);
				tvPublishHint.setVisibility(View.VISIBLE);
				layoutPublishInfo.setVisibility(View.VISIBLE);
				status = 2;// 已开奖
				String headUrl = info.getUser_avatar();
				String getName = info.getUser_name();
				String luckyCode = info.getLucky_code();
				String userAddr = info.getUser_addr();
				String publishTime = info.getRaff_time();

				ImageLoader loader = ImageLoader.getInstance();
				String imgUrl = HomeConfig.HOME_USER_IMG_WEBSITE + headUrl;
				// The avatar URL is kept in the tag, so a refresh that returns the same winner
				// does not load the image again.
				if (!imgUrl.equals(imgGetHead.getTag())) {
					imgGetHead.setTag(imgUrl);
					loader.displayImage(imgUrl, imgGetHead, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
				}

				String strName = "获奖者：" + getName;
				// The span starts at 4, the length of the prefix 获奖者：, so only the winner's name
				// is coloured; the address and time lines below start at 3 and 5 for the same
				// reason.
				tvGetName.setText(TextViewUtil.setForegroundColorSpan(strName,
						4, strName.length(), "#30baf4"));

				String strAdrs = "来自：" + userAddr;
				tvGetAds.setText(TextViewUtil.setForegroundColorSpan(strAdrs, 3,
						strAdrs.length(),
						getResources().getString(R.string.status_publish_color)));

				String strTime = "开奖时间：" + publishTime;
				tvPublishTime.setText(TextViewUtil.setForegroundColorSpan(
						strTime, 5, strTime.length(), getResources()
								.getString(R.string.txt_color_black)));

				tvLuckyNo.setText(luckyCode);
			}

			// The countdown is stopped and then restarted from the newly returned time; the server
			// value is multiplied by 1000, so 90 becomes 90000.
			timeView.stop();
			timeView.start(leftTime * 1000);
		}

		if (name != null) {
			// 参与人数
			strJoinNum = strJoinNum + " 人";
			SpannableString strNum = TextViewUtil
					.setForegroundColorSpanAndSize(strJoinNum,
							strJoinNum.length() - 1, strJoinNum.length(),
							"#333333", ResourceUtils.sp2px(this, 12));
			tvJoinNum.setText(strNum);

			// 商品状态
			Drawable drawable = null;
			switch (status) {
			case 0://进行中
				drawable = getResources().getDrawable(
						R.drawable.ic_progress_status);
				break;

			case 1://倒计时开奖
				drawable = getResources().getDrawable(
						R.drawable.ic_countdown_status);
				break;

			case 2://已开奖
				drawable = getResources().getDrawable(
						R.drawable.ic_publiced_status);
				break;

			case 3://已售完
				drawable = getResources().getDrawable(
						R.drawable.ic_soldout_status);
				break;
			}

			// 商品名字与商品描述
			if (!TextUtils.isEmpty(gDesc)) {

				// The leading 图片 is a placeholder: the ImageSpan over its two characters draws the
				// status badge, and the brief at the end is red from index length minus brief
				// length.
				String str = "图片 " + name + gDesc;
				SpannableString msp = new SpannableString(str);
				msp.setSpan(
						new ForegroundColorSpan(Color.parseColor("#ef2828")),
						str.length() - gDesc.length(), str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Bounds must be set before the ImageSpan uses the drawable, or it has no size to
				// draw.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				msp.setSpan(new ImageSpan(drawable), 0, 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvDesc.setText(msp);
			} else {

				SpannableString msp = new SpannableString("图片 " + name);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				msp.setSpan(new ImageSpan(drawable), 0, 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvDesc.setText(msp);
			}

		}

		// In "¥0  原价：¥" the characters 0 and 1 are "¥0", which get 20sp and orange; index 7 is the
		// second ¥, so the strike-through covers "¥" plus the original price.
		String str = "¥0  原价：¥" + strPrice;
		SpannableString sPrice = new SpannableString(str);
		sPrice.setSpan(
				new AbsoluteSizeSpan(ResourceUtils.sp2px(this, 20)), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sPrice.setSpan(
				new ForegroundColorSpan(Color.parseColor("#fe5008")), 0, 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sPrice.setSpan(new StrikethroughSpan(), 7, str.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPrice.setText(sPrice);
		
		int buyNum = info.getIs_buy();
		// isHaveBuy reads the field status, not the local one above, so the button text follows
		// how the page was opened.
		isHaveBuy(buyNum);

		
		if (!TextUtils.isEmpty(desc)) {
			// The desc field is loaded as a URL into the intro WebView, and only when it is
			// non-empty.
			webIntro.loadUrl(desc);
		}

	}
	
	/**
	 * For status 1 the text depends on whether the user already bought; in every other status the
	 * button always points to more draws.
	 */
	private void isHaveBuy(int buyNum){
		if(status==1){
			if(buyNum>0){//已购买
				tvBuy.setText("分享得夺宝号码");
			}else{
				tvBuy.setText("立即参与");
			}
		}else{//只显示商品是0元夺宝的正在进行中的商品
				tvBuy.setText("参与更多0元夺宝");
		}
	}

	//设置分享内容
    private void setDialogData(GetShareUrl.Free free) {
    		String url="";
    		 if (free != null) {
                 String freeUrl = free.share_link;
                 
                 
                 if (freeUrl != null) {
                	 
                		 if(freeUrl.contains("?")){
                			 freeUrl += "&id="
                                     + BaseApplication.getInstance().user.getId()+"&pid="+pId;
                		 }else{
                			 freeUrl += "?id="
                                     + BaseApplication.getInstance().user.getId()+"&pid="+pId;
                		 }
                     
                     if(freeUrl.contains("http")){
                    		 url=freeUrl;
                     }else{
                    		url="http://"+freeUrl;
                    	}
                 } else {
                     url = HomeConfig.default_SHARE_URL;
                 }
             } else {
                 url = HomeConfig.default_SHARE_URL;
             }
    		 String title=getResources().getString(R.string.default_share_title);                    
            String msg = getResources().getString(R.string.default_share_content);
            String imgUrl = HomeConfig.SHARE_ICON;//分享显示的图标  
            if(free!=null){
            		// Custom text is used only when share_only_link is 0; each empty field falls
            		// back to the default, and an empty image falls back to the goods picture of
            		// the detail held on tvBuy, or to the default icon.
            		if(free.share_only_link==0){//不只分享链接时使用自定义的分享信息
            			msg = free.share_desc;
            			if(TextUtils.isEmpty(msg)){
            				msg=getResources().getString(R.string.default_share_content);
            	        } 
            			title = free.share_name;
            			if(TextUtils.isEmpty(title)){
            				title=getResources().getString(R.string.default_share_title);
            			}
            			imgUrl = free.share_img; 
            	        if (TextUtils.isEmpty(imgUrl)) {
            	        	imgUrl=HomeConfig.SHARE_ICON; 
            	        	if(tvBuy.getTag()!=null){
            	        		ZeroBuyInfo zInfo=(ZeroBuyInfo)tvBuy.getTag();
            	        		imgUrl=HomeConfig.HOME_IMG_WEBSITE_OF_ZERO_BUY+zInfo.getGoods_picture();
            	        	}
            	        }
            		}
            }
            
            shareBoard.setShareContent(msg, title, url,imgUrl,null); 
            
            LogUtils.e(String.format("0元夺宝详情页分享: msg=%s,title=%s,url=%s,imgUrl=%s",msg,title,url,imgUrl));
            
    }

	@Override
	public void result(Object... args) {

		// args[0] is the success flag; on success args[1] is the request flag and args[2] the
		// reply map, and on failure args[2] is the error message.
		boolean isSuc = (Boolean) args[0];

		if (isSuc) {

			int flag = (Integer) args[1];
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) args[2];
			switch (flag) {
			
				case 1://商品详情
					if (map == null || map.size() == 0) {
						// An empty detail after the countdown ended, in the drawn state and in the
						// foreground, means the draw result is not ready yet, so the same period
						// is asked for again; this repeats until data arrives or the page leaves
						// the foreground.
						if(isTimeEnd&&status==2&&isShow){
							showProgressToast("");
							getData(pId);
						}else{
							pullScrollView.onPullDownRefreshComplete();
							hideProgressToast();
						}
						return;
					}

					scroll.setVisibility(View.VISIBLE);
	                layoutFooterBar.setVisibility(View.VISIBLE);
					ZeroBuyInfo info = (ZeroBuyInfo) map.get("info");
					 // gId and pId must be set before setData and getImages, since the image and
					 // share requests and later buys read them.
					 gId =info.getGoods_id();
					 pId = info.getPeriod_id();
					setData(info);
					
					// 获奖人信息
					mHomeId = info.getUser_home_id();
					mUserId = info.getUser_id();
					layoutImgTxt.setTag(info);
					// Both tags are refreshed on every detail reply, so the buy and code pages
					// always receive the newest detail object.
					tvBuy.setTag(info);
					getImages();
					httpShareUrl();
					// The pull-to-refresh indicator is closed once the detail has loaded.
					pullScrollView.onPullDownRefreshComplete();
					hideProgressToast();
					layoutBody.setVisibility(View.VISIBLE);
					layoutNoneNet.setVisibility(View.GONE);
					break;
			
				case 2://商品图片
					if (map == null || map.size() == 0) {
						return;
					}

					// The images map carries an ArrayList under imgList, which replaces the
					// carousel contents.
					ArrayList<String> imgList = (ArrayList<String>) map
							.get("imgList");
					setAdsList(imgList);
					break;
					
				case 3://购买请求完成，查询购买结果
					// A successful buy request does not say whether the purchase went through, so
					// the result query starts here.
					buyResult();
					break;
					
				case 4://购买结果
					if (map == null || map.size() == 0) {
						return;
					}
					int buyFlag = (Integer) map.get("buyFlag");
					// buyFlag 0 means bought: the cached detail's purchase count goes up by one (0
					// becomes 1), the button switches to the share text and the code page opens
					// with flag 2; -1 shows the server message; 1 asks again at once.
					if(buyFlag==0){//购买成功
						ZeroBuyInfo buyInfo=null;
						if(tvBuy.getTag()!=null){
							buyInfo=(ZeroBuyInfo)tvBuy.getTag();
							int buyNum = buyInfo.getIs_buy();
							buyNum++;
							isHaveBuy(buyNum);
							buyInfo.setIs_buy(buyNum);
							tvBuy.setTag(buyInfo);
						}
						GetShareUrl.Free freeObj=null;
						if(tvMyCode.getTag()!=null){
							freeObj=(GetShareUrl.Free)tvMyCode.getTag();
						}
						startActivity(new Intent(getApplicationContext(),
								ZeroBuyMyCodeActivity.class).putExtra("flag",2).putExtra("free", freeObj).putExtra("info", buyInfo).putExtra("status", status).putExtra("isShare", isShare));
						// Reset after it has been passed on, so a later buy without a bank code
						// does not carry it over.
						isShare=false;
						hideProgressToast();
					}else if(buyFlag==-1){//购买不成功的情况
						String msg = (String) map.get("msg");
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						hideProgressToast();
					}else if(buyFlag==1){//继续轮询
						buyResult();
					}
			    	
					break;

				case 12://分享0元夺宝
					if (map != null && map.size() != 0) {
						GetShareUrl getShareUrl = (GetShareUrl) map.get("shareUrl");
			            // The share settings are stored on tvMyCode only when present;
			            // setDialogData also accepts null and then uses the defaults.
			            GetShareUrl.Free free = getShareUrl.free;
			            if(free!=null){
			               	tvMyCode.setTag(free);
			            }
						setDialogData(free);
					}
					hideProgressToast();
					break;
			}
		} else {
			
			String msg = "";
			// With the network up, the server's message is shown; otherwise a fixed network-error
			// text is shown. Either way the refresh indicator and progress toast are closed.
			if(BaseApplication.getInstance().isNetworkAvailable()){
				msg = (String) args[2];
			}else{
				msg=getString(R.string.pull_to_refresh_network_error);
			}
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
			pullScrollView.onPullDownRefreshComplete();
			hideProgressToast();
		}

	}

	//倒计时的控件
	@Override
	public void onEnd(CountdownView cv) {
		tvLeftTimeHint.setVisibility(View.VISIBLE);
		cv.setVisibility(View.GONE);
		isTimeEnd=true;
		status=2;
		if(BaseApplication.getInstance().isNetworkAvailable()){
			// The progress toast is shown only in the foreground, but the reload still happens in
			// the background.
			if(isShow){
				showProgressToast("");
			}
			getData(pId);
    	}
	}

	

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared while paused, so countdown-driven reloads show no progress toast and empty
		// replies are not re-polled.
		isShow=false;
	}


	@Override
	protected void onResume() {
		super.onResume();
		isShow=true;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share results come back through activity results and are handed to the share library
		// only when the returned intent is not null; any exception it throws is printed and
		// ignored.
		if(data!=null){
			try {
				UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}


	@Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
	    String id;
	    // Status 1 refreshes with gId and any other status with pId, matching the two endpoints in
	    // getData; isTimeEnd is cleared so an empty reply ends the refresh instead of re-polling.
	    if(status==1){
	    	id=gId;
	    }else{
	    	id=pId;
	    }
	    getData(id);
	    isTimeEnd=false;
    }

    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed together with the activity so that its loaded page is torn
		// down.
		webIntro.destroy();
	}
}
