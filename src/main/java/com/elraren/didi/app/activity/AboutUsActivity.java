/*
 * Shows the about page in a WebView with the app version appended to the URL, tracks load progress
 * in a bar, and swaps to a no-network page on load errors. Links containing "app_share" open a
 * share board instead of navigating. Back presses step through the WebView history before leaving.
 * The isNet flag ties the error, retry and page-finished callbacks together, so a failed load
 * keeps showing the no-network page.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.utils.AppManager;
import com.umeng.socialize.UMShareAPI;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    ObservableWebView web;
    TextView tvTitle;
    TextView tvLeft;
    ProgressBar bar;
    private RelativeLayout noNetPage;
    /**
     * Set to false by a load error; onPageFinished shows the page only while this is true, because
     * it still fires after a failed load.
     */
    private Boolean isNet = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        loadTitleBar(true, "", null);
        // The share board is built up front with fixed content, so the URL callback only has to
        // show it.
        final UmengCustomShareBoard shareBoard = new UmengCustomShareBoard(AboutUsActivity.this);
        shareBoard
                .setShareContent(getString(R.string.share_friends_hint), getString(R.string.app_name),
                        HomeConfig.SHARE_DOWN, HomeConfig.SHARE_ICON, null);

        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvLeft = (TextView) findViewById(R.id.left_btn);
        tvLeft.setOnClickListener(this);
        noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        final Button noNetBtn = (Button) findViewById(R.id.no_net_btn);
        noNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isNet is reset before reloading so that a successful reload can show the page
                // again. The button stays disabled until the next error re-enables it, which
                // blocks repeated reloads.
                isNet = true;
                web.reload();
                noNetBtn.setEnabled(false);
            }
        });
        web = (ObservableWebView) findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        String versionName = "V" + AppManager.getVersionName(AboutUsActivity.this.getApplicationContext());
        // For example, version name 1.0.0 gives the query ?vname=V1.0.0.
        String url = HomeConfig.H5_ABOUT + "?vname=" + versionName;
        web.loadUrl(url);
        web.setWebChromeClient(new myWebChrome());
        bar = (ProgressBar) this.findViewById(R.id.myProgressBar);
         web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean isShouldOverride = false;
                // Returning true cancels the navigation, so the share URL itself is never loaded;
                // other URLs get the default handling.
                if(url != null && url.contains("app_share"))
                {
                    shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    isShouldOverride = true;
                }else {
                    isShouldOverride = super.shouldOverrideUrlLoading(view, url);
                }
                return isShouldOverride;
            }
             @Override public void
             onPageFinished(WebView view, String url) {
                 if (isNet){
                     noNetPage.setVisibility(View.GONE);
                     web.setVisibility(View.VISIBLE);
                     tvTitle.setText(view.getTitle());
                 }
             }
             // Clears isNet so that the onPageFinished that follows leaves the no-network page and
             // the error title in place.
             @Override
             public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                 super.onReceivedError(view, errorCode, description, failingUrl);
                 noNetPage.setVisibility(View.VISIBLE);
                 web.setVisibility(View.GONE);
                 tvTitle.setText("找不到网页");
                 isNet = false;
                 noNetBtn.setEnabled(true);
             }

             // 只放行自家域名的资源，其余请求返回空响应
             @Override

             public WebResourceResponse shouldInterceptRequest(WebView view,

                                                               String url) {
                 // Matching is a plain substring test on the whole URL. Returning null lets the
                 // WebView fetch the resource normally, while a response with null MIME type,
                 // encoding and data makes that resource load as empty.
                 WebResourceResponse response = null;
                 if (url.contains("huogou")) {
                     return null;
                 }

                 else if (url.contains("5ykd")) {
                     return null;
                 }

                 else if(url.contains("dddb")){
                     return null;

                 }

                 else {
                     response = new WebResourceResponse(null, null, null);
                 }
                 return response;
             }

         });
    }
    @Override
    public void onBackPressed() {
        // Back first walks the page history, and the activity closes only when no history is left.
        if(web.canGoBack())
        {
            web.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The only view given this listener is the title bar's left button, which acts like back.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results go to UMShareAPI only when an Intent came back; any exception it throws is
        // printed and ignored.
        if(data != null){
            try {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class myWebChrome extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {//载入进度改变而触发
            // At 100 the bar is hidden; any lower value makes it visible again, so a reload shows
            // progress anew.
            if (newProgress == 100) {
                // 网页加载完成
                bar.setVisibility(View.INVISIBLE);
            } else {
                // 加载中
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
        // Releases the WebView once the activity is torn down.
        web.destroy();
    }
}
