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
import com.elraren.didi.app.customView.ObservableWebView;

public class InviteHonorRollWebActivity extends BaseActivity {

    TextView tvTitle;
    ObservableWebView web;
    ProgressBar bar;
    private RelativeLayout noNetPage;
    /**
     * Cleared by onReceivedError and set again only by the retry button; while it is false,
     * onPageFinished leaves the error page showing.
     */
    private Boolean isNet = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String url = getIntent().getStringExtra("url");
        
        loadTitleBar(true,"",null);
        
        tvTitle = (TextView) findViewById(R.id.title_tv);
        noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        final Button noNetBtn = (Button) findViewById(R.id.no_net_btn);
        noNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNet = true;
                web.reload();
                // Stays disabled until the next load error re-enables it.
                noNetBtn.setEnabled(false);
            }
        });
        
        web = (ObservableWebView) findViewById(R.id.web);
        // Enabled before the first load so scripts run on the initial page too.
        web.getSettings().setJavaScriptEnabled(true);
        if(!url.contains("http://") && !url.contains("https://")){
            web.loadUrl("http://" + url);
        }else{
            web.loadUrl(url);
        }
        web.setWebChromeClient(new myWebChrome());
        bar = (ProgressBar) findViewById(R.id.myProgressBar);

        // With no shouldOverrideUrlLoading override, the default WebViewClient keeps link clicks
        // inside this WebView.
        web.setWebViewClient(new WebViewClient() {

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
                // A null return lets the WebView load the URL normally; other hosts, and URLs with
                // no host, get an empty response.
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
        return host != null && (host.contains("huogou") || host.contains("5ykd") || host.contains("dddb"));
    }

    //进度条
    class myWebChrome extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hidden at 100; any lower value shows the bar again if hidden and updates its
            // progress.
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
        // The WebView is destroyed along with the activity, and web must not be used afterwards.
        web.destroy();
    }
}
