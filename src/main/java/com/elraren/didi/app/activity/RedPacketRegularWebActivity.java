/*
 * Shows the red packet help page in a web view, with a progress bar and a no-network page. The
 * isNet flag is shared by the WebViewClient callbacks and the retry button, and it decides whether
 * the web view or the error page is visible. A load error clears the flag and shows the error
 * page. The retry button sets it and reloads, and a finished page swaps back to the web view only
 * while the flag is set.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ObservableWebView;

public class RedPacketRegularWebActivity extends BaseActivity{
	ObservableWebView web;
	TextView tvTitle;
	ProgressBar bar;
	private RelativeLayout noNetPage;
	/**
	 * Starts true. onReceivedError sets it false, and only the retry button sets it true again.
	 */
	private Boolean isNet = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		loadTitleBar(true, "", null);
		
		tvTitle = (TextView)findViewById(R.id.title_tv);
		
		noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);

		final Button noNetBtn = (Button) findViewById(R.id.no_net_btn);
		noNetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isNet = true;
				web.reload();
				// The button stays disabled until the next load error, so a retry cannot be
				// started twice.
				noNetBtn.setEnabled(false);
			}
		});

		web = (ObservableWebView)findViewById(R.id.web);
		web.loadUrl(HomeConfig.RED_PACK_HELP);
		web.setWebChromeClient(new myWebChrome());
		web.getSettings().setJavaScriptEnabled(true);
		bar = (ProgressBar)findViewById(R.id.myProgressBar);
		web.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also runs after a failed load, so the flag keeps the error page
                // from being hidden again.
                if (isNet){
                    noNetPage.setVisibility(View.GONE);
                    web.setVisibility(ObservableWebView.VISIBLE);

                    tvTitle.setText(view.getTitle());
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                noNetPage.setVisibility(View.VISIBLE);
                web.setVisibility(ObservableWebView.GONE);

                tvTitle.setText("找不到网页");

                isNet = false;
                noNetBtn.setEnabled(true);
            }
            // 只放行本站的请求，其余请求返回空响应
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("shopone") || url.contains("shoptwo") || url.contains("shopthree")){
                    // Returning null lets the web view load the request itself, while any other
                    // URL gets a response with no data.
                    return null;
                }
                return new WebResourceResponse(null,null, null);
            }
        });
	}
	
	class myWebChrome extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden. Any lower value shows it again, for example after a
			// reload.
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
		// Releases the web view's resources once the activity is destroyed.
		web.destroy();
	}
}
