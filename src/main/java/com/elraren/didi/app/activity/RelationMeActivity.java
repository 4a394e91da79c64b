/*
 * Shows one fixed web page in a WebView, with the page's own title in the title bar and a progress
 * bar that follows loading. Any navigation to a URL containing "qq" goes to an external VIEW
 * intent with a fixed address instead. Resource requests whose URL holds none of three keywords
 * get an empty response rather than being fetched. The WebView is destroyed with the activity.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ObservableWebView;

public class RelationMeActivity extends BaseActivity {

	ObservableWebView web;
	ProgressBar bar;
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		loadTitleBar(true, "", null);

		tvTitle = (TextView)findViewById(R.id.title_tv);

		web = (ObservableWebView) findViewById(R.id.web);
		web.loadUrl(HomeConfig.RELATIONME);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(new myWebChrome());

		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// True tells the WebView the URL was handled here, so it does not load it itself.
				boolean isTrue;
				if (url != null && url.contains("qq")) {
					// 跳转到qq
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri contentUrl = Uri.parse("http://file.api.b.qq.com/bl/cgi-bin/bar/extra/jump2pa?uin=100000000&account_flag=0&jumptype=1&card_type=crm");
					intent.setData(contentUrl);
					startActivity(intent);
					isTrue = true;
				} else {
					isTrue = super.shouldOverrideUrlLoading(view, url);
				}
				return isTrue;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The title is read only after the page finishes, so it is the loaded document's
				// title rather than an earlier one.
				super.onPageFinished(view, url);
				// 设置标题
				tvTitle.setText(view.getTitle());
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// 只加载包含以下关键字的请求，其余请求一律拦截
				if (!url.contains("huogou") && !url.contains("5ykd") && !url.contains("dddb")) {
					// An empty response with no MIME type, encoding or stream stops the request
					// from reaching the network, while returning null lets the WebView load it
					// normally.
					return new WebResourceResponse(null, null, null);
				} else {
					return null;
				}
			}
		});
	}

	class myWebChrome extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// At 100 the bar hides, and any lower value shows it again, so a later navigation is
			// tracked too; for example, 100 followed by 10 makes it visible at 10.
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
		// Releases the WebView's resources once the activity is gone.
		web.destroy();
	}
}
