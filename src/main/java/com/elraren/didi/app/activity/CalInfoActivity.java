/*
 * Shows a web page built from HomeConfig.H5_COMPUTE, with the pnum and pid intent extras appended
 * as query parameters and JavaScript enabled. The WebViewClient takes the title from the loaded
 * page and switches between the web view and a no-network page, while myWebChrome drives the
 * progress bar. Back, from the system or the title bar, steps through the page history before
 * leaving.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ObservableWebView;

public class CalInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle,tvBack;
	ObservableWebView web;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
        loadTitleBar(true, "", null);
        tvBack=(TextView)findViewById(R.id.left_btn);
        tvBack.setOnClickListener(this);
        tvTitle=(TextView)findViewById(R.id.title_tv);
        String pnum=getIntent().getStringExtra("pnum");
        String pid = getIntent().getStringExtra("pid");
        this.noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        // Reload disables the button until a later error seen without a network enables it again,
        // so repeated presses do not stack reloads.
        final Button noNetBtn = (Button) findViewById(R.id.no_net_btn);
        noNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web.reload();
                noNetBtn.setEnabled(false);
            }
        });
		web = (ObservableWebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// String concatenation puts the text null into the URL for a missing extra.
		web.loadUrl(HomeConfig.H5_COMPUTE + "pnum=" + pnum + "&pid=" + pid);
        web.setWebChromeClient(new myWebChrome());
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
		web.setWebViewClient(new WebViewClient() {
			@Override
            public void onPageFinished(WebView view, String url) {
                // The no-network page is hidden only when the network is up at finish time;
                // otherwise the current state stays.
                if(BaseApplication.getInstance().isNetworkAvailable() ){
                    CalInfoActivity.this.noNetPage.setVisibility(View.GONE);
                    CalInfoActivity.this.web.setVisibility(View.VISIBLE);
                    tvTitle.setText(view.getTitle());
                }
			}

            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Errors while a network is available leave the views unchanged; only an error
                // with no network shows the no-network page.
                if (!BaseApplication.getInstance().isNetworkAvailable()) {
                    CalInfoActivity.this.noNetPage.setVisibility(View.VISIBLE);
                    CalInfoActivity.this.web.setVisibility(View.GONE);
                    tvTitle.setText("找不到网页");
                    noNetBtn.setEnabled(true);
                }
            }
		});
	}

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    /**
     * Hides the bar at 100 and otherwise shows it again if it was hidden, so a later load such as
     * a reload or a back step brings the bar back.
     */
    class myWebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {            
            if (newProgress == 100) {
                CalInfoActivity.this.bar.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == CalInfoActivity.this.bar.getVisibility()) {
                    CalInfoActivity.this.bar.setVisibility(View.VISIBLE);
                }
                CalInfoActivity.this.bar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);         
        }  
    }
    
    @Override
    protected void onDestroy() {
    	// clearCache is passed true, so disk files are removed as well as the in-memory cache
    	// before the view is destroyed.
    	super.onDestroy();
        web.clearCache(true);
        web.destroy();
    }
    
    @Override
    public void onBackPressed() {
        // Web history is used up first; the activity closes only when there is no page to go back
        // to.
        if(CalInfoActivity.this.web.canGoBack()){
       	 CalInfoActivity.this.web.goBack();
        }else{
       	 super.onBackPressed();
        }
    };

    ProgressBar bar;
    private RelativeLayout noNetPage;

}
