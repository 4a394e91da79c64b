/*
 * Shows a web page inside a WebView, adds the login token to its URL, and runs a caller-supplied
 * script on each page once it has loaded. The intent extras give the start URL, the script, a
 * result-URL fragment and a record id. The WebView stays hidden until the handler reveals it half
 * a second after the script is injected. When navigation reaches a URL containing the result
 * fragment, the activity records that, reports the jump to the server, and opens the exchange
 * record screen if the server confirms success. Load errors swap in a no-network page with a retry
 * button.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ObservableWebView;
import com.elraren.didi.app.db.SystemPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ExchangeWebActivity extends BaseActivity implements View.OnClickListener, IHttpResult{

    private RelativeLayout noNetPage;
    ObservableWebView web;
    ProgressBar bar;
    TextView tvTitle;
    TextView tvLeft;
    /**
     * Set to false by onReceivedError and back to true by the retry button, so onPageFinished
     * skips script injection for a page that failed to load.
     */
    private Boolean isNet = true;
    private String strJs;
    /**
     * Becomes true once any navigation hits resultUrl, and stays true; onBackPressed then returns
     * result code 88 to the caller.
     */
    boolean isToResult = false;
    private String resultUrl;
    private String rId;
    /**
     * Any message reveals the page: it copies the WebView title into the title bar and hides the
     * error page, so a retry that succeeds also clears the error view.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tvTitle.setText(web.getTitle());
            noNetPage.setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        loadTitleBar(true,"",null);
        String url = getIntent().getStringExtra("url");
        strJs = getIntent().getStringExtra("js");
        resultUrl = getIntent().getStringExtra("rUrl");
        rId = getIntent().getStringExtra("rId");
        // Wraps the script in an immediately invoked function so loadUrl can run it. For example,
        // "a();" becomes "javascript: (function() {a();})()".
        strJs = "javascript: (function() {" + strJs + "})()";

        // With no logged-in user the URL ends with an empty "&token=". Otherwise the token is
        // URL-encoded first, so "a b" becomes "a+b&tokenSource=__android__&source=4".
        String token = "";
        if(BaseApplication.getInstance().user != null){
            token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
            try {
                token = URLEncoder.encode(token, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            token = token + "&tokenSource=__android__&source=4";
        }
        // Uses "&" rather than "?", so the incoming URL is expected to already carry a query
        // string.
        url += "&token="+token;
        web = (ObservableWebView) findViewById(R.id.web);
        // Kept invisible until the handler message fires, which hides the page while it renders
        // before the script is injected.
        web.setVisibility(View.INVISIBLE);
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvLeft = (TextView) findViewById(R.id.left_btn);
        tvLeft.setOnClickListener(this);
        noNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        final Button noNetBtn = (Button) findViewById(R.id.no_net_btn);
        web.getSettings().setJavaScriptEnabled(true);
        noNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNet = true;
                web.reload();
                // The button stays disabled until the next load error turns it back on, which
                // stops repeated reload taps.
                noNetBtn.setEnabled(false);
            }
        });
        web.setWebChromeClient(new myWebChrome());
        web.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is a substring test, so any URL that contains resultUrl counts.
                // Returning the superclass result lets the WebView go on and load it.
                if(url != null && url.contains(resultUrl)){
                    isToResult = true;
                    limitJump();
                }
                return super.shouldOverrideUrlLoading(view,url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isNet){
                    addJsString();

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
        });
        web.loadUrl(url);
    }

    private void addJsString() {
        if(!TextUtils.isEmpty(strJs)) {
            web.loadUrl(strJs);
        }
        // The 500 ms delay gives the injected script time to run before the page is shown.
        handler.sendEmptyMessageDelayed(1, 500);

    }

    private void limitJump() {
        IRecord api = new RecordImpl();
        HashMap<String,String> params = new HashMap<>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("id",rId);
        // The server's reply comes back through result(), with this activity as the callback.
        api.limitJump(params,this);
    }

    @Override
    public void onBackPressed() {
        if(isToResult){
            setResult(88);
        }
        finish();
    }

    class myWebChrome extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and otherwise reappears as soon as a new load reports progress.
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
        onBackPressed();
    }

    @Override
    public void result(Object... args) {
        // args[0] is the success flag and args[2] the parsed response map. Only a map whose
        // "isSuc" is Boolean.TRUE opens the record screen; any other value does nothing.
        boolean callBackSuc = (boolean) args[0];
        if(callBackSuc){
            Map<String,Object> map = (Map<String, Object>) args[2];
            if(map != null && map.size() != 0){
                if (Boolean.TRUE.equals(map.get("isSuc"))) startActivity(new android.content.Intent(this, ExchangeRecordActivity.class));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed after the activity's own teardown, which frees its native
        // resources.
        super.onDestroy();
        web.destroy();
    }
}
