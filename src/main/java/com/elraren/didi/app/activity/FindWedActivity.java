package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ObservableWebView;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;
import com.umeng.socialize.UMShareAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FindWedActivity extends BaseActivity implements IHttpResult,
		View.OnClickListener {
	ObservableWebView web;
	ProgressBar bar;
	/**
	 * Lottery share data set by result() for code 12; while it is null, shareBox uses default
	 * text, title and image.
	 */
	private GetShareUrl.LotteryBean lotteryBean;
	/**
	 * Lottery share link; the logged-in user's id is added to it as a query parameter when a user
	 * exists.
	 */
	private String lotteryUrl;
	private TextView tvBack;
	private TextView tvTitle;
	private RelativeLayout noNetPage;
	/**
	 * onReceivedError sets this false and the retry button sets it true again; onPageFinished only
	 * shows the page and its title while it is true, so an error page keeps the no-network panel
	 * visible.
	 */
	private Boolean isNet = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		loadTitleBar(true, "", null);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvBack = (TextView) findViewById(R.id.left_btn);
		tvBack.setOnClickListener(this);
		// Started before the page loads so that lotteryUrl is likely set before a type=3 link asks
		// for the share board.
		httpShareUrl();
		String url = getIntent().getStringExtra("url");
		noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		// Final because the retry listener and the WebViewClient both capture it.
		final Button noNetBtn= (Button) findViewById(R.id.no_net_btn);
		noNetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isNet is reset before the reload so onPageFinished shows the page again; the
				// button stays disabled until the next error enables it.
				isNet=true;
				web.reload();
				noNetBtn.setEnabled(false);
			}
		});
		web = (ObservableWebView) findViewById(R.id.web);

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        if (!url.contains("http://") && !url.contains("https://")) {
            web.loadUrl("http://" + url);
        }else{
            web.loadUrl(url);
        }
		web.setWebChromeClient(new myWebChrome());
		bar= (ProgressBar) findViewById(R.id.myProgressBar);

		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (isNet){
					noNetPage.setVisibility(View.GONE);
					web.setVisibility(View.VISIBLE);
					tvTitle.setText(view.getTitle());
				}
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				noNetPage.setVisibility(View.VISIBLE);
				web.setVisibility(View.GONE);
				tvTitle.setText("找不到网页");
				isNet=false;
				noNetBtn.setEnabled(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link such as "page?type=2&id=5" splits at "?" into "type=2&id=5", which
				// StringUtil.getUrlParams turns into a map; type 2 then opens
				// WinningRecordActivity with id "5". Returning true keeps the WebView from
				// following the link.
				if (url != null) {
					String[] strs = url.split("\\?");
					if (strs.length > 1) {
						Map<String, String> map = StringUtil.getUrlParams(strs[1]);
						if (map.get("type") != null) {
							try {
								// A non-numeric type is caught below, so that link loads normally,
								// as do unknown types and URLs without a query.
								int type = Integer.parseInt(map.get("type"));
								if (type == 2) {
									String id = map.get("id");
									Intent intent = new Intent(
											getApplicationContext(),
											WinningRecordActivity.class);
									intent.putExtra("id", id);
									startActivity(intent);
									return true;
								} else if (type == 3) {
									shareBox();
									return true;
								} else if (type == 4) {
									// Request code 1 is checked in onActivityResult, which reloads
									// the page when the recharge screen returns result code 11.
									startActivityForResult(
											new Intent(FindWedActivity.this,
													MyAccountRechargeActivity.class),
											1);
									return true;
								} else if (type == 5) {
									String homeId = map.get("home_id");
									String id = map.get("user_id");
									startActivity(new Intent(FindWedActivity.this,
											PersonalCenterActivity.class)
											.putExtra("home_id", homeId)
											.putExtra("id", id));
									return true;
								} else if (type == 7) {
									// Type 7 sends a user who is not logged in to the login screen
									// instead of the prize screen.
									if (BaseApplication.getInstance().user == null) {
										startActivity(new Intent(
												getApplicationContext(),
												UserLoginActivity.class));
									} else {
										startActivity(new Intent(
												getApplicationContext(),
												ActPrizeActivity.class));
									}
									return true;
								} else if (type == 6) {
									String s = map.get("search");
									try {
										// The search term is URL-encoded in the query, so it is
										// decoded as UTF-8 before being passed as "keywords".
										String decode = URLDecoder.decode(s, "utf-8");
										startActivity(new Intent(
												FindWedActivity.this,
												GoodsSearchActivity.class)
												.putExtra("keywords", decode));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									return true;
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
															  String url) {

				// Returning null lets the WebView load requests whose URL contains any of these
				// three substrings; every other request, including images and scripts, gets an
				// empty response.
				if (url.contains("huogou") || url.contains("5ykd") || url.contains("dddb")) {

					return null;

				}

				WebResourceResponse response = new WebResourceResponse(null,
						null, null);

				return response;

			}
		});
	}

	/**
	 * Asks the share API for share links with source "4"; the reply comes back to result() with
	 * code 12.
	 */
	public void httpShareUrl() {
		IShare api = new ShareImpl();
		HashMap<String, String> params = new HashMap<>();
		params.put("source", "4");
		api.getShareUrl(params, this);

	}

	@Override
	public void result(Object... objects) {
		boolean isSuc = (Boolean) objects[0];
		if (isSuc) {
			int code = (Integer) objects[1];
			String msg = "";
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) objects[2];
			switch (code) {
				case 12:// 获取分享链接
					if (map != null && map.size() != 0) {
						GetShareUrl getShareUrl = (GetShareUrl) map.get("shareUrl");
						lotteryBean = getShareUrl.lottery;
						if (lotteryBean != null) {
							lotteryUrl = lotteryBean.share_link;
							// The user id is added with "&" if the link already has a query and
							// with "?" otherwise, so "a.com/s?x=1" becomes "a.com/s?x=1&id=42" and
							// "a.com/s" becomes "a.com/s?id=42".
							if (lotteryUrl != null
									&& BaseApplication.getInstance().user != null) {
								if (lotteryUrl.contains("?")) {
									lotteryUrl = lotteryUrl
											+ "&id="
											+ BaseApplication.getInstance().user
											.getId();
								} else {
									lotteryUrl = lotteryUrl
											+ "?id="
											+ BaseApplication.getInstance().user
											.getId();
								}
							}
						}
					}
					break;
				case 13:// 分享成功
					if (map != null && map.size() != 0) {
						// isCheck true reloads the page so it shows the result of the share; the
						// server message is shown when it is not empty.
						Boolean isCheck = (Boolean) map.get("isCheck");
						if (isCheck) {
							web.reload();
						}
						msg = (String) map.get("msg");
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(getApplicationContext(), "" + msg,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
			}
		} else {
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}
		hideProgressToast();
	}

	public void shareBox() {
		String url;
		if (lotteryUrl != null) {
			if (lotteryUrl.contains("http")) {
				url = lotteryUrl;
			} else {
				url = "http://" + lotteryUrl;
			}
		} else {
			url = HomeConfig.default_SHARE_URL;
		}
		String goodsContent = getResources().getString(
				R.string.default_share_content);
		String goodsTitle = getResources().getString(
				R.string.default_share_title);
		String imgUrl = HomeConfig.SHARE_ICON;
		UmengCustomShareBoard shareBoard=new UmengCustomShareBoard(this);
		shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		if (lotteryBean != null && lotteryBean.share_only_link == 0) {
			goodsContent = lotteryBean.share_desc;
			if (TextUtils.isEmpty(goodsContent)) {
				goodsContent = getResources().getString(
						R.string.default_share_content);
			}
			goodsTitle = lotteryBean.share_name;
			if (TextUtils.isEmpty(goodsTitle)) {
				goodsTitle = getResources().getString(
						R.string.zhangjiang_share_title);
			}
			imgUrl = lotteryBean.share_img;
			if (TextUtils.isEmpty(imgUrl)) {
				imgUrl = HomeConfig.SHARE_ICON;
			}
		}
		shareBoard.setShareContent(goodsContent,goodsTitle,url,imgUrl,null);
	}

	/**
	 * Reports a finished share with the stored token and type "2"; the reply reaches result(),
	 * where code 13 handles it.
	 */
	public void ShareSuccess() {
		IActive api = new ActiveImpl();
		HashMap<String, String> params = new HashMap<>();
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		params.put("type", "2");
		api.getShareSuccess(params, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UMShareAPI gets only results that carry data; the reload check below runs either way.
		if (data != null) {
			try {
				UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (requestCode == 1 && resultCode == 11) {
			web.reload();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (web != null) {
			web.clearCache(true);
			web.destroy();
		}
	}
	@Override
	public void onBackPressed() {
		// Back moves through the WebView history first and leaves the activity only from the first
		// page; the title bar's left button takes the same path through onClick.
		if(web.canGoBack()){
			web.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	/**
	 * Shows the progress bar while a page loads and hides it at 100; INVISIBLE keeps the bar's
	 * space in the layout.
	 */
	class myWebChrome extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress==100) {
				bar.setVisibility(View.INVISIBLE);
			}else{
				if (View.INVISIBLE==bar.getVisibility()) {
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);

		}
	}


	public void deleteCookie(){
		// The CookieSyncManager instance is created before CookieManager is used; then session
		// cookies and all cookies are removed.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();//移除
		cookieManager.removeAllCookie();
	}
	public void localstorage(){
		// Turns on DOM storage and an 8 MB (1024 * 1024 * 8 bytes) application cache in the app's
		// cache directory, with file access allowed.
		web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		web.getSettings().setAppCachePath(appCachePath);
		web.getSettings().setAllowFileAccess(true);
		web.getSettings().setAppCacheEnabled(true);
	}


}
