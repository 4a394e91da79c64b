/*
 * Builds the home screen as a pull-to-refresh, two-column goods grid whose header holds a banner
 * carousel, shortcut buttons, a rotating winner ticker and a sort bar, with a second, floating
 * copy of the sort bar in the fragment layout. Banner, goods-page and winner requests go out
 * through API objects that all call back into result(), told apart by an integer flag (2, 1 and
 * 10). Fresh data is written to BufferStore files under the app's files directory, and those files
 * are read back in initialView() when no network is available. The fields page, flag and isRefresh
 * are shared state: sort clicks and pull-down reset them, pull-up advances page, and result() uses
 * them to decide whether to replace or append the grid's list.
 */
package com.elraren.didi.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.AllGoodsActivity;
import com.elraren.didi.app.activity.BannerInfoActivity;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.GoodsCatlistActivity;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.activity.GoodsSearchActivity;
import com.elraren.didi.app.activity.MyInviteActivity;
import com.elraren.didi.app.activity.NewHelpActivity;
import com.elraren.didi.app.activity.ShaiDanShareActivity;
import com.elraren.didi.app.activity.SignBoardActivity;
import com.elraren.didi.app.activity.UserLoginActivity;
import com.elraren.didi.app.adapter.HomeGoodsListAdapter;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IBanner;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IPeriod;
import com.elraren.didi.app.api.IProduct;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.api.impl.BannerImpl;
import com.elraren.didi.app.api.impl.PeriodImpl;
import com.elraren.didi.app.api.impl.ProductImpl;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.bean.Banner;
import com.elraren.didi.app.bean.PublishGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.AutoTextView;
import com.elraren.didi.app.customView.banner.holder.NetworkImageHolderView;
import com.elraren.didi.app.customView.pulltorefresh.GridViewWithHeaderAndFooter;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshGridView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.BufferStore;
import com.elraren.didi.app.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageFragment extends Fragment implements IHttpResult,
		HomeGoodsListAdapter.IGoodsAdapterClick, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<GridView>,
		AdapterView.OnItemClickListener, OnItemClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Root view inflated once and kept across onCreateView calls, so the header, adapter and
	 * listeners are built only once per fragment instance.
	 */
	private View view;
	public TextView tvGoodsSort;
	/** 十元专区 */
	public TextView tvTenYuanArea;
	/** 新手指导 */
	public TextView tvHelp;
	/** 晒单墙 */
	public TextView tvShaiDan;
	/** 人气 */
	public TextView tvPopularity, tvPopularity_Float;
	/** 最新 */
	public TextView tvNewest, tvNewest_Float;
	/** 进度 */
	public TextView tvProgress, tvProgress_Float;
	/** 全人次 */
	public TextView tvAllPerson, tvAllPerson_Float;
	/** 横向滚动文字 */
	private AutoTextView autoText;
	/** 横向滚动 */
	private LinearLayout layoutAuto;
	/** 进度 */
	private RelativeLayout layoutProgress, layoutProgress_Float;
	/** 搜索 */
	private ImageView imgSearch;
	/** GridView列表 */
	public GridViewWithHeaderAndFooter gv;
	/**
	 * Pull-to-refresh wrapper; its inner grid is kept in gv and its footer and refresh state are
	 * reset in result().
	 */
	private PullToRefreshGridView gvHome;
	/**
	 * Holds the list shown in the grid; on append pages result() takes this list back and adds to
	 * it.
	 */
	private HomeGoodsListAdapter gvGoodsAdapter;
	/** 头部布局 */
	private View headView;
	/**
	 * Banner carousel inside the header; turning is started and stopped only when more than one
	 * banner is loaded.
	 */
	private ConvenientBanner bannerView;
	/**
	 * Winner entries for the ticker, replaced by request flag 10 or read from cache when offline;
	 * null until one of those happens.
	 */
	private ArrayList<PublishGoods> pList = null;
	/**
	 * Posts the ticker runnable on the main thread; onPause removes its callbacks so the ticker
	 * stops while hidden.
	 */
	private final Handler autoHandler = new Handler();
	/** 商品列表头部排序选择部分 */
	private LinearLayout headlayoutFilter;
	/**
	 * Divider shown and hidden together with the floating sort bar in onScroll().
	 */
	private View filterLine;
	/** 商品列表悬浮排序选择部分 */
	public LinearLayout layoutFilter;
	/**
	 * Window position of the header sort bar, captured once on the first global layout; onScroll()
	 * does nothing to the floating bar until it is set.
	 */
	public int[] layoutFilterLocation = null;
	/** 排序方式 */
	private String flag = "20";
	/**
	 * Ticker counter; the shown entry is sCount modulo the list size, and it is reset to the list
	 * size whenever a new list arrives.
	 */
	private int sCount = 0;
	/**
	 * Delay in milliseconds between ticker entries.
	 */
	private final int TXT_TIME = 3000;
	/** 每页显示数据 */
	private int gvPageSize = 16;
	/** 当前页 */
	private int page = 1;
	/** 是否刷新 */
	boolean isRefresh = false;
	/** 是否首次进入本页面 */
	boolean isFirstLoading = true;

	/**
	 * Cache of the first goods page for the default sort, read back when offline.
	 */
	BufferStore mAllGoodsbufferStore;
	BufferStore mAdsListbufferStore;
	BufferStore mPublishGoodsbufferStore;

	/**
	 * Empty public constructor, needed so the framework can re-create the fragment.
	 */
	public HomePageFragment() {
	}

	/**
	 * Factory used to create the fragment; it passes no arguments.
	 */
	public static HomePageFragment newInstance() {
		HomePageFragment fragment = new HomePageFragment();
		return fragment;
	}

	/** 自动滚动文字 */
	Runnable runnable = new Runnable() {
		// Advances the ticker one entry and reposts itself while more than one entry exists, so a
		// single-entry list is shown once and not repeated.
		@Override
		public void run() {
			// The text view is advanced even when the entry below has an empty user name and no
			// new text is set.
			autoText.next();
			sCount++;
			// Counter wrap guard: resetting to the list size keeps the modulo below pointing at
			// index 0 without going negative.
			if (sCount >= Integer.MAX_VALUE)
				sCount = pList.size();
			// Worked example: with 5 entries, a new list sets sCount to 5, the first run raises it
			// to 6, and entry 6 % 5 = 1 is shown first.
			PublishGoods pGoods = pList.get(sCount % pList.size());
			String info = "恭喜 " + pGoods.getUser_name() + " 获得 "
					+ pGoods.getGoods_name();
			if (!TextUtils.isEmpty(pGoods.getUser_name())) {
				// Colours four ranges of "恭喜 name 获得 goods"; for the name "Tom" the ranges are 0–2
				// "恭喜", 2–6 " Tom", 6–9 " 获得" and 9 to the end " " plus the goods name.
				SpannableString msp = new SpannableString(info);
				msp.setSpan(
						new ForegroundColorSpan(Color.parseColor("#999999")), 0,
						"恭喜".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The +1 takes in the space after "恭喜", so this range covers the space plus the
				// user name.
				msp.setSpan(
						new ForegroundColorSpan(Color.parseColor("#15a2eb")),
						"恭喜".length(),
						"恭喜".length() + pGoods.getUser_name().length() + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Uses the length of "获得 " (3 characters) plus 1 to cover the space before and the
				// two characters of "获得".
				msp.setSpan(
						new ForegroundColorSpan(Color.parseColor("#999999")),
						"恭喜".length() + pGoods.getUser_name().length() + 1,
						"恭喜".length() + pGoods.getUser_name().length()
								+ "获得 ".length() + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				msp.setSpan(
						new ForegroundColorSpan(Color.parseColor("#333333")),
						"恭喜".length() + pGoods.getUser_name().length()
								+ "获得 ".length() + 1, info.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				autoText.setText(msp);
			}
			if (pList.size() > 1)
				autoHandler.postDelayed(this, TXT_TIME);
			// Stores the shown index on the ticker layout so onClick can open the matching period.
			layoutAuto.setTag(sCount % pList.size());
		}
	};

	/**
	 * Adds nothing to the base behaviour; setup happens in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate and wire the layout only the first time; later calls reuse the cached view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home, container, false);
			initialView();
		}
		// A view can have only one parent, so the cached view is detached from the container it
		// had before it is returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Builds the three caches, finds the floating and header views, configures the grid and
	 * adapter, and, when offline, fills the screen from the caches.
	 */
	private void initialView() {

		File filesDir = getActivity().getFilesDir();

		mAllGoodsbufferStore = new BufferStore(filesDir.getAbsolutePath()
				+ "/allGoods.xml");

		mAdsListbufferStore = new BufferStore(filesDir.getAbsolutePath()
				+ "/Banner.xml");
		mPublishGoodsbufferStore = new BufferStore(filesDir.getAbsolutePath()
				+ "/PublishGoods.xml");

		// These lookups run on the fragment root while headView is inflated separately, so the
		// shared IDs here resolve to the floating sort bar copies.
		filterLine = view.findViewById(R.id.view_line_filter);
		layoutFilter = (LinearLayout) view
				.findViewById(R.id.layout_home_filter);
		imgSearch = (ImageView) view.findViewById(R.id.img_search);
		imgSearch.setOnClickListener(this);
		layoutProgress_Float = (RelativeLayout) view
				.findViewById(R.id.layout_progress);
		tvPopularity_Float = (TextView) view.findViewById(R.id.tv_popularity);
		tvNewest_Float = (TextView) view.findViewById(R.id.tv_newest);
		tvProgress_Float = (TextView) view.findViewById(R.id.tv_progress);
		tvAllPerson_Float = (TextView) view.findViewById(R.id.tv_all_person);
		tvPopularity_Float.setOnClickListener(this);
		tvNewest_Float.setOnClickListener(this);
		layoutProgress_Float.setOnClickListener(this);
		tvAllPerson_Float.setOnClickListener(this);

		// Pull-down refresh is enabled and loading more is driven by scrolling to the end instead
		// of by a pull-up gesture.
		gvHome = (PullToRefreshGridView) view.findViewById(R.id.gv_home);
		gvHome.setPullRefreshEnabled(true);
		gvHome.setPullLoadEnabled(false);
		gvHome.setScrollLoadEnabled(true);
		gvHome.setOnRefreshListener(this);
		gvHome.setOnScrollListener(this);
		gv = (GridViewWithHeaderAndFooter) gvHome.getRefreshableView();
		gv.setOnItemClickListener(this);
		gv.setNumColumns(2);
		gv.setHorizontalSpacing(ResourceUtils.getXml_Dp(getActivity(),
				R.dimen.half_dpi));
		gv.setVerticalSpacing(ResourceUtils.getXml_Dp(getActivity(),
				R.dimen.half_dpi));
		gv.setBackgroundResource(R.color.light_gray);

		// The header is inflated on its own, so the same IDs looked up below resolve to the
		// in-header sort bar.
		headView = LinearLayout
				.inflate(getActivity(), R.layout.item_home_body, null);
		bannerView = (ConvenientBanner) headView.findViewById(R.id.banner_view);
		tvGoodsSort = (TextView) headView.findViewById(R.id.tv_home_goods_sort);
		tvTenYuanArea = (TextView) headView.findViewById(R.id.tv_home_ten_yuan);
		tvHelp = (TextView) headView.findViewById(R.id.tv_home_help);
		tvShaiDan = (TextView) headView.findViewById(R.id.tv_home_shaidan);
		autoText = (AutoTextView) headView.findViewById(R.id.auto_text);
		layoutAuto = (LinearLayout) headView
				.findViewById(R.id.layout_scroll_text);
		layoutAuto.setOnClickListener(this);
		layoutProgress = (RelativeLayout) headView
				.findViewById(R.id.layout_progress);
		tvPopularity = (TextView) headView.findViewById(R.id.tv_popularity);
		tvNewest = (TextView) headView.findViewById(R.id.tv_newest);
		tvProgress = (TextView) headView.findViewById(R.id.tv_progress);
		tvAllPerson = (TextView) headView.findViewById(R.id.tv_all_person);
		headlayoutFilter = (LinearLayout) headView
				.findViewById(R.id.layout_home_filter);

		// The listener stays registered but only records the location on its first call, while the
		// field is still null.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (layoutFilterLocation == null) {
							layoutFilterLocation = new int[2];
							headlayoutFilter
									.getLocationInWindow(layoutFilterLocation);
						}
					}
				});

		tvGoodsSort.setOnClickListener(this);
		tvTenYuanArea.setOnClickListener(this);
		tvHelp.setOnClickListener(this);
		tvShaiDan.setOnClickListener(this);
		tvPopularity.setOnClickListener(this);
		tvNewest.setOnClickListener(this);
		layoutProgress.setOnClickListener(this);
		tvAllPerson.setOnClickListener(this);

		// The header must be added before setAdapter, because the header-aware grid wraps the
		// adapter when it is set.
		gv.addHeaderView(headView);

		gvGoodsAdapter = new HomeGoodsListAdapter(getActivity());
		gvGoodsAdapter.adapterClick(this);
		gv.setAdapter(gvGoodsAdapter);

		// Offline start: show the cached goods, banners and winners and restore the saved sort
		// code.
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			List<AllGoods> goodsList = mAllGoodsbufferStore.read();
			gvGoodsAdapter.setList(goodsList);
			flag = SystemPreferences.getString("flag");

			ArrayList<Banner> bannerList = (ArrayList<Banner>) mAdsListbufferStore
					.read();
			initialAdsList(bannerList);

			List<PublishGoods> publishGoodsList = mPublishGoodsbufferStore
					.read();
			pList = (ArrayList<PublishGoods>) publishGoodsList;
			if (pList != null && pList.size() != 0) {
				// Starting the counter at the list size makes the ticker's modulo start from the
				// beginning of the list.
				sCount = pList.size();
				autoHandler.removeCallbacks(runnable);
				autoHandler.postDelayed(runnable, 0);
			}
		}
	}

	/**
	 * Restarts banner turning, fetches whatever is still empty when online, triggers the first
	 * sort load once, and restarts the ticker.
	 */
	@Override
	public void onResume() {
		if (bannerView != null && bannerList != null && bannerList.size() > 1) {
			bannerView.startTurning(HomeConfig.SCROLL_TIME);
		}

		if (BaseApplication.getInstance().isNetworkAvailable()
				&& (bannerList == null || bannerList.size() == 0)) {
			getAdsList();
		}

		// The first resume simulates a click on the popularity tab, which sets flag to "20",
		// resets to page 1 and loads, replacing any sort code restored from preferences.
		if (isFirstLoading) {
			isFirstLoading = false;
			tvPopularity.performClick();
		} else {
			// Later resumes reload page 1 only when online and the grid is still empty.
			if (BaseApplication.getInstance().isNetworkAvailable()
					&& (gvGoodsAdapter.getList() == null || gvGoodsAdapter
							.getList().size() == 0)) {
				isRefresh = true;
				page = 1;
				getGoodsData(flag);
			}
		}

		if (BaseApplication.getInstance().isNetworkAvailable()
				&& (pList == null || pList.size() == 0)) {
			getGoodsInfos();
		}
		// Reposts the ticker immediately; removing first prevents two copies of the runnable
		// running at once.
		if (pList != null && pList.size() != 0) {
			autoHandler.removeCallbacks(runnable);
			autoHandler.postDelayed(runnable, 0);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		((BaseActivity) getActivity()).hideProgressToast();
		((BaseActivity) getActivity()).myHandler.sendEmptyMessage(0);
		// Stops the ticker and carousel so neither keeps posting while the fragment is paused.
		autoHandler.removeCallbacks(runnable);
		if (bannerView != null && bannerList != null && bannerList.size() > 1) {
			bannerView.stopTurning();
		}
		super.onPause();
	}

	/** 登录成功后处理 */
	public void loginSuccess() {
		// Sends the saved token with type "3" to the share-success call; the reply comes back
		// through result().
		IActive api = new ActiveImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",
				SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		params.put("type", "3");
		api.getShareSuccess(params, this);
	}

	/**
	 * Requests up to 5 banners with source "2"; the reply arrives in result() under flag 2.
	 */
	private void getAdsList() {
		IBanner api = new BannerImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", "2");
		params.put("num", "5");
		api.getBannerList(params, this);
	}

	/**
	 * The parameter shadows the field; page and gvPageSize come from fields, so callers set page
	 * before calling. The reply arrives under flag 1.
	 */
	private void getGoodsData(String flag) {
		IProduct api = new ProductImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", "0");
		params.put("bid", "0");
		params.put("orderFlag", flag);
		params.put("limit", "all");
		params.put("page", page + "");
		params.put("perpage", gvPageSize + "");
		api.getGoodsList(params, this);
	}

	/**
	 * Always asks for the first page of 10 winner entries; the reply arrives under flag 10.
	 */
	private void getGoodsInfos() {
		IPeriod api = new PeriodImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("catId", "0");
		params.put("isRevealed", "all");
		params.put("page", "1");
		params.put("perpage", "10");
		api.getPublishGoods(params, this);
	}

	/**
	 * Shared callback: object[0] is the success flag, object[1] the request flag, and object[2] a
	 * result map on success or an error string on failure.
	 */
	@Override
	public void result(Object... object) {
		boolean isTrue = (Boolean) object[0];
		if (isTrue) {
			int flag = (Integer) object[1];
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (flag) {
			case 1:
				if (map != null && map.size() != 0) {
					ArrayList<AllGoods> goodsList = (ArrayList<AllGoods>) map
							.get("gList");
					// A page shorter than gvPageSize is treated as the last page.
					boolean hasMoreData = true;
					if (goodsList == null
							|| goodsList.size() < gvPageSize) {
						hasMoreData = false;
						// Worked example: 7 items is below 16, 7 % 2 = 1, so one placeholder is
						// appended and the grid shows 8 cells; a null list adds nothing.
						int oddData = goodsList == null ? 0 : goodsList.size() % 2;
						if (oddData != 0) {
							// placeholder item keeps the two-column grid even
							AllGoods allGoods = new AllGoods();
							allGoods.isOdd = 1;
							goodsList.add(goodsList.size(), allGoods);
						}
					}

					ArrayList<AllGoods> goodsData;
					// Refresh replaces the adapter list with this page; otherwise the page is
					// appended to the list the adapter already holds.
					if (isRefresh) {
						goodsData = goodsList;
						isRefresh = false;
						if ((gvHome.mFooterLayout) != null)
							((gvHome.mFooterLayout))
									.setBackgroundResource(R.color.white);
					} else {
						goodsData = (ArrayList<AllGoods>) gvGoodsAdapter
								.getList();
						if (goodsData == null)
							goodsData = goodsList;
						else if (goodsList != null)
							goodsData.addAll(goodsList);
					}
					gvGoodsAdapter.setList(goodsData);
					// Both refresh states are cleared, whichever gesture started the request.
					gvHome.onPullDownRefreshComplete();
					gvHome.onPullUpRefreshComplete();
					gvHome.setHasMoreData(hasMoreData);
					// Only the first page of the default sort code "20" is cached, together with
					// the sort code, for offline start.
					if (page == 1 && "20".equals(this.flag)) {
						mAllGoodsbufferStore.write(goodsList,
								gvPageSize);
						SystemPreferences.save("flag", "20");
					}
				}
				if (getActivity() != null)
					((BaseActivity) getActivity()).hideProgressToast();
				break;
			// Banner reply: an empty or missing list keeps the current carousel and cache.
			case 2:
				if (map != null && map.size() != 0) {
					ArrayList<Banner> bannerList = (ArrayList<Banner>) map
							.get("bannerList");
					if (bannerList != null && bannerList.size() != 0) {
						initialAdsList(bannerList);
						mAdsListbufferStore.write(bannerList, bannerList.size());
					}
				}
				break;
			// Winner reply: the ticker is stopped first and restarted from the new list only if it
			// has entries.
			case 10:
				if (map != null && map.size() != 0) {
					pList = (ArrayList<PublishGoods>) map.get("pList");
					autoHandler.removeCallbacks(runnable);
					if (pList != null && pList.size() != 0) {
						sCount = pList.size();
						autoHandler.postDelayed(runnable, 0);
						mPublishGoodsbufferStore.write(pList,
								HomeConfig.PAGE_SIZE);
					}
				}
				break;
			}
		} else {
			// Failure path; only goods requests (flag 1) show a message, but every failure hides
			// the progress toast and ends both refresh states.
			int flag = (Integer) object[1];
			switch (flag) {
			case 1:
				if (!BaseApplication.getInstance().isNetworkAvailable()) {
					Toast.makeText(
							getActivity(),
							getActivity().getResources().getString(
									R.string.pull_to_refresh_network_error),
							Toast.LENGTH_SHORT).show();
				} else {
					// Undoes the page++ of a failed pull-up so the next one asks for the same
					// page; for example, a failure on page 3 sets page back to 2.
					if (!isRefresh && page > 1) {
						page--;
					}
					String error = (String) object[2];
					Toast.makeText(getActivity(), "" + error,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			((BaseActivity) getActivity()).hideProgressToast();
			gvHome.onPullDownRefreshComplete();
			gvHome.onPullUpRefreshComplete();
		}
	}

	/**
	 * Current banners, shared by the carousel setup, the onResume/onPause turning checks and the
	 * banner click handler.
	 */
	ArrayList<Banner> bannerList = null;

	/** 初始化广告数据 */
	private void initialAdsList(ArrayList<Banner> bannerList) {
		this.bannerList = bannerList;
		List<String> networkImages = new ArrayList<String>();
		if (bannerList != null) {
			for (int i = 0; i < bannerList.size(); i++) {
				networkImages.add(bannerList.get(i).getPicture());
			}
		}
		bannerView.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
			@Override
			public NetworkImageHolderView createHolder() {
				return new NetworkImageHolderView(true);
			}
		}, networkImages);
		if (bannerList != null && bannerList.size() > 1) {
			bannerView.setPageIndicator(new int[] { R.drawable.white_point,
					R.drawable.red_point });
			bannerView
					.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
			bannerView.startTurning(HomeConfig.SCROLL_TIME);
		}
		bannerView.setOnItemClickListener(this);
	}

	/** 设置选择TextView颜色 */
	private void initialSelectTextColor(View view, String flag) {
		page = 1;
		this.flag = flag;
		isRefresh = true;
		int selectColor = getActivity().getResources().getColor(
				R.color.home_title_select_color);
		int normalColor = getActivity().getResources().getColor(
				R.color.home_title_normal_color);
		// Each tab matches either its header or floating view, so a click on either bar selects
		// the same tab in both.
		tvPopularity
				.setTextColor(tvPopularity == view
						|| tvPopularity_Float == view ? selectColor
						: normalColor);
		tvNewest.setTextColor(tvNewest == view || tvNewest_Float == view ? selectColor
				: normalColor);
		// The progress tab is clicked through its layout but its colour is set on the text view
		// inside.
		tvProgress
				.setTextColor(layoutProgress == view
						|| layoutProgress_Float == view ? selectColor
						: normalColor);
		tvAllPerson.setTextColor(tvAllPerson == view
				|| tvAllPerson_Float == view ? selectColor : normalColor);

		tvPopularity_Float
				.setTextColor(tvPopularity == view
						|| tvPopularity_Float == view ? selectColor
						: normalColor);
		tvNewest_Float
				.setTextColor(tvNewest == view || tvNewest_Float == view ? selectColor
						: normalColor);
		tvProgress_Float
				.setTextColor(layoutProgress == view
						|| layoutProgress_Float == view ? selectColor
						: normalColor);
		tvAllPerson_Float
				.setTextColor(tvAllPerson == view
						|| tvAllPerson_Float == view ? selectColor
						: normalColor);
		((BaseActivity) getActivity()).showProgressToast("正在加载...");
		getGoodsData(flag);
	}

	/**
	 * Reloads banners, winners and goods; offline, page and isRefresh are left as they were, so
	 * the goods request repeats the current page.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		if (BaseApplication.getInstance().isNetworkAvailable()) {
			isRefresh = true;
			page = 1;
		}
		getAdsList();
		getGoodsInfos();
		getGoodsData(flag);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		if (BaseApplication.getInstance().isNetworkAvailable())
			page++;
		getGoodsData(flag);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		AllGoods allGoods = gvGoodsAdapter.getList().get(position);
		if (allGoods.isOdd == -1){
			String goodsId = allGoods.getProduct_id();
			Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
			intent.putExtra("goodsId", goodsId);
			intent.putExtra("status", 0);
			startActivity(intent);
		}
	}

	@Override
	public void addCart(Drawable drawable, int[] start_location,
			AllGoods goods) {
		((BaseActivity) getActivity()).doAnim(drawable, start_location,
				BaseApplication.getInstance().cartLocation, getActivity(),
				goods);
	}

	/**
	 * Reloads page 1 of the current sort from outside the fragment; it does nothing when no sort
	 * code is set, and it guards against a detached activity.
	 */
	public void fragmentRefresh() {
		if (!TextUtils.isEmpty(flag)) {
			if (getActivity() != null)
				((BaseActivity) getActivity()).showProgressToast("");
			isRefresh = true;
			page = 1;
			getGoodsData(flag);
		}
	}

	/**
	 * Last clicked view, used to reset the all-person icon when another view is clicked after it.
	 */
	View numView = null;
	/**
	 * Direction of the all-person sort; each click on that tab toggles it.
	 */
	boolean numIsBottom = false;

	@Override
	public void onClick(View v) {

		// Both the header and floating all-person tabs share one ID, so a click on either counts;
		// the icon goes back to home_state_01 when the next click is elsewhere.
		if (numView != null) {
			if (numView.getId() == R.id.tv_all_person) {
				if (v.getId() != R.id.tv_all_person) {
					Drawable rightImg = getResources().getDrawable(
							R.drawable.home_state_01);
					rightImg.setBounds(0, 0, rightImg.getMinimumWidth(),
							rightImg.getMinimumHeight());
					tvAllPerson.setCompoundDrawables(null, null, rightImg, null);
					tvAllPerson_Float.setCompoundDrawables(null, null, rightImg, null);
				}
			}
		}

		switch (v.getId()) {
		case R.id.tv_home_goods_sort:
			// Launched through the activity, so the result is delivered to the activity, not to
			// this fragment.
			getActivity().startActivityForResult(
					new Intent(getActivity().getApplicationContext(),
							GoodsCatlistActivity.class), 1);
			break;
		case R.id.tv_home_ten_yuan:
			startActivity(new Intent(getActivity().getApplicationContext(),
					AllGoodsActivity.class).putExtra("catId", "0").putExtra(
					"limit", "0").putExtra("buyUnit", "10"));
			break;
		case R.id.tv_home_help:
			startActivity(new Intent(getActivity(), NewHelpActivity.class));
			break;
		case R.id.tv_home_shaidan:
			startActivity(new Intent(getActivity(), ShaiDanShareActivity.class));
			break;
		case R.id.tv_popularity:
			initialSelectTextColor(v, "20");
			break;
		case R.id.tv_newest:
			initialSelectTextColor(v, "40");
			break;
		case R.id.layout_progress:
			initialSelectTextColor(v, "10");
			break;
		// Worked example: the first click sends "51" and shows home_state_03 and then sets
		// numIsBottom; the next click sends "50" and shows home_state_02.
		case R.id.tv_all_person:
			if (!numIsBottom)
				initialSelectTextColor(v, "51");
			else
				initialSelectTextColor(v, "50");
			initialAllPersonIcon(numIsBottom);
			numIsBottom = numIsBottom ? false : true;
			break;
		// 头条
		case R.id.layout_scroll_text:
			// The tag is set by the ticker runnable, so the ticker opens nothing until it has
			// shown an entry.
			if (v.getTag() != null) {
				int pos = (Integer) v.getTag();
				int pId = pList.get(pos).getPeriod_id();
				Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
				intent.putExtra("pId", pId + "");
				intent.putExtra("status", 1);
				startActivity(intent);
			}
			break;
		// 搜索
		default:
			// Every ID without its own case, including the search icon, opens search.
			startActivityForResult(new Intent(getActivity(),
					GoodsSearchActivity.class), 1);
			break;
		}
		numView = v;
	}

	/** 初始化全人次icon */
	public void initialAllPersonIcon(boolean numIsBottom) {
		Drawable rightImg = getResources().getDrawable(
				numIsBottom ? R.drawable.home_state_02 : R.drawable.home_state_03);
		rightImg.setBounds(0, 0, rightImg.getMinimumWidth(),
				rightImg.getMinimumHeight());
		tvAllPerson.setCompoundDrawables(null, null, rightImg, null);
		tvAllPerson_Float.setCompoundDrawables(null, null, rightImg, null);
	}

	/** 广告点击 */
	@Override
	public void onItemClick(int position) {
		// The link is matched against url:, search:, product:, productlist: and find: in that
		// order, and the text after the prefix (strs[1]) is the target.
		if (bannerList != null) {
			Banner banner = bannerList.get(position);
			String link = banner.getLink();
			if (!TextUtils.isEmpty(link) && link.contains("url:")) {
				String[] strs = link.split("url:");
				startActivity(new Intent(getActivity(),
						BannerInfoActivity.class).putExtra("title",
						banner.getName()).putExtra("url", strs[1]));
			} else if (!TextUtils.isEmpty(link) && link.contains("search:")) {
				String[] strs = link.split("search:");
				startActivity(new Intent(getActivity(),
						GoodsSearchActivity.class).putExtra("keywords",
						strs[1]));
			} else if (!TextUtils.isEmpty(link) && link.contains("product:")) {
				String[] strs = link.split("product:");
				Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
				intent.putExtra("goodsId", strs[1]);
				intent.putExtra("status", 0);
				startActivity(intent);
			} else if (!TextUtils.isEmpty(link)
					&& link.contains("productlist:")) {
				// Maps the target to list filters: "limit" gives limit "1", "0" gives limit "all",
				// "tenyuan" gives the same catId "0", limit "0", buyUnit "10" as the ten-yuan
				// shortcut, and anything else is a category id with limit "0".
				String[] strs = link.split("productlist:");
				if (!TextUtils.isEmpty(strs[1])) {
					String catId = "";
					String buyUnit = "";
					String limit;
					if ("limit".equals(strs[1]))
						limit = "1";
					else if ("0".equals(strs[1]))
						limit = "all";
					else if ("tenyuan".equals(strs[1])) {
						catId = "0";
						limit = "0";
						buyUnit = "10";
					} else {
						catId = strs[1];
						limit = "0";
					}
					startActivity(new Intent(getActivity(),
							AllGoodsActivity.class).putExtra("catId", catId)
							.putExtra("limit", limit).putExtra("buyUnit",
									buyUnit));
				}
			} else if (!TextUtils.isEmpty(link) && link.contains("find:")) {
				// Target "1" opens the sign board and "3" the invite screen; both need a logged-in
				// user and send others to login, and any other target does nothing.
				String[] strs = link.split("find:");
				if (!TextUtils.isEmpty(strs[1])) {
					if ("1".equals(strs[1])) {
						if (BaseApplication.getInstance().user != null)
							startActivity(new Intent(getActivity(),
									SignBoardActivity.class));
						else
							intoLogin();
					} else if ("3".equals(strs[1])) {
						if (BaseApplication.getInstance().user != null)
							startActivity(new Intent(getActivity(),
									MyInviteActivity.class));
						else
							intoLogin();
					}
				}
			}
		}
	}

	/** 进入登录界面 */
	private void intoLogin() {
		// Opens the login screen when a banner target needs a logged-in user.
		startActivity(new Intent(getActivity(), UserLoginActivity.class));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Shows the floating sort bar once the header's own sort bar has scrolled to the top, and
	 * hides it while the header sort bar is still in view.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			View firstView = gv.getChildAt(firstVisibleItem);
			if (firstView != null) {
				// How far the header has scrolled up, since its top goes negative as it leaves the
				// screen.
				int top = (-firstView.getTop());
				if (layoutFilterLocation != null) {
					int hight = headlayoutFilter.getHeight();
					// Threshold where the header sort bar reaches the top; for example, a 600 px
					// header with a 100 px bar shows the floating bar from 500 px of scroll.
					int y = headView.getHeight() - hight;
					if (top >= y) {
						layoutFilter.setVisibility(View.VISIBLE);
						filterLine.setVisibility(View.VISIBLE);
					} else {
						layoutFilter.setVisibility(View.GONE);
						filterLine.setVisibility(View.GONE);
					}
				}
			}
		} else if (firstVisibleItem > 1) {
			layoutFilter.setVisibility(View.VISIBLE);
			filterLine.setVisibility(View.VISIBLE);
		}
	}
}
