/*
 * Shows a paged list of already-revealed periods, topped by a header list of periods still
 * counting down, with a slide-in category filter. onResume calls refreshData, which either shows
 * cached data or the no-network page, or starts the first load. In that load getData fetches the
 * paged revealed list, getGroupsData fetches categories, and raffleHandler drives
 * getCountDownList, which reschedules itself after each answer while isShow is true. Every request
 * reports back to result, which dispatches on the flag: 5 for categories, 2 for the revealed list,
 * 4 for the countdown list. mIsStart decides whether a revealed-list answer replaces or extends
 * the list, and isEndTime makes both lists be applied together through AtSameTimeUptate.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.adapter.NewestGoodsListAdapter;
import com.elraren.didi.app.adapter.NewestGroupsAdapter;
import com.elraren.didi.app.adapter.RaffleGoodsListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IPeriod;
import com.elraren.didi.app.api.IProduct;
import com.elraren.didi.app.api.impl.PeriodImpl;
import com.elraren.didi.app.api.impl.ProductImpl;
import com.elraren.didi.app.bean.GoodsCat;
import com.elraren.didi.app.bean.Position;
import com.elraren.didi.app.bean.PublishGoods;
import com.elraren.didi.app.bean.RaffleGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 最新揭晓Fragment
 */
public class NewestFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, IHttpResult, RaffleGoodsListAdapter.AdapterICallBack, View.OnClickListener {


    /**
     * Inflated layout, kept across onCreateView calls so the fragment reuses one view tree instead
     * of inflating again.
     */
    private View view;

    private Activity mActivity;// Fragment所属Activity


    private PullToRefreshListView ltGoods;
    private RaffleGoodsListAdapter raffleAdapter;
    private ListView lvFilter;
    private NewestGroupsAdapter newestGroupsAdapter;
    private NewestGoodsListAdapter newestAdapter;
    private MyListView lvHead;
    private ListView lt;

    /**
     * One-based page of the revealed list last requested; pull-up increments it and a failed
     * next-page request rolls it back.
     */
    private int page = 1;
    /**
     * Category id sent as cid; 0 matches the synthetic all-goods entry that result prepends to the
     * category list.
     */
    private int region = 0;//过滤分类
    private ImageView tvBack;
    private TextView tvTitle;
    private TextView tvTitleRight;// 右边

    private View rightBt;
    private RelativeLayout mNoNetPage;

    /**
     * Scroll position of the goods list captured in onDestroyView, written to the saved state and
     * restored when the view is handed out again.
     */
    private Position mPosition;

    /**
     * Gates raffleHandler: while false a queued message sends no countdown request, which ends the
     * three-second polling loop.
     */
    boolean isShow = true;
    /**
     * True when the next revealed-list answer should replace the list (first load, pull-down,
     * filter change, ended period), false when it should be appended (scroll loading).
     */
    private boolean mIsStart = true;

    /**
     * 获取实例
     *
     * @return
     */
    public static NewestFragment newInstance() {
        NewestFragment fragment = new NewestFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates; later calls reuse the view, so initialView and its
        // listeners run once per fragment instance.
        if (view == null) {
            mActivity = getActivity();

            view = inflater.inflate(R.layout.fragment_newest, container, false);
            initialView();
        }
        // A reused view may still be attached to the container of the previous view lifecycle;
        // detaching it avoids the exception Android throws when a child that already has a parent
        // is added.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        if (savedInstanceState != null) {
            mPosition = (Position) savedInstanceState.getSerializable("position");
        }

        if (mPosition != null) {
            ViewUtil.setListViewAdapterPosition(ltGoods.getRefreshableView(), mPosition.position, mPosition.top);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPosition != null)
            outState.putSerializable("position", mPosition);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Captured here because the view object outlives this callback, so the next onCreateView
        // can scroll back to the same item and offset.
        mPosition = ViewUtil.getPositionFromListView(ltGoods.getRefreshableView());
    }

    private void initialView() {
        tvBack = (ImageView) view.findViewById(R.id.left_btn);
        tvTitle = (TextView) view.findViewById(R.id.title_tv);
        tvBack.setVisibility(View.GONE);
        tvTitle.setText("最新揭晓");
        tvTitleRight = (TextView) view.findViewById(R.id.right_tx);
        tvTitleRight.setText("全部");
        rightBt = view.findViewById(R.id.right_btn);
        rightBt.setOnClickListener(this);
        mActivity.getResources().getDrawable(R.drawable.goods_icon_01);
        lvFilter = (ListView) view.findViewById(R.id.lt_filter);
        newestGroupsAdapter = new NewestGroupsAdapter(mActivity);
        lvFilter.setAdapter(newestGroupsAdapter);
        lvFilter.setOnItemClickListener(this);
        ltGoods = (PullToRefreshListView) view.findViewById(R.id.lt_newest_goods);
        ltGoods.setPullRefreshEnabled(true);
        ltGoods.setPullLoadEnabled(false);
        // More items are loaded by scrolling to the end rather than by pulling, which still
        // arrives in onPullUpToRefresh.
        ltGoods.setScrollLoadEnabled(true);
        ltGoods.setOnRefreshListener(this);
        ltGoods.hideHeadHorLine();
        lt = ltGoods.getRefreshableView();
        newestAdapter = new NewestGoodsListAdapter(mActivity);
        lt.setAdapter(newestAdapter);
        lt.setDividerHeight(ResourceUtils.getXml_Dp(mActivity, R.dimen.half_dpi));
        lt.setSelector(R.drawable.selector_listitem_bg);
        lt.setOnItemClickListener(this);
        // The countdown list is placed as a header of the revealed list, so it takes position 0 of
        // lt and shifts every revealed item by one.
        lvHead = new MyListView(mActivity);
        raffleAdapter = new RaffleGoodsListAdapter(mActivity);
        // Registers this fragment as the adapter's callback, through which getPeriodInfo is
        // invoked.
        raffleAdapter.autoGet(this);
        lvHead.setAdapter(raffleAdapter);
        lvHead.setDividerHeight(ResourceUtils.getXml_Dp(mActivity, R.dimen.half_dpi));
        lvHead.setSelector(mActivity.getResources().getDrawable(R.drawable.selector_listitem_bg));
        lvHead.setOnItemClickListener(this);
        lt.addHeaderView(lvHead);
        lt.setVisibility(View.GONE);//一开始没有数据，不显示
        mNoNetPage = (RelativeLayout) view.findViewById(R.id.no_net_page);
        Button mNoNetBtn = (Button) view.findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }


    @Override
    public void onPause() {
        // Marks the countdown adapter stopped and redraws it; together with isShow false and
        // removing the queued message, polling stops until refreshData runs again.
        if (raffleAdapter != null) {
            raffleAdapter.isStop = true;
            raffleAdapter.notifyDataSetChanged();
        }
        isShow = false;
        ((BaseActivity) mActivity).hideProgressToast();
        raffleHandler.removeMessages(1);
        super.onPause();
    }

    @Override
    public void onResume() {
        refreshData();
        super.onResume();
    }

    /**
     * Without network the list stays visible only if the countdown adapter already holds data,
     * otherwise the no-network page replaces it and its button calls this method again. With
     * network, an empty revealed adapter means nothing has loaded yet, so the full load and the
     * categories are requested behind a progress toast; otherwise only countdown polling is
     * restarted.
     */
    private void refreshData() {
        if (raffleAdapter != null) {
            raffleAdapter.isStop = false;
        }
        isShow = true;
        if (!BaseApplication.getInstance().isNetworkAvailable()) {//如果没有网络
            if (raffleAdapter != null && raffleAdapter.getList() != null) {//有缓存
                mNoNetPage.setVisibility(View.GONE);
                lt.setVisibility(View.VISIBLE);
                tvTitleRight.setVisibility(View.VISIBLE);
            } else {//无缓存
                mNoNetPage.setVisibility(View.VISIBLE);
                lt.setVisibility(View.GONE);
                tvTitleRight.setVisibility(View.GONE);
            }
        } else {
            mNoNetPage.setVisibility(View.GONE);
            lt.setVisibility(View.VISIBLE);
            tvTitleRight.setVisibility(View.VISIBLE);
            if (newestAdapter.getList() == null) {
                ((BaseActivity) mActivity).showProgressToast("正在加载...");
                getAllData();
                getGroupsData();
            } else if (raffleAdapter != null && raffleAdapter.getList() != null) {
                // Removing before sending keeps at most one message 1 queued, so polling never
                // runs as two parallel chains.
                raffleHandler.removeMessages(1);
                raffleHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 查询本页所用数据
     */
    private void getAllData() {
        mIsStart = true;
        getData(HomeConfig.PAGE_SIZE);

        // 请求倒计时接口
        raffleHandler.removeMessages(1);
        raffleHandler.sendEmptyMessage(1);

    }

    private void getData(int pagesize) {
        IPeriod api = new PeriodImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        // A full page size requests the current page; any other size asks for page 1 holding that
        // many items, which getPeriodInfo uses to reload everything already shown in one request,
        // e.g. 25 loaded items become page=1, perpage=25.
        if (pagesize == HomeConfig.PAGE_SIZE)
            params.put("page", "" + page);
        else
            params.put("page", "1");
        params.put("perpage", "" + pagesize);
        params.put("isRevealed", "1");
        params.put("cid", "" + region);
        api.getPeriodList(params, this);
    }

    /**
     * 请求商品倒计时时间
     */
    private void getCountDownList() {
        IPeriod api = new PeriodImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "1");
        // Integer.MAX_VALUE as page size, so the whole countdown list arrives in a single page.
        params.put("perpage", "2147483647");
        params.put("isRevealed", "0");
        params.put("cid", "" + region);
        api.getPeriodList_CountdownTime(params, this);
    }

    /**
     * 获取分类
     */
    private void getGroupsData() {
        HashMap<String, String> params = new HashMap<String, String>();
        IProduct api = new ProductImpl();
        api.getGoodsCatList(params, this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without network the page number is left alone, matching the failure branch of result,
        // which only decrements it when the network is available.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            page = 1;
        }
        mIsStart = true;
        getAllData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (BaseApplication.getInstance().isNetworkAvailable())
            page++;//如果有网
        // False makes result append this page to the adapter's list instead of replacing it.
        mIsStart = false;
        getData(HomeConfig.PAGE_SIZE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lt_filter:
                // Marks the chosen category, shows its name on the title button, and reloads the
                // first page filtered by its id.
                newestGroupsAdapter.filtrateCheck(position);
                tvTitleRight.performClick();
                tvTitleRight.setText(((GoodsCat) (newestGroupsAdapter.getList().get(position))).getName());
                region = ((GoodsCat) (newestGroupsAdapter.getList().get(position))).getId();
                mIsStart = true;
                page = 1;
                getAllData();
                ((BaseActivity) mActivity).showProgressToast("正在加载...");
                hidePopView();
                break;
            default:
                if (parent == lt) {
                    // Minus one because lvHead is a header view occupying position 0 of lt.
                    PublishGoods goods = (PublishGoods) newestAdapter.getList().get(position - 1);
                    int status;
                    // A left time of 0 gives status 1, anything else status 2; status and period
                    // id are passed to GoodsInfoActivity.
                    if (goods.getLeft_time() == 0)
                        status = 1;
                    else
                        status = 2;
                    String pId = "" + goods.getPeriod_id();
                    Intent intent = new Intent(mActivity, GoodsInfoActivity.class);
                    intent.putExtra("pId", pId);
                    intent.putExtra("status", status);
                    // Started from the fragment with request code 1, so the answer is delivered to
                    // this fragment, whereas header clicks start the activity without a result.
                    startActivityForResult(intent, 1);
                } else {
                    // lvHead is its own list, so its positions index the countdown adapter
                    // directly with no header offset.
                    RaffleGoods goods = (RaffleGoods) raffleAdapter.getList().get(position);
                    int status;
                    if (goods.getLeft_time() == 0)
                        status = 1;
                    else
                        status = 2;
                    String pId = "" + goods.getPeriod_id();
                    Intent intent = new Intent(mActivity, GoodsInfoActivity.class);
                    intent.putExtra("pId", pId);
                    intent.putExtra("status", status);
                    mActivity.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn://筛选
                // The same button toggles the filter overlay open and closed.
                if (lvFilter.getVisibility() == View.VISIBLE) {
                    hidePopView();
                } else {
                    showPopView();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called by the countdown adapter through AdapterICallBack. Sets isEndTime so the next
     * countdown and revealed answers are held and applied together, then reloads both. The
     * revealed request asks for as many items as are loaded, e.g. 25 on screen gives page=1,
     * perpage=25, so the list keeps its length.
     */
    @Override
    public void getPeriodInfo() {
        isEndTime = true;
        mIsStart = true;
        raffleHandler.removeMessages(1);
        raffleHandler.sendEmptyMessage(1);

        int size = HomeConfig.PAGE_SIZE;
        if (newestAdapter.getList() != null)
            size = newestAdapter.getList().size();

        getData(size);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // object[0] is the success flag, object[1] the request flag, and on success object[2] the
        // result map.
        final boolean isTrue = (Boolean) object[0];
        int flag = (Integer) object[1];
        if (isTrue) {
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 5:// 商品分类列表
                    if (map != null && map.size() != 0) {
                        ArrayList<GoodsCat> cList = (ArrayList<GoodsCat>) map.get("cList");
                        // Prepended entry with id 0, so choosing it sets region back to the
                        // unfiltered value.
                        GoodsCat all = new GoodsCat();
                        all.setName("全部商品");
                        all.setId(0);
                        cList.add(0, all);
                        newestGroupsAdapter.setList(cList);
                    }
                    break;
                case 2:// 最新揭晓列表
                    if (map != null && map.size() != 0) {
                        ArrayList<PublishGoods> pList = (ArrayList<PublishGoods>) map.get("pList");
                        // An answer that is missing or shorter than PAGE_SIZE is treated as the
                        // last page and stops scroll loading.
                        boolean hasMoreData = true;
                        if (pList != null && pList.size() >= HomeConfig.PAGE_SIZE) {// 不满一页，则是最后一页
                        } else {
                            hasMoreData = false;
                        }
                        ArrayList<PublishGoods> data;
                        if (mIsStart) {
                            data = pList;
                            ((BaseActivity) mActivity).hideProgressToast();
                        } else {
                            // Appending mutates the adapter's current list through addAll, then
                            // that same list is set back; an empty or null list simply takes the
                            // new page.
                            data = (ArrayList<PublishGoods>) newestAdapter.getList();
                            if (data != null && data.size() > 0) {
                                if (pList != null)
                                    data.addAll(pList);
                            } else {
                                data = pList;
                            }
                        }
                        // While an ended period is being handled, the list is held until the
                        // countdown answer also arrives.
                        if (isEndTime) {
                            AtSameTimeUptate(null, data);
                        } else {
                            newestAdapter.setList(data);
                        }
                        ltGoods.onPullDownRefreshComplete();
                        ltGoods.onPullUpRefreshComplete();
                        ltGoods.setHasMoreData(hasMoreData);
                    }
                    // Made visible even when the answer map is empty, so the header countdown list
                    // still shows.
                    lt.setVisibility(View.VISIBLE);
                    break;
                case 4:// 倒计时列表
                    if (map != null && map.size() != 0) {
                        ArrayList<RaffleGoods> rList = (ArrayList<RaffleGoods>) map.get("rList");
                        if (isEndTime) {
                            AtSameTimeUptate(rList, null);
                        } else {
                            raffleAdapter.setList(rList);
                        }
                    }
                    // Rescheduled after every successful countdown answer, giving one request
                    // about every three seconds until isShow turns false or the message is
                    // removed.
                    raffleHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
                default:
                    break;
            }
        } else {
            ltGoods.onPullDownRefreshComplete();
            ltGoods.onPullUpRefreshComplete();
            ((BaseActivity) mActivity).hideProgressToast();
            // Only a failed next-page request (flag 2, appending, past page 1) with network undoes
            // the pull-up increment; e.g. page 3 fails and returns to 2, so the next scroll asks
            // for page 3 again.
            if (flag == 2 && !mIsStart && page > 1 && BaseApplication.getInstance().isNetworkAvailable())
                page--;
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(mActivity, R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 分类
     */
    private void showPopView() {
        lvFilter.setVisibility(View.VISIBLE);
        Animation animIn = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in);
        lvFilter.startAnimation(animIn);
        // The goods list is disabled while the filter overlay is open and re-enabled in
        // hidePopView.
        lt.setEnabled(false);
    }

    private void hidePopView() {
        lvFilter.setVisibility(View.GONE);
        Animation animOut = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_out);
        lvFilter.startAnimation(animOut);
        lt.setEnabled(true);
    }

    /**
     * Every message triggers one countdown request if isShow is true; only what 1 is ever sent or
     * removed.
     */
    public Handler raffleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isShow) {
                getCountDownList();
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Set by getPeriodInfo; while true, result hands lists to AtSameTimeUptate instead of the
     * adapters.
     */
    boolean isEndTime = false;
    /**
     * Lists held by AtSameTimeUptate until its counterpart arrives.
     */
    ArrayList<RaffleGoods> reffList = null;
    ArrayList<PublishGoods> pGoods = null;

    /**
     * 同步更新两个数据源
     */
    private void AtSameTimeUptate(ArrayList<RaffleGoods> reffList, ArrayList<PublishGoods> pGoods) {
        if (reffList != null)
            this.reffList = reffList;
        if (pGoods != null)
            this.pGoods = pGoods;
        if (this.reffList != null && this.pGoods != null) {
            raffleAdapter.setList(this.reffList);
            newestAdapter.setList(this.pGoods);
            this.reffList = null;
            this.pGoods = null;
            isEndTime = false;
        }
    }
}
