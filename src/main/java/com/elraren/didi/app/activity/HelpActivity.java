/*
 * Shows the help page in a WebView, with a title bar that takes the loaded page's title and a
 * progress bar driven by a WebChromeClient. The shared isNet flag links the callbacks.
 * onReceivedError clears it and swaps the WebView for the no-network page. onPageFinished restores
 * the WebView and title only while the flag is set, and the retry button sets it again before
 * reloading. Requests are filtered by host, so only URLs whose host contains one of three fixed
 * substrings are loaded. Back navigation walks the WebView history before closing the activity.
 */
package com.elraren.didi.app.activity;

import android.net.Uri;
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

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    TextView tvTitle, tvLeft;
    ObservableWebView web;
    ProgressBar bar;
    private RelativeLayout noNetPage;
    /**
     * Stays false after a load error until the retry button is pressed. onPageFinished can still
     * fire for a failed load, and without this flag it would hide the error page again.
     */
    private Boolean isNet = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        loadTitleBar(true,"",null);
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvLeft = (TextView) findViewById(R.id.left_btn);
        tvLeft.setOnClickListener(this);
        noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        final Button noNetBtn = (Button) findViewById(R.id.no_net_btn);
        noNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNet = true;
                web.reload();
                // Stays disabled until the next onReceivedError re-enables it, so repeated taps do
                // not queue more reloads.
                noNetBtn.setEnabled(false);
            }
        });
        
        web = (ObservableWebView) findViewById(R.id.web);
        web.loadUrl(HomeConfig.H5_HELP);
        web.setWebChromeClient(new myWebChrome());
        web.getSettings().setJavaScriptEnabled(true);
        bar = (ProgressBar) findViewById(R.id.myProgressBar);

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView itself load every link clicked in the page.
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                if(isNet){
                    noNetPage.setVisibility(View.GONE);
                    web.setVisibility(View.VISIBLE);
                    tvTitle.setText(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                noNetPage.setVisibility(View.VISIBLE);
                web.setVisibility(View.GONE);
                tvTitle.setText("找不到网页");

                isNet = false;
                noNetBtn.setEnabled(true);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A null return lets the WebView fetch the URL normally. Any other host gets an
                // empty response with no MIME type, encoding or data, so that resource stays
                // blank. A URL with no host, such as a data: URL, also ends up in this branch.
                if(isSiteHost(url)){
                    return null;
                }else{
                    return new WebResourceResponse(null, null, null);
                }
            }
        });
    }

    private static boolean isSiteHost(String url) {
        String host = Uri.parse(url).getHost();
        // The check uses contains, so a host matches when it has one of these strings anywhere in
        // it.
        return host != null && (host.contains("huogou") || host.contains("5ykd") || host.contains("dddb"));
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited inside the WebView. The title-bar left button
        // routes here too, through onClick.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    //进度条
    class myWebChrome extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value shows it again if hidden and sets its
            // progress, so a new load after a finished one makes the bar visible again.
            if (newProgress == 100) {
                //进度条完成关闭
                bar.setVisibility(View.INVISIBLE);
            } else {
                //进度条未完成，继续打开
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
        // The WebView is destroyed after super.onDestroy to release it with the activity, and web
        // must not be used after this.
        web.destroy();
    }
}
