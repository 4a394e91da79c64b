/*
 * Lists the user's posts in a paged pull-to-refresh list and fetches a share-link setting from the
 * server. Both requests answer through result, told apart by flag 4 for the list and 12 for the
 * share link. Tapping an approved post opens its detail page; tapping any other post opens the
 * editor. The adapter calls back into gShare and toEdit, and the editor's result code 11 reloads
 * page 1. page and mIsStart describe the list request in flight, while shareUrl and share hold the
 * latest share setting used when building a share.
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
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.adapter.MyShaiDanListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.bean.ShaiDan;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的晒单Activity
 */
public class MyShaiDanActivity extends BaseActivity implements AdapterView.OnItemClickListener, IHttpResult,
        PullToRefreshBase.OnRefreshListener<ListView>, MyShaiDanListAdapter.IEditShaiDan, View.OnClickListener {

    private ListView lv;
    private MyShaiDanListAdapter adapter;
    private PullToRefreshListView lvShaiDanGoods;
    /**
     * Reset to 1 by pull-down and by an editor reload, incremented by pull-up, and decremented
     * when an append fails.
     */
    private int page = 1;//当前加载页
    /**
     * True makes the next list result replace the list and hide the progress indicator; false
     * appends.
     */
    private boolean mIsStart = true;
    private RelativeLayout mNoNetPage;
    private LinearLayout mNoGetGoodsRecord;//没有晒单记录
    private TextView mTvGetGoods;//去一元加入夺宝
    /**
     * Null until the flag-12 response arrives. While it is null, gShare builds the link from
     * SHARE_SHAIDAN_WEBSITE instead.
     */
    private String shareUrl;
    /**
     * When its share_only_link is 0, its description, name and image replace the post's own
     * content in gShare.
     */
    private GetShareUrl.ShareBean share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_shaidan);
        loadTitleBar(true, "我的晒单", null);
        initialView();
        afreshData();
    }

    private void initialView() {
        lvShaiDanGoods = (PullToRefreshListView) findViewById(R.id.lv_my_shaidan);
        lvShaiDanGoods.setPullRefreshEnabled(true);
        lvShaiDanGoods.setPullLoadEnabled(false);
        lvShaiDanGoods.setScrollLoadEnabled(true);
        lvShaiDanGoods.setOnRefreshListener(this);
        lv = lvShaiDanGoods.getRefreshableView();
        adapter = new MyShaiDanListAdapter(this);
        // Registers this activity so the adapter's share and edit buttons reach gShare and toEdit.
        adapter.adapterClick(this);
        lv.setAdapter(adapter);
        // Hidden until the first page arrives, so no empty list flashes before the data.
        lv.setVisibility(View.GONE);
        lv.setDividerHeight(ResourceUtils.getXml_Dp(this, R.dimen.half_dpi));
        lv.setSelector(R.drawable.selector_listitem_bg);
        lv.setOnItemClickListener(this);
        mNoGetGoodsRecord = (LinearLayout) findViewById(R.id.layout_my_shai_dan_record);
        mTvGetGoods = (TextView) findViewById(R.id.tv_my_shai_dan_record);
        mTvGetGoods.setOnClickListener(this);
        mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }

    //无网络和重新加载界面
    public void afreshData() {
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.VISIBLE);
            lvShaiDanGoods.setVisibility(View.GONE);
        } else {
            mNoNetPage.setVisibility(View.GONE);
            lvShaiDanGoods.setVisibility(View.VISIBLE);
            // The progress indicator is closed in result: on a first-page result, an empty
            // response or a failure.
            showProgressToast("正在加载...");
            getData();
            // Runs alongside getData; its response comes back through result with flag 12.
            httpShareUrl();//获取分享链接
        }
    }


    private void getData() {
        IRecord api = new RecordImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("perpage", HomeConfig.PAGE_SIZE + "");
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getTopicList(params, this);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Offline pulls keep page as it was, so no rollback is needed when the failure callback
        // arrives.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = true;
            page = 1;
        }
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = false;
            page++;
        }
        getData();
    }


    @Override
    public void result(Object... object) {
        // object[0] is the success flag. On success object[1] is the request flag and object[2] a
        // map; on failure object[2] is the error text.
        boolean isTrue = (Boolean) object[0];
        if (isTrue) {
            int flag = (int) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 4:
                    // Returns instead of breaking, so an empty list response changes nothing on
                    // screen.
                    if (map == null || map.size() == 0) {
                        hideProgressToast();
                        lvShaiDanGoods.onPullDownRefreshComplete();
                        lvShaiDanGoods.onPullUpRefreshComplete();
                        return;
                    }
                    ArrayList<ShaiDan> sList5;
                    ArrayList<ShaiDan> list;
                    sList5 = (ArrayList<ShaiDan>) map.get("sList");
                    if (sList5 == null) {
                        sList5 = new ArrayList<>();
                    }

                    boolean hasMoreData = true;
                    // Fewer items than PAGE_SIZE ends scroll-loading, e.g. 3 posts against a page
                    // size of 10.
                    if (sList5 == null || sList5.size() < HomeConfig.PAGE_SIZE) {
                        hasMoreData = false;
                    }
                    if (mIsStart) {
                        list = sList5;
                        lv.setVisibility(View.VISIBLE);
                        hideProgressToast();
                    } else {
                        // Appends into the adapter's current list object, or falls back to the new
                        // page when that list is null or empty.
                        list = (ArrayList<ShaiDan>) adapter.getList();
                        if (list != null && list.size() > 0) {
                            list.addAll(sList5);
                        } else {
                            list = sList5;
                        }
                    }
                    adapter.setList(list);
                    lvShaiDanGoods.onPullDownRefreshComplete();
                    lvShaiDanGoods.onPullUpRefreshComplete();
                    lvShaiDanGoods.setHasMoreData(hasMoreData);
                    // An empty final list hides the whole pull-to-refresh view and shows the
                    // empty-record layout, whose link opens the first tab.
                    if (list.size() == 0) {
                        mNoGetGoodsRecord.setVisibility(View.VISIBLE);
                        lvShaiDanGoods.setVisibility(View.GONE);
                    } else {
                        mNoGetGoodsRecord.setVisibility(View.GONE);
                        lvShaiDanGoods.setVisibility(View.VISIBLE);
                    }
                    break;
                case 12:
                    // Returns early, so shareUrl and share keep their earlier values.
                    if (map == null || map.size() == 0) {
                        return;
                    }
                    GetShareUrl getShareUrl = (GetShareUrl) map.get("shareUrl");
                    share = getShareUrl.share;
                    if (share != null) {
                        shareUrl = share.share_link;
                        if (shareUrl != null) {
                            if (BaseApplication.getInstance().user != null) {
                                // The user id is added as a query parameter: a link ending "/p"
                                // becomes "/p?id=7", and one ending "/p?a=1" becomes
                                // "/p?a=1&id=7". Nothing is added when no user is set.
                                if (shareUrl.contains("?")) {
                                    shareUrl += "&id=" + BaseApplication.getInstance().user.getId();
                                } else {
                                    shareUrl += "?id=" + BaseApplication.getInstance().user.getId();
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            lvShaiDanGoods.onPullDownRefreshComplete();
            lvShaiDanGoods.onPullUpRefreshComplete();
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                // A failed append from page 3 drops back to 2, so the next scroll asks for the
                // same page again.
                if (!mIsStart && page > 1) {
                    page--;
                }
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
            }
            hideProgressToast();
        }
    }


    //如果是未审核的晒单  则跳转到编辑提交晒单的界面   如果是已审核的晒单  则直接跳转到晒单详情界面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // is_pass 1 opens the detail page with only the post id. Any other value opens the editor
        // with the whole post, using request code 1.
        int status = adapter.getList().get(position).getIs_pass();
        if (status == 1) {//已审核
            String sId = adapter.getList().get(position).getId();
            startActivity(new Intent(getApplicationContext(), ShaiDanShareInfoActivity.class)
                    .putExtra("sId", sId));
        } else {
            startActivityForResult(new Intent(getApplicationContext(), ShaiDanPublishActivity.class)
                            .putExtra("shaidan", (Serializable) adapter.getList().get(position)),
                    1);
        }
    }

    //获取分享链接
    public void httpShareUrl() {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<>();
        // The source value is sent as given.
        params.put("source", "4");
        api.getShareUrl(params, this);
    }

    //分享晒单
    @Override
    public void gShare(int pos) {
        // Offline, only a toast is shown and no share board opens.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            ShaiDan shaiDan = adapter.getList().get(pos);
            String sId = shaiDan.getId();
            String url;
            if (shareUrl != null) {
                if (shareUrl.contains("http")) {
                    url = shareUrl;
                } else {
                    url = "http://" + shareUrl;
                }
            } else {
                url = HomeConfig.SHARE_SHAIDAN_WEBSITE.replace("xx", sId);
            }
            String imgUrl;
            // The image is the first post picture on the post host; a post without pictures uses
            // its header image on the share host instead.
            if (shaiDan.getPictures().size() > 0) {
                imgUrl = HomeConfig.HOME_USER_POST_WEBSITE + shaiDan.getPictures().get(0);
            } else {
                imgUrl = HomeConfig.HOME_USER_SHARE_WEBSITE + shaiDan.getHeader_image();
            }
            String shareTitle = getString(R.string.goods_share_title);
            // The title template's "xx" is replaced with the post's buy count.
            shareTitle = shareTitle.replace("xx", shaiDan.getUser_buy_num());
            String shareContent = shaiDan.getContent();
            UmengCustomShareBoard shareBoard = new UmengCustomShareBoard(this);
            shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // 分享链接不只是链接时，使用后台配置的分享内容
            if (share != null && share.share_only_link == 0) {
                shareContent = share.share_desc;
                if (TextUtils.isEmpty(shareContent)) shareContent = getResources().getString(R.string.default_share_content);
                shareTitle = share.share_name;
                if (TextUtils.isEmpty(shareTitle)) shareTitle = getResources().getString(R.string.default_share_title);
                imgUrl = share.share_img;
                if (TextUtils.isEmpty(imgUrl)) imgUrl = HomeConfig.SHARE_ICON;
            }
            shareBoard.setShareContent(shareContent, shareTitle, url, imgUrl, null);
        } else {
            Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    //编辑晒单
    @Override
    public void toEdit(int pos) {
        // Uses the same request code 1 as the item click, so both editor paths lead to the same
        // reload in onActivityResult.
        startActivityForResult(new Intent(getApplicationContext(), ShaiDanPublishActivity.class)
                        .putExtra("shaidan", (Serializable) adapter.getList().get(pos)),
                1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 11 from request 1 reloads from page 1 and replaces the list.
        if (requestCode == 1 && resultCode == 11) {
            showProgressToast("正在加载...");
            mIsStart = true;
            page = 1;
            getData();
        }
        // Any result with data is also passed to the Umeng share SDK, and its exceptions are
        // caught and printed.
        if (data != null) {
            try {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_my_shai_dan_record://夺宝
                Intent intent2 = new Intent(getApplicationContext(), TabHostActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a running TabHostActivity instead of creating a
                // new one and closes the activities above it; index 0 is passed as an extra.
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent2.putExtra("index", 0);
                startActivity(intent2);
                break;
        }
    }
}
