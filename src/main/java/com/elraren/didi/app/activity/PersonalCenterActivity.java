/*
 * Shows one user's personal center: a header with avatar, level and experience, and three tabs
 * (buy records, goods won, shaidan posts) that share one scroll-loaded list. onCreate reads the
 * target home_id, afreshData fires the share-URL, first-tab and user-info requests, and every
 * response comes back through result(), dispatched on the response type in object[1]. The fields
 * flag, page and isStart hold the current tab, the page number and whether the next list response
 * replaces or appends. supportPos remembers which shaidan row a like, comment or detail screen
 * refers to, so result() and onActivityResult can update that row.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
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
import com.elraren.didi.app.adapter.PersonalCenterAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.IUserPage;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.api.impl.UserPageImpl;
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.bean.MyBuyRecord;
import com.elraren.didi.app.bean.ShaiDan;
import com.elraren.didi.app.bean.User;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own scroll-load listener, row click listener, HTTP callback, avatar click listener
 * and the adapter's row-action callback for like, comment and share.
 */
public class PersonalCenterActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, IHttpResult, View.OnClickListener, PersonalCenterAdapter.IClick {
	
	LinearLayout layoutNone;
	LinearLayout layoutHint;
	ImageView imgNone;
	TextView tvNone;
	/**
	 * Wraps lv; lv is taken from getRefreshableView, so both refer to the same list.
	 */
	PullToRefreshListView lvRefresh;
	ListView lv;
	/**
	 * Replaced by a new instance on every tab switch in tvClick, so list data never carries over
	 * between tabs.
	 */
	PersonalCenterAdapter adapter;
	
	/**
	 * Filled by setData with a fallback to phone, then email; tvClick passes it to each new
	 * adapter, and on first load tvClick runs before the user-info response, so that adapter gets
	 * the value held at that moment.
	 */
	private String username;
	
	//title
	ImageView imgHead;
	TextView tvUserName,tvLevel,tvValue;
	ImageView imgLevel;
	RelativeLayout layoutTitle;
	TextView tvRecord,tvGetGoods,tvShaiDan;	
	LinearLayout layoutShow;
	LinearLayout layoutBar;
	View lineHor;
	/**
	 * Current tab: 0 buy records, 1 goods won, 2 shaidan; these differ from the response types (1,
	 * 5, 4) that result() switches on.
	 */
	int flag=0;
	/**
	 * 1-based page number, reset to 1 by tvClick and raised by scroll loading.
	 */
	private int page=1;
	
	/**
	 * Compared with the logged-in user's home id to choose the title, the empty-list wording and
	 * whether the token is sent.
	 */
	private String home_id = "";//个人中心的头像ID 
	private String uId = "";
	
	/**
	 * Taken from the response only when a first page comes back non-empty.
	 */
	public int limitNum = -1;
	/**
	 * True means the next list response replaces the adapter's list; false means it appends to it.
	 */
	private boolean isStart = true;
	/**
	 * Index into the adapter's shaidan list, set before a like request or before opening a shaidan
	 * screen with request code 1.
	 */
	int supportPos = -1;
	//没有网络
	RelativeLayout mNoNetPage;
	/**
	 * Share settings from the share-URL response; when share_only_link is 0, share() takes its
	 * text and image from here.
	 */
	private GetShareUrl.ShareBean share;
	/**
	 * share_link from the share settings, with the logged-in user's id appended as a query
	 * parameter.
	 */
	private String shareUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		// Either extra may be absent; a null home_id never equals the user's id, so the page is
		// treated as someone else's.
		home_id = getIntent().getStringExtra("home_id");
		uId = getIntent().getStringExtra("id");
		// Title reads as "my" center only when a user is logged in and their home id matches
		// home_id.
		if(BaseApplication.getInstance().user != null){
			if(BaseApplication.getInstance().user.getHome_id().equals(home_id)){
				loadTitleBar(true, "我的个人中心", null);
			}else {
				loadTitleBar(true, "Ta的个人中心", null);
			}
		}else {
			loadTitleBar(true, "Ta的个人中心", null);
		}
		// Views must exist before afreshData, which toggles them and triggers requests whose
		// callbacks write to them.
		initialView();
		afreshData();
	}
	
	/**
	 * Also run by the retry button on the no-network page; with no network it only swaps the
	 * visible page and sends nothing.
	 */
	private void afreshData() {
		if(!BaseApplication.getInstance().isNetworkAvailable()){
			mNoNetPage.setVisibility(View.VISIBLE);
			lvRefresh.setVisibility(View.GONE);
		}else {
			mNoNetPage.setVisibility(View.GONE);
			lvRefresh.setVisibility(View.VISIBLE);
			// Hidden again by a list response or by any failure; the user-info response does not
			// hide it.
			showProgressToast("正在加载...");
			// Order of sending: share settings, tab 0's first page, user info; responses may
			// arrive in any order through result().
			httpShareUrl();
			tvClick(0);
			getPersonInfo();
		}
	}

	/**
	 * Binds the list, the header and the no-network page; pull-down and pull-up gestures are off
	 * and only reaching the bottom of the list triggers onPullUpToRefresh.
	 */
	private void initialView() {
		layoutNone = (LinearLayout) findViewById(R.id.layout_none);
		imgNone = (ImageView) findViewById(R.id.img_none);
		tvNone= (TextView) findViewById(R.id.tv_none);
		lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_personal_center);
		lvRefresh.setPullRefreshEnabled(false);
		lvRefresh.setPullLoadEnabled(false);
		lvRefresh.setScrollLoadEnabled(true);
		lvRefresh.setOnRefreshListener(this);
		lv = lvRefresh.getRefreshableView();
		// Kept hidden until the first list response in result() makes it visible.
		lv.setVisibility(View.GONE);
		lv.setDividerHeight(ResourceUtils.getXml_Dp(this, R.dimen.half_dpi));
		lv.setSelector(R.drawable.selector_listitem_bg);
		lv.setOnItemClickListener(this);
		//title
		View view = LayoutInflater.from(this).inflate(R.layout.item_personal_center_title, null);
		imgHead = (ImageView) view.findViewById(R.id.img_head);
		imgHead.setOnClickListener(this);
		tvUserName = (TextView) view.findViewById(R.id.tv_name);
		tvLevel = (TextView) view.findViewById(R.id.tv_level);
		tvValue = (TextView) view.findViewById(R.id.tv_value);
		imgLevel = (ImageView) view.findViewById(R.id.img_level);
		layoutTitle = (RelativeLayout) view.findViewById(R.id.layout_title);
		layoutShow = (LinearLayout) view.findViewById(R.id.layout_bar_show);
		layoutBar = (LinearLayout) view.findViewById(R.id.layout_personal_center_bar);
		tvRecord = (TextView) view.findViewById(R.id.tv_record);
		tvGetGoods = (TextView) view.findViewById(R.id.tv_get_goods);
		tvShaiDan = (TextView) view.findViewById(R.id.tv_shaidan);
		lineHor = view.findViewById(R.id.v_buttom_line);
		// The underline is one third of the window wide and 6 px high, matching the thirds
		// calcPosition uses.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWindowWidth()/3, 6);
		lineHor.setLayoutParams(params);
		lineHor.setBackgroundColor(getResources().getColor(R.color.main_color));
		// The indices given here match the tab values of flag and tvClick.
		tvRecord.setOnClickListener(new txListener(0));
		tvGetGoods.setOnClickListener(new txListener(1));
		tvShaiDan.setOnClickListener(new txListener(2));
		lv.addHeaderView(view);
		mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
		mNoNetBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				afreshData();
			}

		});
	}
	/**个人基本资料*/
	private void getPersonInfo() {
		IUser api = new UserImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("home_id", home_id);
		api.userInfo(params, this);
	}
	/**
	 * Picks the display name from nickname, else username, which itself falls back to phone and
	 * then email; for example, an empty nickname and username with phone "p" shows "p". Level name
	 * and level image come from getLevel(), which must be non-null.
	 */
	private void setData(User userinfo) {
		String nickName = userinfo.getNickname();
		username = userinfo.getUsername();
		String phone = userinfo.getPhone();
		String email = userinfo.getEmail();
		if(TextUtils.isEmpty(username)){
			username = phone;
		}
		if(TextUtils.isEmpty(username)){
			username = email;
		}
		String name;
		if(!TextUtils.isEmpty(nickName)){
			name = nickName;
		}else {
			name = username;
		}
		if(!TextUtils.isEmpty(name)){
			name = name.trim();
		}
		tvUserName.setText(name);
		tvLevel.setText(userinfo.getLevel().getName());
		tvValue.setText("经验值："+userinfo.getExperience());
		String levelUrl = userinfo.getLevel().getPic();
		// Checks run v1 through v6 in order and the first substring found wins; a URL matching
		// none leaves the current image as it is.
		if(!TextUtils.isEmpty(levelUrl))
		if(levelUrl.contains("v1")){
			imgLevel.setImageResource(R.drawable.v1);
		}else if(levelUrl.contains("v2")){
			imgLevel.setImageResource(R.drawable.v2);
		}else if(levelUrl.contains("v3")){
			imgLevel.setImageResource(R.drawable.v3);
		}else if(levelUrl.contains("v4")){
			imgLevel.setImageResource(R.drawable.v4);
		}else if(levelUrl.contains("v5")){
			imgLevel.setImageResource(R.drawable.v5);
		}else if(levelUrl.contains("v6")){
			imgLevel.setImageResource(R.drawable.v6);
		}
		String headUrl = userinfo.getAvatar();
		if(!TextUtils.isEmpty(headUrl)){
			headUrl = HomeConfig.HOME_USER_IMG_WEBSITE + headUrl;
			// Skips reloading when the tag already holds this exact URL string.
			if(!headUrl.equals(imgHead.getTag())){
				imgHead.setTag(headUrl);
				ImageLoader loader = ImageLoader.getInstance();
				loader.displayImage(headUrl, imgHead, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
			}
		}
		
	}
	/**
	 * Buy-record page request, answered as response type 1; the token goes only when the viewed
	 * center belongs to the logged-in user.
	 */
	private void getData(){
		IUserPage api = new UserPageImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", ""+page);
		params.put("perpage", ""+HomeConfig.PAGE_SIZE);
		params.put("home_id", home_id);
		if(BaseApplication.getInstance().user != null){
			if(BaseApplication.getInstance().user.getHome_id().equals(home_id)){
				params.put("token", SystemPreferences.getString("token"));
			}
		}
		api.userpageGoodsBuyList(params, this);
	}
	/**
	 * Goods-won page request, answered as response type 5, with the same token rule as getData.
	 */
	private void getGetGoods() {
		IUserPage api = new UserPageImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", ""+page);
		params.put("perpage", ""+HomeConfig.PAGE_SIZE);
		params.put("home_id", home_id);
		if(BaseApplication.getInstance().user != null){
			if(BaseApplication.getInstance().user.getHome_id().equals(home_id)){
				params.put("token", SystemPreferences.getString("token"));
			}
		}
		api.userpageProductList(params, this);
	}
	/**
	 * Shaidan page request, answered as response type 4; unlike the other two it also sends the
	 * installation id as deviceId.
	 */
	private void getShaiDan(){
		IUserPage api = new UserPageImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", ""+page);
		params.put("perpage", ""+HomeConfig.PAGE_SIZE);
		params.put("home_id", home_id);
		if(BaseApplication.getInstance().user!=null){
			if(BaseApplication.getInstance().user.getHome_id().equals(home_id)){
				params.put("token",SystemPreferences.getString("token"));
			}
		}
		params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));
		api.userpageShareList(params, this);
	}
	/**
	 * Left empty because pull-down refresh is disabled in initialView.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	/**
	 * Runs when scroll loading reaches the bottom; page rises and isStart turns false only when
	 * the network is up, otherwise the same page is asked for again and the failure path shows the
	 * network toast.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (flag) {
		case 0://夺宝记录
			if (BaseApplication.getInstance().isNetworkAvailable()) {
				isStart = false;
				page++;
			}
			getData();
			break;
		case 1://我的商品
			if (BaseApplication.getInstance().isNetworkAvailable()) {
				isStart = false;
				page++;
			}
			getGetGoods();
			break;
		case 2://晒单
			if (BaseApplication.getInstance().isNetworkAvailable()) {
				isStart = false;
				page++;
			}
			getShaiDan();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positionSrc, long id) {
	/**跳过列表头部*/
		if(positionSrc==0)return;
		// Shifts to the adapter's index; for example a tap at list position 3 reads item 2.
		int position = positionSrc-1;
		switch (flag) {
		case 0://参与记录
			// Guards a tap on an empty list before any get(position).
			if(adapter.getRecords()==null||adapter.getRecords().size()<=0){
				return;
			}
			MyBuyRecord record = adapter.getRecords().get(position);
			// The record's status goes through the mapping in enterGoodsInfo.
			enterGoodsInfo(record.getStatus(), record.getProduct_id(), record.getPeriod_id());

			break;
		case 1://我的商品
			if(adapter.getGetGoods()==null||adapter.getGetGoods().size()<=0){
				return;
			}
			GetGoods getGoods = adapter.getGetGoods().get(position);
			// Won goods always pass status 2, which enterGoodsInfo turns into detail status 1 with
			// the period id.
			enterGoodsInfo(2, getGoods.getGoods_id(), getGoods.getPeriod_id());

			break;
		case 2://晒单
			if(adapter.getShaiDans()==null||adapter.getShaiDans().size()<=0){
				return;
			}
			ShaiDan shai = adapter.getShaiDans().get(position);
			if(shai!=null){
				int isPass = shai.getIs_pass();
				// An is_pass of 1 opens the post detail with request code 1, whose result code 11
				// onActivityResult handles; any other value opens the publish screen with code 2,
				// which only triggers a list redraw.
				if(isPass==1){
					supportPos = position;
					String sId = shai.getId();
					startActivityForResult(new Intent(getApplicationContext(),ShaiDanShareInfoActivity.class).putExtra("sId", sId),1);
				}else{
					startActivityForResult(new Intent(getApplicationContext(),ShaiDanPublishActivity.class).putExtra("shaidan", shai),2);
				}
			}
			break;
		}
	}
	/**跳转到商品详情*/
	private void enterGoodsInfo(int status, String goodsId, String periodId) {
		int GoodsInfoStatus = -1;
		switch (status) {
		case 0:
			GoodsInfoStatus = 0;
			break;
		case 1:
			GoodsInfoStatus = 2;
			break;
		case 2:
			GoodsInfoStatus = 1;
			break;
	}
		Intent intent = new Intent(getApplicationContext(), GoodsInfoActivity.class);
		if(GoodsInfoStatus==0){
			intent.putExtra("goodsId", goodsId);
		}
		if(GoodsInfoStatus==1||GoodsInfoStatus==2){
			intent.putExtra("pId", periodId);
		}
		intent.putExtra("status", GoodsInfoStatus);
		startActivity(intent);
	}

	/**
	 * object[0] is the success flag and object[1] the response type; on success object[2] is a map
	 * of results, on failure an error string.
	 */
	@Override
	public void result(Object... object) {
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			// This local flag shadows the tab field and holds the response type, not the tab.
			int flag = (Integer) object[1];
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (flag) {
			case 1://参与记录
				if(map!=null&&map.size()!=0){
					ArrayList<MyBuyRecord> recordList = (ArrayList<MyBuyRecord>) map.get("recordList");
					// limitType must be in the map, since unboxing a missing value throws.
					int limitType = (Integer) map.get("limitType");
					boolean hasMoreData = true;
					// A page shorter than PAGE_SIZE ends scroll loading; with a page size of 10, a
					// reply of 7 records sets hasMoreData to false.
					if (recordList == null || recordList.size() < HomeConfig.PAGE_SIZE) {
						hasMoreData = false;
					} 
					ArrayList<MyBuyRecord> rclist;
					// A first page replaces the list and decides the empty state; limitType 0 or 2
					// picks the "no public records" wording for another user's center.
					if (isStart) {
						rclist = recordList;
						lv.setVisibility(View.VISIBLE);
						if (rclist == null || rclist.size() == 0) {
							layoutNone.setVisibility(View.VISIBLE);
							imgNone.setImageResource(R.drawable.no_record);
							if(BaseApplication.getInstance().user != null){
								if(BaseApplication.getInstance().user.getHome_id().equals(home_id)){
									tvNone.setText("你还没有夺宝记录哦 ～");
								}else {
									if(limitType==0||limitType==2){
										tvNone.setText("TA没有公开的夺宝记录哦 ～");
									}else {
										tvNone.setText("TA还没有夺宝记录哦 ～");
									}
								}
							}else {
								if(limitType==0||limitType==2){
									tvNone.setText("TA没有公开的夺宝记录哦 ～");
								}else {
									tvNone.setText("TA还没有夺宝记录哦 ～");
								}
							}
						} else {
							layoutNone.setVisibility(View.GONE);
							limitNum = (Integer) map.get("limitNum");
						}
					} else {
						// A later page is appended in place to the adapter's existing list, or
						// becomes the list when that one is empty.
						rclist = adapter.getRecords();
						if (rclist != null && rclist.size() > 0) {
							if (recordList != null) {
								rclist.addAll(recordList);
							}
						} else {
							rclist = recordList;
						}
					}
					adapter.setRecords(rclist);
					// The adapter also gets an Integer array sized to the current item count, 0
					// when the list is null.
					adapter.setList(new Integer[rclist == null ? 0 : rclist.size()]);
					// Both indicators are completed so scroll loading can fire again.
					lvRefresh.onPullDownRefreshComplete();
					lvRefresh.onPullUpRefreshComplete();
					lvRefresh.setHasMoreData(hasMoreData);
				}
				// Runs even when the map is empty.
				hideProgressToast();
				break;
			case 2://头像
				// An empty reply returns early and leaves the header unchanged.
				if(map==null||map.size()==0){
					return;
				}
				User user = (User) map.get("user");
				setData(user);
				// The header keeps the User as its tag, replacing the URL string setData stored;
				// onClick and tvClick read it back as a User.
				imgHead.setTag(user);
				break;
			case 4://晒单
				if(map!=null&&map.size()!=0){
					ArrayList<ShaiDan> sList = (ArrayList<ShaiDan>) map.get("sList");
					int limitType = (Integer) map.get("limitType");
					boolean hasMoreData = true;
					if (sList == null || sList.size() < HomeConfig.PAGE_SIZE) {
						hasMoreData = false;
					}
					ArrayList<ShaiDan> slist;
					// Same replace-or-append rules as the buy-record case, applied to the shaidan
					// list.
					if (isStart) {
						slist = sList;
						lv.setVisibility(View.VISIBLE);
						if (slist == null || slist.size() == 0) {
							layoutNone.setVisibility(View.VISIBLE);
							imgNone.setImageResource(R.drawable.share_01);
							if(BaseApplication.getInstance().user != null){
								if(BaseApplication.getInstance().user.getHome_id().equals(home_id)){
									tvNone.setText("你还没有晒单记录哦 ～");
								}else {
									if(limitType==0||limitType==2){
										tvNone.setText("TA没有公开的晒单记录哦 ～");
									}else {
										tvNone.setText("TA还没有晒单记录哦 ～");
									}
								}
							}else {
								if(limitType==0||limitType==2){
									tvNone.setText("TA没有公开的晒单记录哦 ～");
								}else {
									tvNone.setText("TA还没有晒单记录哦 ～");
								}
							}
						} else {
							layoutNone.setVisibility(View.GONE);
							limitNum = (Integer) map.get("limitNum");
						}
					} else {
						slist = adapter.getShaiDans();
						if (slist != null && slist.size() > 0) {
							if (sList != null) {
								slist.addAll(sList);
							}
						} else {
							slist = sList;
						}
					}
					adapter.setShaiDans(slist);
					adapter.setList(new Integer[slist == null ? 0 : slist.size()]);
					lvRefresh.onPullDownRefreshComplete();
					lvRefresh.onPullUpRefreshComplete();
					lvRefresh.setHasMoreData(hasMoreData);
				}
				hideProgressToast();
				break;
			case 5://我的奖品
				if(map!=null&&map.size()!=0){
					ArrayList<GetGoods> gList = (ArrayList<GetGoods>) map.get("gList");
					int limitType = (Integer) map.get("limitType");
					boolean hasMoreData = true;

					if (gList == null || gList.size() < HomeConfig.PAGE_SIZE) {
						hasMoreData = false;
					}
					ArrayList<GetGoods> glist;
					if (isStart) {
						// totalCount must be present on a first page, since unboxing a missing
						// value throws.
						int totalCount = (Integer) map.get("totalCount");
						String info = "您总共获得了"+totalCount+"个商品";
						glist = gList;
						lv.setVisibility(View.VISIBLE);
						if (glist == null || glist.size() ==0) {
							layoutNone.setVisibility(View.VISIBLE);
							imgNone.setImageResource(R.drawable.goods_01);
							if(BaseApplication.getInstance().user != null){
								if(BaseApplication.getInstance().user.getHome_id().equals(home_id)){
									tvNone.setText("你还没有获得的商品哦 ～");
								}else {
									if(limitType==0||limitType==2){
										tvNone.setText("TA没有公开的中奖记录哦 ～");
									}else {
										tvNone.setText("TA还没有获得的商品哦 ～");
									}
								}
							}else {
								if(limitType==0||limitType==2){
									tvNone.setText("TA没有公开的中奖记录哦 ～");
								}else {
									tvNone.setText("TA还没有获得的商品哦 ～");
								}
							}
						} else {
							layoutNone.setVisibility(View.GONE);
							limitNum = (Integer) map.get("limitNum");
						}
					} else {
						// Same append rule as the other lists, applied to the goods-won list.
						glist = adapter.getGetGoods();
						if (glist != null && glist.size() > 0) {
							if (gList != null) {
								glist.addAll(gList);
							}
						} else {
							glist = gList;
						}
					}
					adapter.setGetGoods(glist);
					adapter.setList(new Integer[glist == null ? 0 : glist.size()]);
					lvRefresh.onPullDownRefreshComplete();
					lvRefresh.onPullUpRefreshComplete();
					lvRefresh.setHasMoreData(hasMoreData);
				}
				hideProgressToast();
				break;
			// A like response updates the row at supportPos: up_num 4 becomes 5 and is_up becomes
			// 1.
			case 7://点赞
				if(map!=null&&map.size()!=0){
					boolean isHitSuc = (Boolean) map.get("isHitSuc");
					if(isHitSuc){
						int supportNum = adapter.getShaiDans().get(supportPos).getUp_num();
						++supportNum;
						adapter.getShaiDans().get(supportPos).setIs_up(1);
						adapter.getShaiDans().get(supportPos).setUp_num(supportNum);
						adapter.notifyDataSetChanged();
					}else{
						hideProgressToast();
						Toast.makeText(this, "点赞失败", Toast.LENGTH_SHORT).show();
					}
				}
				hideProgressToast();
				break;
			case 12://分享URL
				// An empty reply returns without changing share or shareUrl.
				if (map == null || map.size() == 0) {
					return;
				}
				GetShareUrl getShareUrl = (GetShareUrl) map.get("shareUrl");
				share = getShareUrl.share;
				if(share!=null){
					shareUrl = share.share_link;

					if(shareUrl != null){
						if(BaseApplication.getInstance().user != null){
							// Appends the user id with "&" if a query string already exists, else
							// with "?"; "a/s" becomes "a/s?id=7" and "a/s?x=1" becomes
							// "a/s?x=1&id=7".
							if(shareUrl.contains("?")){
								shareUrl += "&id="+BaseApplication.getInstance().user.getId();
							}else {
								shareUrl += "?id="+BaseApplication.getInstance().user.getId();
							}
						}
					}
				}
				break;
			}
		} else {
			// Failures of any request stop the refresh indicators and hide the progress toast.
			lvRefresh.onPullDownRefreshComplete();
			lvRefresh.onPullUpRefreshComplete();
			
			hideProgressToast();
			if(!BaseApplication.getInstance().isNetworkAvailable()){
				Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
			}else{
				// 1, 4 and 5 are the three lists; a failed later page is asked for again.
				int flag = (Integer) object[1];
				if (!isStart && page > 1 && (flag == 1 || flag == 4 || flag == 5)) {
					page--;
				}
				// On failure object[2] is the message to show.
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Animates the underline from the column of currIndex to the column of positionIndex over 100
	 * ms and keeps the end position.
	 */
	private void slideView(int positionIndex) {
		int start = calcPosition(currIndex);
		int end = calcPosition(positionIndex);
		TranslateAnimation tran = new TranslateAnimation(start, end, 0, 0);
		tran.setDuration(100);
		tran.setFillAfter(true);
		lineHor.startAnimation(tran);
	}
	/**
	 * Returns positionIndex times a third of the window width; with a 1080 px window, index 2
	 * gives 720.
	 */
	private int calcPosition(int positionIndex) {
		@SuppressWarnings("deprecation")
		int position = getWindowWidth()/3;
		int currentPosition = 0;
		for(int i = 0; i < positionIndex; i++){
			currentPosition += position;
		}
		return currentPosition;
	}
	
	/**
	 * Tab click handler: with no network it shows a toast and leaves the tab unchanged; otherwise
	 * it recolors the three labels, moves the bottom drawable to the chosen one and reloads
	 * through tvClick.
	 */
	public class txListener implements View.OnClickListener{
		private int index = 0;
		public txListener(int i){
			index= i;
		}
		@Override
		public void onClick(View v) {
			if(!BaseApplication.getInstance().isNetworkAvailable()){
				Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			if(index==0){
				tvRecord.setTextColor(getResources().getColor(R.color.main_color));
				tvGetGoods.setTextColor(getResources().getColor(R.color.txt_color_black));
				tvShaiDan.setTextColor(getResources().getColor(R.color.txt_color_black));
				
				Drawable drawable= getResources().getDrawable(R.drawable.nav_rectangle);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvRecord.setCompoundDrawables(null,null, null, drawable);
				
				tvGetGoods.setCompoundDrawables(null,null, null, null);
				tvShaiDan.setCompoundDrawables(null,null, null, null);
				
			}else if(index==1){
				tvRecord.setTextColor(getResources().getColor(R.color.txt_color_black));
				tvGetGoods.setTextColor(getResources().getColor(R.color.main_color));
				tvShaiDan.setTextColor(getResources().getColor(R.color.txt_color_black));
				
				Drawable drawable= getResources().getDrawable(R.drawable.nav_rectangle);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvGetGoods.setCompoundDrawables(null,null, null, drawable);
				
				tvRecord.setCompoundDrawables(null,null, null, null);
				tvShaiDan.setCompoundDrawables(null,null, null, null);
				
			}else if(index==2){
				tvRecord.setTextColor(getResources().getColor(R.color.txt_color_black));
				tvGetGoods.setTextColor(getResources().getColor(R.color.txt_color_black));
				tvShaiDan.setTextColor(getResources().getColor(R.color.main_color));
				
				Drawable drawable= getResources().getDrawable(R.drawable.nav_rectangle);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvShaiDan.setCompoundDrawables(null,null, null, drawable);
				
				tvRecord.setCompoundDrawables(null,null, null, null);
				tvGetGoods.setCompoundDrawables(null,null, null, null);
				
			}
			tvClick(index);
			// Updated only after tvClick, so slideView can read the previous tab from it.
			currIndex = index;
		}
	}
	private int currIndex;
	
	/**
	 * Switches tab: resets page and isStart, builds a fresh adapter and requests page 1; the clear
	 * calls act only on that new adapter's lists.
	 */
	public void tvClick(int pos){
		flag = pos;
		isStart = true;
		page = 1;
		
		adapter = new PersonalCenterAdapter(this,username);
		adapter.adapterClick(this);
		lv.setAdapter(adapter);
		adapter.flag = pos;
		showProgressToast("正在加载...");
		switch (pos) {
		case 0://夺宝记录
			if(adapter.getRecords()!=null){
				adapter.getRecords().clear();
			}
			getData();
			break;
		case 1://我的奖品
			if(adapter.getGetGoods()!=null){
				adapter.getGetGoods().clear();
			}
			getGetGoods();
			break;
		case 2://晒单
			// Until the user-info response has tagged the avatar with a User, shaidan rows get no
			// header URL from here.
			if(imgHead.getTag()!=null){
				User user = (User) imgHead.getTag();
				String url = HomeConfig.HOME_USER_IMG_WEBSITE + user.getAvatar();
				adapter.shaiDansHeadUrl = url;
			}
			if(adapter.getShaiDans()!=null){
				adapter.getShaiDans().clear();
			}
			getShaiDan();
			break;
		}
	}
	/**
	 * Only the avatar uses this listener; before user info arrives its tag is null and a tap does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v.getTag()!=null){
			User user = (User) v.getTag();
			startActivity(new Intent(getApplicationContext(),PersonalInfoActivity.class).putExtra("user", user));
		}
	}

	/**
	 * Like on a shaidan row; supportPos lets the type 7 response find the row again.
	 */
	@Override
	public void support(int position) {
		if(BaseApplication.getInstance().isNetworkAvailable()){
			supportPos = position;
			String id = adapter.getShaiDans().get(position).getId();
			shaiDanHit(id);
		}else{
			Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Sends the like request with the row's id and the installation id; the progress toast is
	 * shown after the request is issued.
	 */
	private void shaiDanHit(String id) {
		IShare api = new ShareImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));
		api.Hit(params, this);
		showProgressToast("点赞....");
	}
	@Override
	public void enterHeart(int position) {
	}
	/**
	 * Opens comments with request code 1 so that onActivityResult can apply the returned comment
	 * count and like.
	 */
	@Override
	public void evaluate(int position) {
		if(BaseApplication.getInstance().isNetworkAvailable()){
			supportPos = position;
			String sId = adapter.getShaiDans().get(position).getId();
			startActivityForResult(new Intent(getApplicationContext(),ShaiDanShareCommentActivity.class).putExtra("sId", sId),1);
		}else{
			Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks for share settings with source 4; the reply arrives as response type 12.
	 */
	public void httpShareUrl() {
		IShare api = new ShareImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", 4+"");
		api.getShareUrl(params, this);
	}
	@Override
	public void share(int position) {
		if(BaseApplication.getInstance().isNetworkAvailable()){
			ShaiDan s = adapter.getShaiDans().get(position);
			String sId = s.getId();
			String title = s.getTitle();
			String info = s.getContent();
			String url,imgUrl;
			if(shareUrl!=null)
				if(shareUrl.contains("http")){
					url = shareUrl;
				}else {
					url = "http://" + shareUrl;
				}
			else
				url = HomeConfig.SHARE_SHAIDAN_WEBSITE.replace("xx",sId);
			
			if(s.getPictures().size()>0){
				imgUrl = HomeConfig.HOME_USER_POST_WEBSITE+s.getPictures().get(0);
			}else {
				imgUrl = HomeConfig.HOME_USER_POST_WEBSITE+s.getHeader_image();
			}
			UmengCustomShareBoard shareBoard = new UmengCustomShareBoard(this);
			// The board is shown before setShareContent fills it.
			shareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			
			// When share_only_link is 0, the server's description, title and image replace the
			// post's own, each falling back to a default when empty.
			if(share != null && share.share_only_link == 0){
				info = share.share_desc;
				if(TextUtils.isEmpty(info)){
					info = getResources().getString(R.string.default_share_content);
				}
				title = share.share_name;
				if(TextUtils.isEmpty(title)){
					title = getResources().getString(R.string.default_share_title);
				}
				imgUrl = share.share_img;
				if(TextUtils.isEmpty(imgUrl)){
					imgUrl = HomeConfig.SHARE_ICON;
				}
			}
			shareBoard.setShareContent(info, title, url, imgUrl, null);
			
		}else{
			Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Forwards results with data to the share SDK and prints any exception from it, then updates
	 * the shaidan row at supportPos from a comment or detail screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			try {
				UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With an empty adapter list nothing is updated or redrawn.
		if(adapter.getList()==null||adapter.getList().size()<=0){
			return;
		}
		// A comment count of 0 leaves the shown count unchanged; a like raises up_num by one, the
		// same as the type 7 response.
		if(requestCode==1&&resultCode==11){//请求发表评论，返回结果
			int commentNum = data.getIntExtra("commentNum", 0);
			if(commentNum!=0){
				adapter.getShaiDans().get(supportPos).setComment_num(""+commentNum);
			}
			boolean isHitSuc = data.getBooleanExtra("isHitSuc", false);
			if(isHitSuc){
				int supportNum = adapter.getShaiDans().get(supportPos).getUp_num();
				++supportNum;
				adapter.getShaiDans().get(supportPos).setIs_up(1);
				adapter.getShaiDans().get(supportPos).setUp_num(supportNum);			
			}
		}		
		adapter.notifyDataSetChanged();
	}
}
