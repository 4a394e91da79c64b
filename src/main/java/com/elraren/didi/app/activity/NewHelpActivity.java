/*
 * Shows the help page in a WebView with a progress bar, a no-network panel and a back-to-top
 * button. A load error sets the shared isNet flag to false so that onPageFinished does not reveal
 * the page, and the retry button resets the flag and reloads. Each scroll event can report task 1
 * as done once a logged-in user is near the bottom, and it also toggles the back-to-top button.
 */
package com.elraren.didi.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ObservableWebView;

/***
 * 
 * 新手帮助
 * 
 */
public class NewHelpActivity extends BaseActivity implements View.OnClickListener {

	TextView tvTitle;
	ImageView imgTop;
	private RelativeLayout noNetPage;
	Button noNetBtn;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		loadTitleBar(true, "", null);

		tvTitle = (TextView) findViewById(R.id.title_tv);
		imgTop = (ImageView) findViewById(R.id.img_top);
		imgTop.setOnClickListener(this);

		noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		noNetBtn = (Button) findViewById(R.id.no_net_btn);
		noNetBtn.setOnClickListener(this);

		web = (ObservableWebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(HomeConfig.H5_NEW);

		web.setWebChromeClient(new myWebChrome());

		bar = (ProgressBar) findViewById(R.id.myProgressBar);

		// Page-finish also fires after a failed load, so the isNet guard keeps the error panel on
		// screen until a retry succeeds.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (isNet) {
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
				isNet = false;
				// Turns retry back on, since onClick disables the button while a reload is
				// pending.
				noNetBtn.setEnabled(true);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// A request whose URL contains none of these three substrings gets an empty
				// response instead of being fetched; returning null lets the WebView load it
				// normally.
				if (url.contains("huogou") || url.contains("5ykd")
						|| url.contains("dddb")) {
					return null;
				}
				return new WebResourceResponse(null, null, null);
			}
		});
		web.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {

			@Override
			public void onScroll(int scrollY) {
				// 任务1的自动检测
				if (BaseApplication.getInstance().user != null) {
					// Content height is unscaled, so it is multiplied by the scale. For example,
					// 1000 × 2.0 gives 2000, and a view 800 high scrolled to 1185 gives 1985, a
					// gap of 15, which counts as the bottom.
					float webViewContentHeight = web.getContentHeight()
							* web.getScale();
					float webViewCurrentHeight = web.getHeight()
							+ web.getScrollY();
					// This check runs on every scroll event near the bottom, so completeTask can
					// be called many times.
					if (webViewContentHeight - webViewCurrentHeight < 20)// 已经滚动到了最底部
					{
						// 完成任务1
						completeTask("1");
					}
				}
				// The button appears once the page is scrolled past one window height and hides
				// when scrolled back above it; checking the current visibility first avoids
				// setting the same state again.
				if (imgTop.getVisibility() == View.GONE
						&& scrollY > getWindowHeight()) {
					imgTop.setVisibility(View.VISIBLE);
				} else if (imgTop.getVisibility() == View.VISIBLE
						&& scrollY < getWindowHeight()) {
					imgTop.setVisibility(View.GONE);
				}
			}
		});
	}

	ObservableWebView web;
	private Boolean isNet = true;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_top:
			web.scrollTo(0, 0);
			break;
		case R.id.no_net_btn: {
			isNet = true;
			web.reload();
			noNetBtn.setEnabled(false);
			break;
		}
		default:
			break;
		}
	}

	ProgressBar bar;

	class myWebChrome extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden, and any lower value shows it again, so a reload brings the
			// bar back.
			if (newProgress == 100) {
				bar.setVisibility(View.INVISIBLE);
			} else {
				if (View.INVISIBLE == bar.getVisibility()) {
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		web.destroy();
	}
}
