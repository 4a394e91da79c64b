/*
 * Shows a paged, pull-to-refresh list of ShaiDan posts and lets the user like, comment on, open or
 * share each one. afreshData checks the network and then sends two requests: getData for the
 * current page and httpShareUrl for share settings. Both replies, and like replies, come back
 * through result, which branches on the flag in args[1]. The refresh callbacks set page and
 * mIsStart before calling getData, and result reads them to decide whether to replace or append.
 * supportPos remembers the row that a like, detail screen or comment screen concerns, so later
 * replies in result and onActivityResult update that row.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.ShaiDanShareListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.bean.ShaiDan;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.CommonUtil;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.xutils.util.LogUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShaiDanShareActivity extends BaseActivity implements AdapterView.OnItemClickListener
        , IHttpResult, PullToRefreshBase.OnRefreshListener<ListView>, ShaiDanShareListAdapter.IClick {
    /**
     * 无网络页面
     */
    private RelativeLayout mNoNetPage;
    /**
     * 无数据布局
     */
    private View mNoDataLayout;

    /**
     * 当前页码
     */
    private int page = 1;
    /**
     * 每页显示条数
     */
    private final int SHARE_LIST_SIZE = 10;
    /**
     * 晒单拿分享属性
     */
    private GetShareUrl.ShareBean share;
    /**
     * 请求到的晒单分享界面的分享链接
     */
    private String shareUrl;
    /**
     * 列表加载标记，true为加载第一页，false加载下一页
     */
    private boolean mIsStart = true;

    /**
     * 下拉刷新ListView
     */
    private PullToRefreshListView lvShaiDanGoods;
    /**
     * 晒单拿分享列表适配器
     */
    private ShaiDanShareListAdapter adapter;
    /**
     * ListView
     */
    private ListView lv;
    /**
     * 点赞或评论操作的索引
     */
    int supportPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_shaidan);
        loadTitleBar(true, "晒单分享", null);
        // initialView must run first, because afreshData toggles the views it looks up.
        initialView();
        afreshData();


    }


    /**
     * 初始化页面控件
     */
    private void initialView() {
		/* 晒单拿列表加载 */
        lvShaiDanGoods = (PullToRefreshListView) findViewById(R.id.lv_my_shaidan);
        // Pull-down reloads page 1, pull-up gestures are off, and scroll loading is enabled in
        // their place; all of these report to this activity's OnRefreshListener methods.
        lvShaiDanGoods.setPullRefreshEnabled(true);
        lvShaiDanGoods.setPullLoadEnabled(false);
        lvShaiDanGoods.setScrollLoadEnabled(true);
        lvShaiDanGoods.setOnRefreshListener(this);

        lv = lvShaiDanGoods.getRefreshableView();
        adapter = new ShaiDanShareListAdapter(this);
        adapter.adapterClick(this);
        lv.setAdapter(adapter);
        // The list stays hidden until a first-page reply arrives, when result makes it visible.
        lv.setVisibility(View.GONE);
        lv.setDividerHeight(ResourceUtils.getXml_Dp(this, R.dimen.half_dpi));
        lv.setSelector(R.drawable.selector_listitem_bg);
        lv.setOnItemClickListener(this);

		/* 无网络页面 */
        mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		/* 重新连接*/
        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reruns the whole network check and both requests.
                afreshData();
            }
        });
		/* 无数据布局 */
        mNoDataLayout = findViewById(R.id.layout_my_shai_dan_record);
    }

    /**
     * 重新加载数据
     */
    public void afreshData() {
        // page and mIsStart are not reset here, so a retry asks again for whatever page was last
        // set.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.VISIBLE);
            lvShaiDanGoods.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.GONE);

        } else {
            mNoNetPage.setVisibility(View.GONE);
            lvShaiDanGoods.setVisibility(View.VISIBLE);
            mNoDataLayout.setVisibility(View.GONE);
            showProgressToast("正在加载...");
            // Both requests go out together, and result handles each reply by its own flag (1 for
            // the list, 12 for the share link).
            getData();
            httpShareUrl();
        }
    }

    /**
     * 获取晒单分享数据
     */
    private void getData() {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        // page counts from 1, and perpage is fixed at SHARE_LIST_SIZE (10), the same value result
        // uses to judge whether more pages exist.
        params.put("page", "" + page);
        params.put("perpage", "" + SHARE_LIST_SIZE);
        params.put("catId", "0");
        params.put("orderFlag", "10");
        params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));//设备inid

        api.getShareTopicList(params, this);
    }

    /**
     * 点赞操作
     */
    private void shaiDanHit(String id) {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));//设备inid
        // supportPos is copied now because the user may tap another row before the reply comes.
        // The callback swaps the copy in while result runs, then puts back the current value. For
        // example, like row 2 and then open row 5: supportPos becomes 5, the reply swaps in 2,
        // case 7 updates row 2, and supportPos returns to 5.
        final int hitPos = supportPos;
        api.Hit(params, new IHttpResult() {
            @Override
            public void result(Object... args) {
                int lastPos = supportPos;
                supportPos = hitPos;
                ShaiDanShareActivity.this.result(args);
                supportPos = lastPos;
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The paging state changes only when online. Offline, getData still runs with the old
        // page, and if it fails, result's failure branch shows the network toast.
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
            // page is advanced before the request. If a next-page load fails while online, result
            // takes it back, so a failed load of page 3 leaves page at 2 and the next scroll asks
            // for page 3 again.
            page++;
        }
        getData();
    }

    @Override
    public void result(Object... args) {
        // args[0] says whether the request succeeded, args[1] says which request it was, and on
        // success args[2] holds a map of parsed results.
        boolean isTrue = (boolean) args[0];
        int flag = (int) args[1];
        if (isTrue) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) args[2];
            switch (flag) {
                case 1://晒单分享列表
                    // An empty map only hides the progress toast.
                    if (map == null || map.size() == 0) {
                        hideProgressToast();
                        break;
                    }
                    ArrayList<ShaiDan> sList = (ArrayList<ShaiDan>) map.get("sList");
                    boolean hasMoreData;
                    // A null or short page marks the end. For example, 7 items against a page size
                    // of 10 sets hasMoreData to false, so scroll loading stops.
                    if (sList == null || sList.size() < SHARE_LIST_SIZE) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }
                    ArrayList<ShaiDan> data;
                    // A first page replaces the list. Later pages are appended in place to the
                    // adapter's own list, or used directly when the adapter holds nothing yet.
                    if (mIsStart) {
                        data = sList;
                        lv.setVisibility(View.VISIBLE);
                    } else {
                        data = (ArrayList<ShaiDan>) adapter.getList();
                        if (CommonUtil.isEmpty(data)) {
                            data = sList;
                        } else if (sList != null) {
                            data.addAll(sList);
                        }
                    }

                    // The empty layout replaces the list only when the merged data is empty;
                    // otherwise the adapter receives it.
                    if (CommonUtil.isEmpty(data)) {
                        mNoNetPage.setVisibility(View.GONE);
                        lvShaiDanGoods.setVisibility(View.GONE);
                        mNoDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        adapter.setList(data);
                    }

                    lvShaiDanGoods.onPullDownRefreshComplete();
                    lvShaiDanGoods.onPullUpRefreshComplete();
                    lvShaiDanGoods.setHasMoreData(hasMoreData);
                    hideProgressToast();
                    break;
                case 7://点赞
                    if (map == null || map.size() == 0) {
                        hideProgressToast();
                        break;
                    }
                    boolean isHitSuc = (boolean) map.get("isHitSuc");
                    if (isHitSuc) {
                        // supportPos indexes the adapter's list. The row is marked as liked and
                        // its count is raised by one locally instead of being fetched again.
                        int supportNum = adapter.getList().get(supportPos).getUp_num();
                        supportNum++;
                        adapter.mList.get(supportPos).setIs_up(1);
                        adapter.mList.get(supportPos).setUp_num(supportNum);
                        adapter.notifyDataSetChanged();
                    }
                    hideProgressToast();
                    break;
                case 12://获取列表分享链接
                    if (map == null || map.size() == 0) {
                        break;
                    }
                    GetShareUrl getShareUrl = (GetShareUrl) map.get("shareUrl");
                    // The user id is added as a query parameter, with & or ? chosen by whether the
                    // link already has a query. For user 42, "p?x=1" becomes "p?x=1&id=42" and "p"
                    // becomes "p?id=42". With no logged-in user the link is kept unchanged.
                    share = getShareUrl.share;
                    if (share != null) {
                        shareUrl = share.share_link;
                        if (shareUrl != null && BaseApplication.getInstance().user != null) {
                            if (shareUrl.contains("?")) {
                                shareUrl = shareUrl + "&id=" + BaseApplication.getInstance().user.getId();
                            } else {
                                shareUrl = shareUrl + "?id=" + BaseApplication.getInstance().user.getId();
                            }
                        }
                    }
                    break;
            }
        } else {
            // Any failed request stops both refresh indicators and hides the progress toast.
            // Offline, a toast is shown. Online, a failed next-page list load undoes the page++
            // made by onPullUpToRefresh.
            lvShaiDanGoods.onPullDownRefreshComplete();
            lvShaiDanGoods.onPullUpRefreshComplete();
            hideProgressToast();
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else if (flag == 1 && !mIsStart && page > 1) {
                page--;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembering the row lets onActivityResult apply the detail screen's comment count and
        // like to it.
        supportPos = position;
        String sId = adapter.getList().get(position).getId();
        // Request code 1 matches the check in onActivityResult.
        startActivityForResult(new Intent(getApplicationContext(), ShaiDanShareInfoActivity.class).putExtra("sId", sId), 1);

    }

    @Override
    public void support(int pos) {
        // The row is recorded before the request; shaiDanHit copies it so the reply updates this
        // row.
        supportPos = pos;
        String id = adapter.getList().get(pos).getId();
        shaiDanHit(id);
    }

    @Override
    public void evaluate(int pos) {
        supportPos = pos;
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            String sId = adapter.getList().get(pos).getId();
            // This screen returns result code 11 with a new comment count, which onActivityResult
            // writes into the row at supportPos.
            startActivityForResult(new Intent(getApplicationContext(), ShaiDanShareCommentActivity.class).putExtra("sId", sId), 1);
        } else {
            Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void share(int pos) {
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            ShaiDan s = adapter.getList().get(pos);
            String sId = s.getId();
            String info = s.getContent();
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
            // The image is the post's first picture if it has one, otherwise the poster's header
            // image, each joined to its own config base.
            if (s.getPictures().size() > 0) {
                imgUrl = HomeConfig.HOME_USER_POST_WEBSITE + s.getPictures().get(0);
            } else {
                imgUrl = HomeConfig.HOME_USER_SHARE_WEBSITE + s.getHeader_image();
            }
            // The title template's "xx" is filled with the user_buy_num of the post.
            String title = getString(R.string.shaidan_share_title).replace("xx", s.getUser_buy_num());
            UmengCustomShareBoard shareBoard = new UmengCustomShareBoard(this);
            shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // When share settings arrived and share_only_link is 0, the server's text, title and
            // image replace those taken from the post, each falling back to a default when empty.
            // The URL chosen above is kept in either case.
            if (share != null && share.share_only_link == 0) {
                info = share.share_desc;
                if (TextUtils.isEmpty(info)) {
                    info = getResources().getString(R.string.default_share_content);
                }
                title = share.share_name;
                if (TextUtils.isEmpty(title)) {
                    title = getResources().getString(R.string.default_share_title);
                }
                imgUrl = share.share_img;
                if (TextUtils.isEmpty(imgUrl)) {
                    imgUrl = HomeConfig.SHARE_ICON;
                }
            }
            shareBoard.setShareContent(info, title, url, imgUrl, null);
            LogUtils.e(String.format("晒单分享：content=%s,title=%s,targetUrl=%s,logoUrl=%s", info, title, url, imgUrl));
        } else {
            Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The reply is handled under flag 12 in result, which fills share and shareUrl. Until it
     * arrives, share() uses the per-post template link.
     */
    public void httpShareUrl() {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("source", "4");
        api.getShareUrl(params, this);
    }

    @Override
    public void enterHeart(int pos) {
        // Opens the poster's personal center with their home id and user id.
        String homeId = adapter.getList().get(pos).getUser_home_id();
        String id = adapter.getList().get(pos).getUser_id();
        startActivity(new Intent(this, PersonalCenterActivity.class)
                .putExtra("home_id", homeId)
                .putExtra("id", id));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            try {
                // The Umeng share API gets the result first so a share started from the share
                // board can complete; any exception it throws is only printed.
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no rows loaded there is nothing to update.
        if (adapter.getList() == null || adapter.getList().size() <= 0)
            return;
        // Code 11 comes from the comment screen. A nonzero commentNum, for example 5, replaces the
        // row's comment count. A true isHitSuc raises the row's like count by one and marks it as
        // liked.
        if (requestCode == 1 && resultCode == 11) {
            int commentNum = data.getIntExtra("commentNum", 0);
            if (commentNum != 0) {
                adapter.getList().get(supportPos).setComment_num(commentNum + "");
            }
            boolean isHitSuc = data.getBooleanExtra("isHitSuc", false);
            if (isHitSuc) {
                int supportNum = adapter.getList().get(supportPos).getUp_num();
                supportNum++;
                adapter.mList.get(supportPos).setIs_up(1);
                adapter.mList.get(supportPos).setUp_num(supportNum);
            }
        }
        adapter.notifyDataSetChanged();
    }

}
