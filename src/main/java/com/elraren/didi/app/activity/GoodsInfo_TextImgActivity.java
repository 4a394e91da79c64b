/*
 * Shows a product's text-and-image detail page in a WebView, built from the "gId" extra. The page
 * URL comes from one of two HomeConfig templates, chosen by the "isZeroBuy" extra, with "xx"
 * replaced by the id. MyWebViewClient keeps links inside the WebView and switches a no-network
 * panel on and off through the isNet flag. The Chrome client drives a progress bar, and scroll
 * callbacks show a back-to-top button once the page has scrolled past one window height.
 */
package com.elraren.didi.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ObservableWebView;

/**
 * 商品详情，图文详情界面
 */
public class GoodsInfo_TextImgActivity extends BaseActivity implements
        ObservableWebView.OnScrollChangedCallback,View.OnClickListener {
    private ObservableWebView web;
    private TextView tvTitle;
    /**
     * Chooses the zero-buy URL template; false when the extra is absent.
     */
    private boolean isZeroBuy=false;
    private ProgressBar bar;
    private Button noNetBtn;
    private RelativeLayout noNetPage;
    /**
     * onReceivedError sets this false and the retry button sets it true; onPageFinished only
     * reveals the page while it is true, so a failed load keeps the no-network panel showing.
     */
    private Boolean isNet=true;
    private ImageView imgTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isZeroBuy=getIntent().getBooleanExtra("isZeroBuy",false);
        setContentView(R.layout.activity_goodsinfo_txt_img);
        loadTitleBar(true, "", null);
        tvTitle = (TextView) findViewById(R.id.title_tv);
        initialView();
        String gId = getIntent().getStringExtra("gId");
        String url;
        if (!isZeroBuy) {
            // String.replace changes every "xx" in the template, so with gId "123" each "xx"
            // becomes "123".
            url = HomeConfig.TEXT_IMG_WEBSITE.replace("xx", gId);
        } else {
            url = HomeConfig.ZERO_BUY_TEXT_IMG_WEBSITE.replace("xx", gId);
        }
          web.loadUrl(url);
    }

    private void initialView() {
        web = (ObservableWebView) findViewById(R.id.web_txt_img);
        bar= (ProgressBar) findViewById(R.id.myProgressBar);
        imgTop= (ImageView) findViewById(R.id.img_top);
        imgTop.setOnClickListener(this);
        noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        noNetBtn= (Button) findViewById(R.id.no_net_btn);
        noNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNet is reset before the reload so the next finished page is shown; the button
                // stays disabled until another error enables it.
                isNet=true;
                web.reload();
                noNetBtn.setEnabled(false);
            }
        });
        // Registering this callback is what makes onScroll run as the page moves.
        web.setOnScrollChangedCallback(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new MyWebViewClient());
        web.setWebChromeClient(new myWebChrome());
        web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.setHorizontalScrollBarEnabled(false);
        web.getSettings().setSupportZoom(true);
        web.setBackgroundColor(Color.parseColor("#ffffff"));
        web.getSettings().setBuiltInZoomControls(false);
        web.getSettings().setDomStorageEnabled(true);
        web.clearMatches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (web != null) {
            web.destroy();
        }
    }

    @Override
    public void onScroll(int l) {
        if (imgTop.getVisibility()==View.GONE && l>getWindowHeight()){
            imgTop.setVisibility(View.VISIBLE);
        }else if(imgTop.getVisibility()==View.VISIBLE &&l<getWindowHeight()){
            imgTop.setVisibility(View.GONE);
        }
    }

    class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only a load that had no error shows the page and copies the document title into the
            // title bar.
            if (isNet){
                noNetPage.setVisibility(View.GONE);
                web.setVisibility(View.VISIBLE);
                tvTitle.setText(view.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            noNetPage.setVisibility(View.VISIBLE);
            web.setVisibility(View.GONE);
            tvTitle.setText("找不到网页");
            isNet=false;
            noNetBtn.setEnabled(true);
        }
//只放行自家域名的请求，其余请求返回空响应

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url){
            // Returning null lets the WebView fetch the request itself.
            if(url.contains("huogou") || url.contains("5ykd") || url.contains("dddb")){

                return null;

            }

            WebResourceResponse response = new WebResourceResponse(null,null, null);

            return response;

        }

    }

    class myWebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and reappears on the next partial progress, such as when a
            // reload starts.
            if (newProgress==100) {
                bar.setVisibility(View.INVISIBLE);
            }else{
                if (View.INVISIBLE==bar.getVisibility()) {
                    bar.setVisibility(View.VISIBLE);
                }
                bar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_top:
                // Scrolling to the top also fires onScroll, which hides this button again.
                web.scrollTo(0,0);
                break;
        }
    }
}
