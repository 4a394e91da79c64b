/*
 * Shows the agreement page from HomeConfig.H5_AGREEMENT in a WebView, with a progress bar and a
 * title taken from the page. A load error swaps the WebView for a no-network page and sets isNet
 * to false. onPageFinished then keeps the error page showing until the retry button sets isNet
 * back to true and reloads.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ObservableWebView;

public class AgreementActivity extends BaseActivity{
	ObservableWebView web;
	ProgressBar bar;
	TextView tvTitle;
	private RelativeLayout noNetPage;
	/**
	 * False after a load error; onPageFinished checks it because it also fires for pages that
	 * failed.
	 */
	private Boolean isNet=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		loadTitleBar(true, "", null);
		
		tvTitle=(TextView) findViewById(R.id.title_tv);
		noNetPage=(RelativeLayout) findViewById(R.id.no_net_page);
		final Button noNetBtn=(Button) findViewById(R.id.no_net_btn);
		noNetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isNet=true;
				web.reload();
				//代表已经有一次刷新了
				noNetBtn.setEnabled(false);
			}
		});
		web=(ObservableWebView) findViewById(R.id.web);
		WebSettings webSettings = web.getSettings();   
		webSettings.setJavaScriptEnabled(true);    
		web.setWebChromeClient(new myWebChrome());
		bar=(ProgressBar) findViewById(R.id.myProgressBar);
		web.setWebViewClient(
				new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links open inside this WebView instead of an outside browser.
						view.loadUrl(url);
						return true;
					}
					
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
						super.onReceivedError(view, errorCode, description,
								failingUrl);
						noNetPage.setVisibility(View.VISIBLE);
						web.setVisibility(View.GONE);
						tvTitle.setText("找不到网页");
						isNet=false;
						noNetBtn.setEnabled(true);
					}

					@Override
					public WebResourceResponse shouldInterceptRequest(
							WebView view, String url) {
						// Requests whose URL contains any of the three listed strings load
						// normally, since null lets the WebView fetch them; every other request
						// gets an empty response with no data.
						if (url.contains("huogou") || url.contains("5ykd")|| url.contains("dddb")) {
							return null;
						} else {
							return new WebResourceResponse(null, null, null);
						}
					}
				}
		);		
		web.loadUrl(HomeConfig.H5_AGREEMENT);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Form data, cache and history are cleared before the WebView is destroyed.
		web.clearFormData();
		web.clearCache(true);
		web.clearHistory();
		web.destroy();
	}


	class myWebChrome extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; any lower value makes it visible again and updates its
			// progress.
			if(newProgress==100){
				bar.setVisibility(View.INVISIBLE);
			}else{
				if(View.INVISIBLE==bar.getVisibility()){
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	
}
