/*
 * Shows a web page whose URL comes from the launching intent, with a load progress bar and a
 * no-network page. Link taps inside the page are parsed, and some are turned into the native goods
 * screen instead of being followed. Any request whose URL contains none of three listed host names
 * gets an empty response. isNet is shared by the error callback, the page-finished callback and
 * the retry button, so a failed load keeps the error page visible until the user retries.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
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
import com.elraren.didi.app.utils.StringUtil;

import java.util.Map;

/**
 * 点击首页推荐商品banner图的跳转页
 */
public class BannerInfoActivity extends BaseActivity {
    TextView tvTitle;
    private RelativeLayout noNetPage;
    /**
     * Set to false by onReceivedError and back to true by the retry button. While it is false,
     * onPageFinished leaves the error page in place.
     */
    private Boolean isNet = true;
    ProgressBar bar;
    // 受网络状态影响的页面布局
    ObservableWebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        loadTitleBar(true, "", null);
        tvTitle = (TextView) findViewById(R.id.title_tv);

        noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        // Declared final so the WebViewClient below can re-enable it after a load error.
        final Button noNetBtn = (Button) findViewById(R.id.no_net_btn);
        noNetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isNet is set before reload so that onPageFinished for the reload shows the page
                // again. The button stays disabled until the next onReceivedError enables it.
                isNet = true;
                web.reload();
                noNetBtn.setEnabled(false);
            }
        });

        web = (ObservableWebView) findViewById(R.id.web);
        // 启用JavaScript
        web.getSettings().setJavaScriptEnabled(true);
        // 加载url
        if (!url.contains("http://") && !url.contains("https://")) {
            web.loadUrl("http://" + url);
        } else {
            web.loadUrl(url);
        }
        web.setWebChromeClient(new myWebChrome());
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        web.setWebViewClient(new WebViewClient() {
            /**
             * @param view
             *            为目标webview，Url为点击后的网址，两者对应；
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links whose query has type=1 are kept from the WebView. With go=product the
                // goods page opens with goid; for example "?type=1&go=product&goid=5" opens goods
                // 5. Any other go value is dropped. Links without type=1 load as usual, and a
                // link with a non-numeric type loads as usual too.
                if (url != null) {
                    // Only the text between the first "?" and any later "?" is parsed as the
                    // query.
                    String[] strs = url.split("\\?");
                    if (strs.length > 1) {
                        Map<String, String> map = StringUtil.getUrlParams(strs[1]);
                        // 跳内页
                        if (map.get("type") != null) {
                            int type;
                            try {
                                type = Integer.parseInt(map.get("type"));
                            } catch (NumberFormatException e) {
                                type = 0;
                            }
                            if (type == 1) {
                                String go = "";
                                String goid = "";
                                if (map.get("go") != null) {
                                    go = map.get("go");
                                }
                                if (map.get("goid") != null) {
                                    goid = map.get("goid");
                                }
                                if ("product".equals(go)) {
                                    Intent intent = new Intent(getApplicationContext(), GoodsInfoActivity.class);
                                    intent.putExtra("goodsId", goid);
                                    intent.putExtra("status", 0);
                                    startActivity(intent);
                                }
                                return true;
                            }
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This also runs after a failed load; then isNet is false, so the error page and
                // the "找不到网页" title stay.
                if (isNet) {
                    noNetPage.setVisibility(View.GONE);
                    web.setVisibility(View.VISIBLE);
                    tvTitle.setText(view.getTitle());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 无网络连接
                noNetPage.setVisibility(View.VISIBLE);
                // The WebView is hidden so that only the no-network page is visible until a retry
                // succeeds.
                web.setVisibility(View.GONE);
                tvTitle.setText("找不到网页");
                isNet = false;
                noNetBtn.setEnabled(true);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // 只放行指定域名的请求，其余返回空响应
                if (!url.contains("mall-one.example") && !url.contains("mall-two.example")
                        && !url.contains("mall-three.example")) {
                    // An empty response gives the page no content for this request. Returning null
                    // below lets the WebView load the request normally.
                    return new WebResourceResponse(null, null, null);
                }
                return null;
            }
        });
    }

    class myWebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100% and reappears on the next load's first progress update below
            // 100.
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
        // Called after the base class teardown to release the WebView when the activity goes away.
        web.destroy();
    }
}
