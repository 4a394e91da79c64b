/*
 * Shows the link of a StartPage passed in the intent inside a WebView with JavaScript on. The page
 * title fills the title bar once loading finishes, and a progress bar follows the chrome client's
 * progress. The WebViewClient lets through only requests whose URL contains one of three keywords
 * and answers every other request with an empty response. Back first walks the web history; when
 * none is left it opens TabHostActivity if "isFirst" was set, otherwise it closes normally.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.StartPage;
import com.elraren.didi.app.customView.ObservableWebView;

public class WelcomeWebActivity extends BaseActivity implements OnClickListener {
	ObservableWebView web;
	ProgressBar bar;
	TextView tvLeft,tvTitle;
	boolean isFirst = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// The StartPage extra is required: its link is read without a null check.
		StartPage startPage = (StartPage) getIntent().getSerializableExtra("StartPage");
		isFirst = getIntent().getBooleanExtra("isFirst", false);
		startPage.getName();
		String urlLink = startPage.getLink();
		loadTitleBar(true, "", null);
		    
		tvLeft = (TextView)findViewById(R.id.left_btn);
		tvLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		web = (ObservableWebView)findViewById(R.id.web);
		WebSettings webSettings = web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		web.loadUrl(urlLink);
		web.setWebChromeClient(new myWebChrome());
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		web.setWebViewClient(new WebViewClient() {
		      @Override
		      public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        return super.shouldOverrideUrlLoading(view, url);
		      }
              @Override
			public void onPageFinished(WebView view, String url) {
            	  tvTitle.setText(view.getTitle());
			}
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				  // 只放行包含指定关键字的请求，其余返回空响应屏蔽
				  if (url.contains("huogou") || url.contains("5ykd") || url.contains("dddb")) {  
	                    return null;  
	                } else {  
	                    return new WebResourceResponse(null, null, null);  
	                }  
			}
	    });
		
		
	}
	@Override
	public void onBackPressed() {
		if (web.canGoBack()) {
			web.goBack();
		}else{
			// isFirst decides whether leaving goes to the home tabs or back to the previous
			// screen.
			if(isFirst){
				IntentHome();
			}else{
				super.onBackPressed();
			}
			
		}
	}
	@Override
	public void onClick(View v) {
		onBackPressed();
		
	}
	
	private void IntentHome(){
		Intent intent2 = new Intent(getApplicationContext(), TabHostActivity.class);
		startActivity(intent2);
		// finish so that back from the home tabs does not return to this page.
		finish();
	}
	
	class myWebChrome extends WebChromeClient {  
        @Override  
        public void onProgressChanged(WebView view, int newProgress) {  
            // At 100 the bar is hidden. Below 100 it is shown again if hidden, so a new navigation
            // brings the bar back.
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
		// Destroys the WebView to release its resources once the activity itself is destroyed.
		web.destroy();
	}
}
