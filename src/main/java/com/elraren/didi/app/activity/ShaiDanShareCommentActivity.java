/*
 * Shows the paged comments for one ShaiDan post (given by the "sId" extra), lets a logged-in user
 * post a comment, and lets any user like a comment. getCommentList, comment and commentHit all
 * reply into result, which tells them apart by flag: 1 for posting, 2 for the list, 4 for a
 * comment like. After a successful post it reloads page 1 and sets result code 11 with a comment
 * count, which the list screen applies to its row.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.CommentListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.Comment;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShaiDanShareCommentActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>
        , IHttpResult, View.OnClickListener, CommentListAdapter.IClick {
    /**
     * 页数从1开始
     */
    int page = 1;
    /**
     * 获取信息的id
     */
    String sId = "";
    /**
     * 列表加载标记，true为加载第一页，false加载下一页
     */
    private boolean mIsStart = true;
    /**
     *晒单评论索引
     */
    int supportCommentPos = -1;

    EditText etInfo;
    TextView tvSend;
    PullToRefreshListView lvRefresh;
    ListView lvComment;
    CommentListAdapter commentAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shaidanshare_comment);

        loadTitleBar(true, "评论", null);
        // sId serves as the list request's id and as share_topic_id when posting.
        sId = getIntent().getStringExtra("sId");

        initialView();
        showProgressToast("正在加载...");
        getCommentList();
        // On API 11 and later, disk and network access on the main thread is logged. Leaked SQLite
        // objects are logged and then end the process.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath().build());
        }

    }

    private void initialView() {

        etInfo = (EditText) findViewById(R.id.et_info);
        tvSend = (TextView) findViewById(R.id.tv_send);
        tvSend.setOnClickListener(this);

        lvRefresh = (PullToRefreshListView) findViewById(R.id.lv_comment);
        lvRefresh.setPullRefreshEnabled(true);
        lvRefresh.setPullLoadEnabled(false);
        lvRefresh.setScrollLoadEnabled(true);
        lvRefresh.setOnRefreshListener(this);
        lvComment = lvRefresh.getRefreshableView();
        lvComment.setVisibility(View.GONE);
        lvComment.setDividerHeight(ResourceUtils.getXml_Dp(this, R.dimen.half_dpi));
        lvComment.setSelector(android.R.color.transparent);
        commentAdapter = new CommentListAdapter(this);
        commentAdapter.adapterClick(this);
        lvComment.setAdapter(commentAdapter);
    }

    /**
     * 获取评论列表
     */

    private void getCommentList() {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", sId);
        // HomeConfig.PAGE_SIZE is also the value result compares against to set hasMoreData.
        params.put("perpage", "" + HomeConfig.PAGE_SIZE);
        params.put("page", "" + page);
        params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));//设备inid
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getCommentList(params, this);
    }

    /**
     * 发布评论
     */

    private void comment(String info) {
        showProgressToast("正在提交...");
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("share_topic_id", sId);
        params.put("content", info);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.Comment(params, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // There is no network check here, so page always changes. The failure branch for flag 2 in
        // result takes back a next-page increment.
        mIsStart = true;
        page = 1;
        getCommentList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        mIsStart = false;
        page++;
        getCommentList();
    }

    @Override
    public void onClick(View v) {
        // Users who are not logged in are sent to the login screen and nothing is posted.
        if (BaseApplication.getInstance().user == null) {
            startActivity(new Intent(getApplicationContext(), UserLoginActivity.class));
        } else {
            // All spaces are removed before the empty check, and the stripped text is what gets
            // sent, so " hi there " is posted as "hithere".
            String info = etInfo.getText().toString().replace(" ", "");
            if (TextUtils.isEmpty(info)) {
                etInfo.setText("");
                Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
            } else {
                comment(info);
            }
        }
    }

    @Override
    public void result(Object... args) {
        boolean isSuc = (boolean) args[0];
        int flag = (int) args[1];
        if (isSuc) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) args[2];
            switch (flag) {
                case 1://提交评论

                    if (map == null || map.size() == 0) {
                        hideProgressToast();
                        break;
                    }
                    boolean isCommentSuc = (boolean) map.get("isCommentSuc");
                    // On success the input is cleared and page 1 is reloaded. commentNum is the
                    // adapter's current count plus one, so 9 shown comments give 10.
                    if (isCommentSuc) {
                        etInfo.setText("");
                        hideSoftInput(etInfo);
                        mIsStart = true;
                        page = 1;
                        getCommentList();
                        int commentNum = commentAdapter.getList().size();
                        setResult(11, new Intent().putExtra("commentNum", commentNum+1));
                    } else {
                        Toast.makeText(getApplicationContext(), "评论失败，请稍后再评论！", Toast.LENGTH_SHORT).show();
                    }
                    hideProgressToast();
                    break;
                case 2://评论列表
                    if (map == null || map.size() == 0) {
                        break;
                    }
                    ArrayList<Comment> cList = (ArrayList<Comment>) map.get("cList");
                    boolean hasMoreData;
                    // A null or short page ends scroll loading. For example, fewer than PAGE_SIZE
                    // items sets hasMoreData to false.
                    if (cList == null || cList.size() < HomeConfig.PAGE_SIZE) {
                        hasMoreData = false;
                    } else {
                        hasMoreData = true;
                    }
                    ArrayList<Comment> data;
                    // A first page replaces the list and hides the loading toast. Later pages are
                    // appended in place to the adapter's list, or used directly when that list is
                    // empty.
                    if (mIsStart) {
                        data = cList;
                        lvComment.setVisibility(View.VISIBLE);
                        hideProgressToast();
                    } else {
                        data = (ArrayList<Comment>) commentAdapter.getList();
                        if (data == null || data.size() <= 0) {
                            data = cList;
                        } else {
                            if (cList != null) {
                                data.addAll(cList);
                            }
                        }
                    }
                    commentAdapter.setList(data);
                    lvRefresh.onPullDownRefreshComplete();
                    lvRefresh.onPullUpRefreshComplete();
                    lvRefresh.setHasMoreData(hasMoreData);
                    break;
                case 4://评论点赞
                    if (map == null || map.size() == 0) {
                        break;
                    }
                    boolean isCommentHitSuc = (boolean) map.get("isCommentHitSuc");
                    if (isCommentHitSuc) {
                        // supportCommentPos was set by commentShareClick. The comment is marked as
                        // liked and its count raised by one locally.
                        int supportNum = commentAdapter.getList().get(supportCommentPos).getComment_up_num();
                        supportNum++;
                        commentAdapter.mList.get(supportCommentPos).setIs_up(1);
                        commentAdapter.mList.get(supportCommentPos).setComment_up_num(supportNum);
                        commentAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        } else {
            // Only a failed list load touches paging. A next-page failure undoes page++, and
            // hasMoreData is set to true so scroll loading can try again.
            if (flag == 2) {
                if (!mIsStart && page > 1) {
                    page--;
                }
                lvRefresh.onPullDownRefreshComplete();
                lvRefresh.onPullUpRefreshComplete();
                lvRefresh.setHasMoreData(true);
            }
        }
        // The progress toast is hidden after every reply, whatever the flag or outcome.
        hideProgressToast();
    }


    @Override
    public void commentShareClick(int pos) {
        // Case 4 of result uses this index when the like reply arrives.
        supportCommentPos = pos;
        String cId = commentAdapter.getList().get(pos).getId();
        commentHit(cId);
    }
    /**
     * 评论点赞
     */
    private void commentHit(String cId) {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", cId);
        params.put("deviceId", SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID));//设备inid
        api.commentHit(params, this);
    }

    @Override
    public void intentPersonCenter(int pos) {
        // Opens the commenter's personal center with their home id and user id.
        String home_id = commentAdapter.getList().get(pos).getUser_home_id();
        String uId = commentAdapter.getList().get(pos).getUser_id();
        startActivity(new Intent(getApplicationContext(), PersonalCenterActivity.class).putExtra("home_id", home_id).putExtra("id", uId));
    }
}
