/*
 * Shows a paged, pull-to-refresh list of shared posts for one product, whose pId and goodsName
 * come from the launching Intent, and lets the user open, like, comment on or share each post.
 * Requests go through ShareImpl, and every answer comes back to result, which tells them apart by
 * the integer in object[1]: 1 carries a page of posts (sList), 12 the share link settings, and 7
 * the outcome of a like. page and mIsStart together decide whether a list answer replaces the
 * adapter's list or is appended to it. supportPos carries the tapped row from support to the like
 * answer.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.ShaiDanForGoodsAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.bean.ShaiDanForGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 晒单分享
 */
public class ShaiDanForGoodsActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>,IHttpResult,
        ShaiDanForGoodsAdapter.IClick{
    private ListView lt;
    private PullToRefreshListView ltShaiDan;
    /**
     * One-based page number sent with every list request. Pull-up advances it, pull-down and
     * onRestart reset it to 1, and result steps it back when a list request fails while online.
     */
    private int page = 1;
    ShaiDanForGoodsAdapter adapter;
    private String pId = "";
    private String goodsName;
    private GetShareUrl.ShareBean share;
    /**
     * True when the next list answer should replace the list, false when it should be appended to
     * it.
     */
    private boolean mIsStart = true;
    /**
     * Stays null until share settings arrive. While it is null, share builds its link from
     * HomeConfig.SHARE_SHAIDAN_WEBSITE.
     */
    private String shareUrl;
    RelativeLayout mNoNetPage;
    LinearLayout layoutNone;
    /**
     * Row of the post whose like request is pending. It stays -1 until support is first called.
     */
    int supportPos = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shaidanforgoods);
        loadTitleBar(true,"晒单分享",null);
        pId = getIntent().getStringExtra("pId");
        goodsName = getIntent().getStringExtra("goodsName");
        initialView();
        afreshData();
    }



    /**
     * Called at start and by the retry button. When online it shows the list and starts the
     * first-page request and the share link request together. When offline it only shows the
     * no-network page and sends nothing.
     */
    public void afreshData(){
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.GONE);
            ltShaiDan.setVisibility(View.VISIBLE);
            showProgressToast("正在加载...");
            getData();
            httpShareUrl();
        } else {
            mNoNetPage.setVisibility(View.VISIBLE);
           ltShaiDan.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化控件
     */
    private void initialView() {
        layoutNone = (LinearLayout) findViewById(R.id.layout_my_shai_dan_forgoods);
        ltShaiDan = (PullToRefreshListView) findViewById(R.id.lv_shaidan);
        ltShaiDan.setPullRefreshEnabled(true);
        ltShaiDan.setPullLoadEnabled(false);
        ltShaiDan.setScrollLoadEnabled(true);
        ltShaiDan.setOnRefreshListener(this);
        lt = ltShaiDan.getRefreshableView();
        lt.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.y16));
        lt.setDivider(getResources().getDrawable(android.R.color.transparent));
        lt.setSelector(R.drawable.selector_listitem_bg);
        lt.setOnItemClickListener(this);
        // The adapter reports taps on row buttons back through the IClick methods support,
        // evaluate, share and enterHeart.
        adapter = new ShaiDanForGoodsAdapter(this);
        adapter.adapterClick(this);
        lt.setAdapter(adapter);
        adapter.setGoodsName(goodsName);
        mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }
    /**
     * 获取列表数据
     */
    private void getData() {
        IShare api = new ShareImpl();
        HashMap<String,String> params = new HashMap<>();
        // Sends HomeConfig.PAGE_SIZE with the page. result compares the returned count with the
        // same constant to decide whether more pages remain.
        params.put("page",page + "");
        params.put("perpage", HomeConfig.PAGE_SIZE + "");
        params.put("pid",pId);
        params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));
        api.getShareList(params, this);
    }

    public void httpShareUrl(){
        IShare api = new ShareImpl();
        HashMap<String,String> params = new HashMap<>();
        params.put("source", "4");
        api.getShareUrl(params, ShaiDanForGoodsActivity.this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When offline, page and mIsStart are left unchanged but the request is still sent. Its
        // failure then ends the refresh indicator in result.
        if (BaseApplication.getInstance().isNetworkAvailable()){
            mIsStart = true;
            page = 1;
        }
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page advances only when online, so a failure can roll it back exactly once in
        // result.
        if (BaseApplication.getInstance().isNetworkAvailable()){
            mIsStart = false;
            page++;
        }
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShaiDanForGoods shaiDanForGoods = (ShaiDanForGoods) adapter.getList().get(position);
        String sId = shaiDanForGoods.getId();
        startActivity(new Intent(getApplicationContext(),ShaiDanShareInfoActivity.class).putExtra("sId",sId));
    }

    @Override
    public void result(Object... object) {
        boolean isTrue = (Boolean) object[0];
        if (isTrue) {
            int flag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1:
                    if (map == null || map.size() == 0) {
                        return;
                    }
                    ArrayList<ShaiDanForGoods> sList = (ArrayList<ShaiDanForGoods>) map.get("sList");
                    // A full page means more may follow. If PAGE_SIZE were 10, 10 returned items
                    // keep loading enabled and 7 end it. A null list counts as no more data.
                    boolean hasMoreData = (sList != null && sList.size() >= HomeConfig.PAGE_SIZE);
                    ArrayList<ShaiDanForGoods> shaiDans;
                    // On a first page the answer replaces the list and ends the loading toast from
                    // afreshData. On later pages it is appended to the adapter's own list, or used
                    // alone if that list is empty.
                    if (mIsStart) {
                        shaiDans = sList;
                        hideProgressToast();
                    }else {
                        shaiDans = (ArrayList<ShaiDanForGoods>) adapter.getList();
                        if (shaiDans == null || shaiDans.size() <= 0){
                            shaiDans = sList;
                        }else {
                            if (sList != null) {
                                shaiDans.addAll(sList);
                            }
                        }
                    }
                    adapter.setList(shaiDans);
                    // Both indicators are ended, whichever gesture started the request.
                    ltShaiDan.onPullDownRefreshComplete();
                    ltShaiDan.onPullUpRefreshComplete();
                    ltShaiDan.setHasMoreData(hasMoreData);
                    if (shaiDans.size() == 0){
                        layoutNone.setVisibility(View.VISIBLE);
                        ltShaiDan.setVisibility(View.GONE);
                    }else {
                        layoutNone.setVisibility(View.GONE);
                        ltShaiDan.setVisibility(View.VISIBLE);
                    }
                    break;
                case 12:
                    if (map != null && map.size() != 0) {
                        GetShareUrl getShareUrl = (GetShareUrl) map.get("shareUrl");
                        share = getShareUrl.share;
                        if (share != null) {
                            shareUrl = share.share_link;
                            // Appends the current user's id as a query parameter, using & if the
                            // link already has a query. So "a.com/s?x=1" becomes
                            // "a.com/s?x=1&id=5" and "a.com/s" becomes "a.com/s?id=5". With no
                            // logged-in user the link is kept as received.
                            if (shareUrl != null && BaseApplication.getInstance().user != null) {
                                if (shareUrl.contains("?")) {
                                    shareUrl += "&id=" + BaseApplication.getInstance().user.getId();
                                } else {
                                    shareUrl += "?id=" + BaseApplication.getInstance().user.getId();
                                }
                            }
                        }
                    }
                    hideProgressToast();
                    break;
                case 7:
                    if (map == null || map.size() == 0) {
                        return;
                    }
                    // support set supportPos before sending, so the like is applied to that row
                    // locally: its up count rises by one and is_up becomes 1, without refetching
                    // the list.
                    boolean isHitSuc = (boolean) map.get("isHitSuc");
                    if (isHitSuc) {
                        int supportNum = ((ShaiDanForGoods) adapter.getShaiDans().get(supportPos)).getUp_num();
                        supportNum++;
                        ((ShaiDanForGoods) adapter.getShaiDans().get(supportPos)).setIs_up(1);
                        ((ShaiDanForGoods) adapter.getShaiDans().get(supportPos)).setUp_num(supportNum);
                        adapter.notifyDataSetChanged();
                        hideProgressToast();
                    } else {
                        hideProgressToast();
                        Toast.makeText(this, "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }else {
            // A failure of any request ends the progress toast and both refresh indicators.
            hideProgressToast();
            ltShaiDan.onPullDownRefreshComplete();
            ltShaiDan.onPullUpRefreshComplete();
            if (!BaseApplication.getInstance().isNetworkAvailable()){
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            }else{
                // Only a failed list request (flag 1) on a later page undoes the page++ from
                // onPullUpToRefresh, so the next pull-up asks for the same page again. For
                // example, a failed page 3 goes back to 2.
                if (!mIsStart && page > 1 && (Integer) object[1] == 1) {
                    page--;
                }
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void support(int pos) {
        supportPos = pos;
        String id = ((ShaiDanForGoods) adapter.getShaiDans().get(pos)).getId();
        shaiDanHit(id);
    }
    private void shaiDanHit(String id) {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));
        api.Hit(params, this);
        showProgressToast("点赞....");
    }

    @Override
    public void evaluate(int pos) {
        if (BaseApplication.getInstance().isNetworkAvailable()){
            String sId = ((ShaiDanForGoods) adapter.getShaiDans().get(pos)).getId();
            startActivity(new Intent(getApplicationContext(), ShaiDanShareCommentActivity.class).putExtra("sId", sId));
        }else {
            Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void share(int pos) {
        if (BaseApplication.getInstance().isNetworkAvailable()){
            ShaiDanForGoods shaiDan = (ShaiDanForGoods) adapter.getList().get(pos);
            String sId = shaiDan.getId();
            String url = "";
            if (shareUrl != null){
                if (shareUrl.contains("http")){
                    url = shareUrl;
                }else{
                    url = "http://" + shareUrl;
                }
            }else {
                url = HomeConfig.SHARE_SHAIDAN_WEBSITE.replace("xx",sId);
            }
            String imgPath = "";
            // Uses the post's first picture, or the poster's header image when the post has no
            // pictures.
            if (shaiDan.getPictures().size() > 0){
                imgPath = HomeConfig.HOME_USER_POST_WEBSITE + shaiDan.getPictures().get(0);
            }else {
                imgPath = HomeConfig.HOME_USER_SHARE_WEBSITE + shaiDan.getHeader_image();
            }
            // The title template gets the post's user_buy_num in place of "xx".
            String strTitle=getString(R.string.shaidan_share_title).replace("xx",shaiDan.getUser_buy_num());
            String shareContent = shaiDan.getContent();

            UmengCustomShareBoard shareBoard = new UmengCustomShareBoard(this);
            shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // When share settings exist and share_only_link is 0, their description, name and
            // image replace the post's own. Each falls back to a default string resource, or to
            // HomeConfig.SHARE_ICON, when empty. The url is never affected.
            if (share != null && share.share_only_link == 0){
                shareContent = share.share_desc;
                if (TextUtils.isEmpty(shareContent)){
                    shareContent = getResources().getString(R.string.default_share_content);
                }
                strTitle = share.share_name;
                if (TextUtils.isEmpty(strTitle)){
                    strTitle = getResources().getString(R.string.default_share_title);
                }
                imgPath = share.share_img;
                if (TextUtils.isEmpty(imgPath)){
                    imgPath = HomeConfig.SHARE_ICON;
                }
            }
            shareBoard.setShareContent(shareContent,strTitle,url,imgPath,null);
        }else {
            Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void enterHeart(int pos) {
        // Opens the poster's personal page, passing both home_id and the user id.
        String homeId = ((ShaiDanForGoods) adapter.getList().get(pos)).getUser_home_id();
        String id = ((ShaiDanForGoods) adapter.getList().get(pos)).getUser_id();
        startActivity(new Intent(this, PersonalCenterActivity.class).putExtra("home_id",homeId).putExtra("id",id));
    }

    @Override
    protected void onRestart() {
        // Refetches from the first page, replacing the list.
        mIsStart = true;
        page = 1;
        getData();
        super.onRestart();
    }

    ///检测跳入授权前分享的回传结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            try {
                // Hands the result to Umeng's UMShareAPI so that a share begun before
                // authorization can finish. Any exception it throws is only printed.
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
