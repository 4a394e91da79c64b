/*
 * Shows a server-rendered message list page inside a web view, passing the saved login token in
 * the query string when a user is logged in. A shared isNet flag links the page callbacks. A load
 * error shows the no-network panel and clears the flag, so the next finished load does not hide
 * that panel again. The retry button sets the flag and reloads. Links open inside the web view,
 * and both the back key and the title-bar left button step back through its history before leaving
 * the activity.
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
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ObservableWebView;
import com.elraren.didi.app.db.SystemPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SystemMsgActivity extends BaseActivity implements View.OnClickListener {

    ObservableWebView web;
    TextView tvLeft;
    ProgressBar bar;
    TextView tvTitle;
    private RelativeLayout noNetPage;
    /**
     * Cleared by onReceivedError and set again only by the retry button; onPageFinished swaps the
     * page back into view only while it is true.
     */
    private Boolean isNet = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        loadTitleBar(true, "", null);
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvLeft = (TextView) findViewById(R.id.left_btn);
        tvLeft.setOnClickListener(this);
        noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        final Button noNetBtn = (Button) findViewById(R.id.no_net_btn);
        noNetBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before the reload so the finished reload can hide the error panel; the
                // button then stays disabled until the next load error enables it again.
                isNet = true;
                web.reload();
                noNetBtn.setEnabled(false);
            }
        });
        web = (ObservableWebView) findViewById(R.id.web);
        // Stays empty for a logged-out user, so the loaded URL then ends in "?token=" with no
        // value.
        String token = "";
        if (BaseApplication.getInstance().user != null) {
            token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
            try {
                // Only the token itself is encoded; the extra parameters are appended afterwards
                // so their '&' and '=' still separate query fields. If encoding throws, the raw
                // token is used.
                token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            token += "&tokenSource=__android__&source=4";
        }
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl(HomeConfig.H5_MSG_LIST + "?token=" + token);
        web.setWebChromeClient(new myWebChrome());
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that failed to load still reaches onPageFinished; skipping this block
                // while isNet is false keeps the error panel and error title showing.
                if (isNet) {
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
                // only requests to the app's own domains are loaded, all others get an empty response
                if (url.contains("huogou") || url.contains("5ykd") || url.contains("dddb")) {
                    // Returning null lets the web view fetch the resource normally.
                    return null;
                } else {
                    // A response with no data, so the blocked resource loads as empty content
                    // instead of being fetched.
                    return new WebResourceResponse(null, null, null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Walks back through pages opened inside the web view before closing the screen.
        if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    class myWebChrome extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100; at 100 the bar is hidden, and any lower value shows it
            // again if it was hidden, so a reload makes it reappear.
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
    public void onClick(View v) {
        // The left title button takes the same path as the back key, so it also steps back through
        // web history first.
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view's resources once the activity is torn down.
        web.destroy();
    }
}
