/*
 * Shows the logged-in user's obtained goods as a paged pull-to-refresh list, with a dropdown
 * filter and per-row navigation to progress or information screens. onCreate builds the views,
 * then afreshData and getData request the first page through RecordImpl, and the reply arrives in
 * result(). The fields page, region and mIsStart decide what is requested and whether a reply
 * replaces or extends the adapter's list. The field index remembers the tapped row, so
 * onActivityResult and the case-10 reply in result() update that row in place.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.elraren.didi.app.adapter.FiltratePopAdapter;
import com.elraren.didi.app.adapter.MyGetGoodsListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.TextViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One object serves as item-click listener for both the goods list and the filter list, as HTTP
 * callback for every request it starts, as refresh listener, and as click listener for the title
 * and empty-state views.
 */
public class MyGetGoodsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, IHttpResult,
        PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
    private ListView lv, lvFilter;
    private MyGetGoodsListAdapter adapter;
    private FiltratePopAdapter filtrateAdapter;
    /**
     * One-based page number sent to the server; reset to 1 by afreshData, pull-down and filter
     * picks, advanced by pull-up, and stepped back when a load-more request fails.
     */
    private int page = 1;
    /**
     * Position picked in the filter list, sent unchanged as the "region" parameter; 0 is the first
     * entry of array_time_rank.
     */
    private int region = 0;
    private String[] filtrateList = null;
    private String productUrl;
    private TextView leftBtn, tvNum, tvFilter;
    private GetShareUrl.ProductBean productBean;
    private PullToRefreshListView lvGetGoods;
    private LinearLayout mNoGetGoodsRecord;
    private TextView mTvGetGoods;
    private LinearLayout mMyGetGoodsRecord;
    private RelativeLayout mNoNetPage;
    /**
     * 判断是否是刚进页面、筛选或下拉刷新的时候，否-上拉加载更多
     * true-刚进页面、筛选和下拉刷新，false-上拉加载更多
     */
    private boolean mIsStart = true;
    /**
     * Position of the last item click in either list; later callbacks read
     * adapter.getList().get(index) with it.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_get_goods);

        // The returned view opens and closes the filter list; onItemClick also calls performClick
        // on it to close the list after a pick.
        tvFilter = loadTitleBar(true, "获得的商品", "全部");
        tvFilter.setTextColor(getResources().getColor(R.color.main_color));
        tvFilter.setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.drawable.goods_icon_01);
        // setCompoundDrawables draws a drawable with its own bounds, so without this call the icon
        // would have zero size and not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvFilter.setCompoundDrawables(null, null, drawable, null);
        // Must run before afreshData, which touches mNoNetPage, mMyGetGoodsRecord and tvFilter
        // assigned here.
        initialView();
        afreshData();
    }

    /**
     * Also the retry action of the no-network button; when online it always restarts from page 1
     * with mIsStart true, so the reply replaces the list rather than appending to it.
     */
    public void afreshData() {
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            //显示无网络布局
            mNoNetPage.setVisibility(View.VISIBLE);
            mMyGetGoodsRecord.setVisibility(View.GONE);
            tvFilter.setVisibility(View.GONE);
        } else {
            //显示所有布局
            mNoNetPage.setVisibility(View.GONE);
            mMyGetGoodsRecord.setVisibility(View.VISIBLE);
            tvFilter.setVisibility(View.VISIBLE);
            // Hidden again in result() or in getData's not-logged-in branch.
            showProgressToast("正在加载...");
            mIsStart = true;
            page = 1;
            getData();
        }
    }

    /**
     * 获取视图控件
     */
    private void initialView() {
        // Overlay list whose visibility is the open or closed state of the filter; onClick and
        // onBackPressed both test it.
        lvFilter = (ListView) findViewById(R.id.lt_filter);

        leftBtn = (TextView) findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);

        tvNum = (TextView) findViewById(R.id.tv_num);
        tvNum.setVisibility(View.GONE);

        lvGetGoods = (PullToRefreshListView) findViewById(R.id.lv_my_get_goods);
        // Pull-down refresh and scroll loading are on, pull-up loading is off; the listener
        // methods below set page and mIsStart before each load.
        lvGetGoods.setPullRefreshEnabled(true);
        lvGetGoods.setPullLoadEnabled(false);
        lvGetGoods.setScrollLoadEnabled(true);
        lvGetGoods.setOnRefreshListener(this);
        lv = lvGetGoods.getRefreshableView();
        adapter = new MyGetGoodsListAdapter(this);
        lv.setAdapter(adapter);
        // Stays hidden until the first first-page reply in result() makes it visible.
        lv.setVisibility(View.GONE);
        lv.setDividerHeight(ResourceUtils.getXml_Dp(this, R.dimen.half_dpi));
        lv.setSelector(R.drawable.selector_listitem_bg);
        lv.setOnItemClickListener(this);

        filtrateAdapter = new FiltratePopAdapter(this);
        lvFilter.setAdapter(filtrateAdapter);
        // Each entry's position becomes region when picked.
        filtrateList = getResources().getStringArray(R.array.array_time_rank);
        filtrateAdapter.setList(filtrateList);
        lvFilter.setOnItemClickListener(this);

        // Empty-state layout, swapped in for mMyGetGoodsRecord when the server reports a
        // totalCount of 0.
        mNoGetGoodsRecord = (LinearLayout) findViewById(R.id.layout_no_get_goods_record);
        mTvGetGoods = (TextView) findViewById(R.id.tv_no_get_goods_record);
        mTvGetGoods.setOnClickListener(this);

        mMyGetGoodsRecord = (LinearLayout) findViewById(R.id.ll_my_get_goods);

//        无网络视图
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
     * 获取获得的商品纪录
     */
    private void getData() {
        // Without a user no request is sent, so the progress toast and both refresh indicators are
        // ended here instead of in result().
        if (BaseApplication.getInstance().user == null) {
            startActivity(new Intent(this, UserLoginActivity.class));
            hideProgressToast();
            lvGetGoods.onPullDownRefreshComplete();
            lvGetGoods.onPullUpRefreshComplete();
            return;
        }

        IRecord api = new RecordImpl();

        HashMap<String, String> params = new HashMap<String, String>();
        // Page number, page size, filter region and the stored token go as strings; the reply is
        // handled by result().
        params.put("page", page + "");
        params.put("perpage", HomeConfig.PAGE_SIZE + "");
        params.put("region", region + "");
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getOrderList(params, MyGetGoodsActivity.this);
    }

    /**
     * Sends the token and an order id; result() case 10 then marks the row at index as status 5
     * when the map's isSubmitSuc is true.
     */
    private void submitGoods(String id) {
        if (BaseApplication.getInstance().user == null) {
            startActivity(new Intent(this, UserLoginActivity.class));
        }

        showProgressToast("正在确认...");
        IRecord api = new RecordImpl();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("id", id);
        api.submitGoods(params, MyGetGoodsActivity.this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Offline, page and mIsStart keep their values, but getData runs in either case.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = true;
            page = 1;
        }
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: online with page 2, this requests page 3; if that request fails, result() sets
        // page back to 2.
        if (BaseApplication.getInstance().isNetworkAvailable()) {
            mIsStart = false;
            page = page + 1;
        }

        getData();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        boolean isTrue = (Boolean) object[0];
        if (isTrue) {
            int flag = (Integer) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 5:
                    // A missing or empty map skips every update, including ending the refresh
                    // indicators and hiding the progress toast.
                    if (map != null && map.size() != 0) {
                        ArrayList<GetGoods> list, temp, gList;
                        boolean hasMoreData = true;
                        gList = (ArrayList<GetGoods>) map.get("gList");
                        // A page shorter than HomeConfig.PAGE_SIZE is taken as the last one; with
                        // a page size of 10, a reply of 7 rows stops further scroll loading.
                        if (gList == null || gList.size() < HomeConfig.PAGE_SIZE) {
                            hasMoreData = false;
                        }
                        // First page, filter pick or pull-down: the reply replaces the list and
                        // the counter is rewritten.
                        if (mIsStart) {
                            //1.刚进页面   2.筛选
                            int totalCount = (Integer) map.get("totalCount");
                            tvNum.setVisibility(View.VISIBLE);
                            lv.setVisibility(View.VISIBLE);

                            String strNum = "您总共获得了" + totalCount + "个商品";
                            // Colours the number only: the prefix "您总共获得了" has 6 characters and
                            // the suffix "个商品" has 3, so for 12 goods the text is 11 long and the
                            // span 6 to 8 covers "12".
                            tvNum.setText(TextViewUtil.setForegroundColorSpan(strNum, 6, strNum.length() - 3, getString(R.string.main_color)));
                            list = gList;
                            if (totalCount == 0) {
                                mNoGetGoodsRecord.setVisibility(View.VISIBLE);
                                mMyGetGoodsRecord.setVisibility(View.GONE);
                            } else {
                                mNoGetGoodsRecord.setVisibility(View.GONE);
                                mMyGetGoodsRecord.setVisibility(View.VISIBLE);
                            }
                            hideProgressToast();
                        } else {
                            //上拉加载更多
                            list = (ArrayList<GetGoods>) adapter.getList();

                            if (list != null && list.size() > 0) {
                                temp = gList;
                                if (temp != null) {
                                    list.addAll(temp);
                                }
                            } else {
                                list = gList;
                            }
                        }
                        // Shared by both branches: publishes the list, ends both indicators, and
                        // tells the view whether scroll loading should continue.
                        adapter.setList(list);
                        lvGetGoods.onPullDownRefreshComplete();
                        lvGetGoods.onPullUpRefreshComplete();
                        lvGetGoods.setHasMoreData(hasMoreData);
                    }
                    break;
                case 10:
                    // Reply to submitGoods; on success the row at index becomes status 5, and the
                    // server message is shown whatever the outcome.
                    boolean isSubmitSuc = (Boolean) map.get("isSubmitSuc");
                    String msg2 = (String) map.get("msg");
                    if (isSubmitSuc) {
                        hideProgressToast();
                        adapter.getList().get(index).setStatus(5);
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getApplicationContext(), msg2, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // Failure ends both indicators first, so neither gesture stays stuck.
            lvGetGoods.onPullDownRefreshComplete();
            lvGetGoods.onPullUpRefreshComplete();
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                // Only a failed load-more of the goods list (flag 5, not a first load, page above
                // 1) rolls page back, so the next scroll asks for the same page again.
                if (!mIsStart && page > 1 && (Integer) object[1] == 5) {
                    page--;
                }
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), error + "", Toast.LENGTH_SHORT).show();
            }
            hideProgressToast();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Set before the branch so onActivityResult can find the row that opened the child screen.
        index = position;
        switch (parent.getId()) {
            case R.id.lt_filter:
                //隐藏筛选
                filtrateAdapter.filtrateCheck(position);
                tvFilter.performClick();
                CharSequence str = (CharSequence) filtrateAdapter.getList().get(position);
                tvFilter.setText(str);
                region = position;
                mIsStart = true;
                page = 1;
                getData();
                showProgressToast("正在加载...");
                break;
            default:
                // Goods-list row: every value below comes from the same GetGoods at position.
                String period_id = adapter.getList().get(position).getPeriod_id();
                String orderId = adapter.getList().get(position).getOrder_id();
                String statusName = adapter.getList().get(position).getStatus_name();
                int status = adapter.getList().get(position).getStatus();
                int delivery_id = adapter.getList().get(position).getDelivery_id();
                int Par_value = adapter.getList().get(position).getPar_value();
                int allowShare = adapter.getList().get(position).getAllow_share();
                String status_type = adapter.getList().get(position).getStatus_type();
                String faceValue = adapter.getList().get(position).getFace_value();

                GetGoods goods = adapter.getList().get(position);
                // Statuses other than 0, 6 and 7 open a progress screen chosen by delivery_id: 5,
                // 6, 7, 9 and 10 use request 9, 8 uses request 11, and any other value uses
                // request 3; statuses 0, 6 and 7 go to information entry.
                if (status != 0 && status != 6 && status != 7) {
                    //查看订单进度
                    if (delivery_id == 5 || delivery_id == 6 || delivery_id == 7
                            || delivery_id == 10 || delivery_id == 9) {
                        String goods_picture = adapter.getList().get(position).getGoods_picture();
                        String period_number = adapter.getList().get(position).getPeriod_number();
                        String goods_name = adapter.getList().get(position).getGoods_name();
                        String lucky_code = adapter.getList().get(position).getLucky_code();
                        String raff_time = adapter.getList().get(position).getRaff_time();
                        String tips_content = adapter.getList().get(position).getTips_content();
                        String getTips_img = adapter.getList().get(position).getTips_img();

                        String joinNum = adapter.getList().get(position).getBuy_num();
                        // Request code 9 matches the onActivityResult branch that copies status
                        // and statusName back from the returned intent.
                        startActivityForResult(new Intent(getApplicationContext(), QqTbHfOrderProgressActivity.class)
                                .putExtra("orderId", orderId)
                                .putExtra("period_id", period_id)
                                .putExtra("goods_picture", goods_picture)
                                .putExtra("period_number", period_number)
                                .putExtra("goods_name", goods_name)
                                .putExtra("lucky_code", lucky_code)
                                .putExtra("raff_time", raff_time)
                                .putExtra("tips_content", tips_content)
                                .putExtra("joinNum", joinNum)
                                .putExtra("getTips_img", getTips_img), 9);
                    } else if (delivery_id == 8) {
                        //京东购物卡流程
                        startActivityForResult(new Intent(getApplicationContext(), JDCardProgressActivity.class).
                                putExtra("orderId", orderId).putExtra("period_id", period_id)
                                .putExtra("status", status).putExtra("statusName", statusName), 11);
                    } else {
                        // Request code 3 pairs with the result codes 333 to 333333 handled in
                        // onActivityResult.
                        startActivityForResult(new Intent(getApplicationContext(), MyOrderProgressActivity.class).
                                putExtra("orderId", orderId).putExtra("period_id", period_id)
                                .putExtra("status", status).putExtra("isVirtualGoods", delivery_id).putExtra("payValue", Par_value)
                                .putExtra("allowShare", allowShare), 3);
                    }
                } else {
                    //等待填写地址等相关信息
                    if (delivery_id == 2) {
                        //无需跳转
                    } else if (delivery_id == 3) {
                        // In this information branch, delivery_id 2 opens nothing, 3 reuses the
                        // order-progress screen, 5 to 10 open entry or progress screens, and any
                        // other value opens the address screen with request 1.
                        startActivityForResult(new Intent(getApplicationContext(), MyOrderProgressActivity.class).
                                putExtra("orderId", orderId).putExtra("period_id", period_id)
                                .putExtra("status", status).putExtra("isVirtualGoods", delivery_id).putExtra("payValue", Par_value), 3);
                    } else if (delivery_id == 5) {
                        // The whole GetGoods goes as an extra, so it must be Serializable or
                        // Parcelable; the "type" string tells the shared screen which form to
                        // show, and request 8 gets its replies in onActivityResult.
                        startActivityForResult(new Intent(getApplicationContext(), ChoiceVirtualAddressActivity.class).
                                putExtra("type", "tb").putExtra("goods", goods), 8);
                    } else if (delivery_id == 6 || delivery_id == 9) {
                        startActivityForResult(new Intent(getApplicationContext(), ChoiceVirtualAddressActivity.class).
                                putExtra("type", "qb").putExtra("goods", goods), 8);
                    } else if (delivery_id == 7 || delivery_id == 10) {
                        //dh兑换码
                        startActivityForResult(new Intent(getApplicationContext(), ChoiceVirtualAddressActivity.class).
                                putExtra("type", "dh").putExtra("goods", goods), 8);
                    } else if (delivery_id == 8) {
                        //京东购物卡流程
                        startActivityForResult(new Intent(getApplicationContext(), JDCardProgressActivity.class).
                                putExtra("orderId", orderId).putExtra("period_id", period_id)
                                .putExtra("status", status).putExtra("statusName", statusName), 11);
                    } else {
                        //实物收货地址
                        startActivityForResult(new Intent(getApplicationContext(), ChoiceGoodsAddressActivity.class).
                                putExtra("orderId", orderId), 1);
                    }
                }
                break;
        }
    }

    private void httpShareUrl() {
        IShare api = new ShareImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        // Source "4" is the only parameter; the reply goes to result() like every other request
        // here.
        params.put("source", "4");
        api.getShareUrl(params, MyGetGoodsActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no_get_goods_record:
                // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing
                // TabHostActivity and hands it this intent instead of creating a new one; index 0
                // is passed as an extra.
                Intent intent2 = new Intent(getApplicationContext(), TabHostActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent2.putExtra("index", 0);
                startActivity(intent2);
                break;
            case R.id.left_btn:
                onBackPressed();
                break;
            default:
                // Any other clicked view toggles the filter overlay, based on its current
                // visibility.
                if (lvFilter.getVisibility() == View.VISIBLE) {
                    hidePopView();
                } else {
                    showPopView();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter overlay; only a closed overlay lets the activity
        // finish.
        if (lvFilter.getVisibility() == View.VISIBLE) {
            hidePopView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 显示
     */
    private void showPopView() {
        lvFilter.setVisibility(View.VISIBLE);
        Animation animIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        lvFilter.startAnimation(animIn);
    }

    /**
     * 隐藏
     */
    private void hidePopView() {
        lvFilter.setVisibility(View.GONE);
        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
        lvFilter.startAnimation(animOut);
    }

    // 根据 requestCode 和 resultCode 更新当前条目的状态
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing to update when the list is empty, which also keeps get(index) in range in that
        // case.
        if (adapter.getList() == null || adapter.getList().size() <= 0) {
            return;
        }
        // Each request and result code pair sets a new status and label on the row at index; pairs
        // not listed change nothing but still reach notifyDataSetChanged.
        if (requestCode == 1 && resultCode == 11) {
            //地址提交
            adapter.getList().get(index).setStatus(1);
            adapter.getList().get(index).setStatus_name("等待商品派发");
        } else if (requestCode == 3 && resultCode == 333) {
            //查看兑换券密码
            adapter.getList().get(index).setStatus(4);
            adapter.getList().get(index).setStatus_name("查看卡密");
        } else if (requestCode == 3 && resultCode == 33) {
            adapter.getList().get(index).setStatus(5);
            adapter.getList().get(index).setStatus_name("已签收");
        } else if (requestCode == 3 && resultCode == 3333) {
            //兑换成功
            adapter.getList().get(index).setStatus(8);
            adapter.getList().get(index).setStatus_name("已兑换夺宝币");
        } else if (requestCode == 3 && resultCode == 33333) {
            //完成
            adapter.getList().get(index).setStatus(8);
            adapter.getList().get(index).setStatus_name("订单完成");
        } else if (requestCode == 3 && resultCode == 333333) {
            //完成
            adapter.getList().get(index).setStatus(8);
            adapter.getList().get(index).setStatus_name("查看卡密");
        } else if (requestCode == 2 && resultCode == 22) {
            adapter.getList().get(index).setStatus(8);
        } else if (requestCode == 8 && resultCode == 88) {
            //提交信息成功
            adapter.getList().get(index).setStatus(1);
            adapter.getList().get(index).setStatus_name("信息审核中");
        } else if (requestCode == 8 && resultCode == 888) {
            //提交信息成功
            adapter.getList().get(index).setStatus(1);
            adapter.getList().get(index).setStatus_name("信息审核中");
        } else if (requestCode == 8 && resultCode == 122) {
            //领取成功
            adapter.getList().get(index).setStatus(8);
            adapter.getList().get(index).setStatus_name("订单完成");
        } else if (requestCode == 8 && resultCode == 133) {
            //提交信息失败
            adapter.getList().get(index).setStatus(0);
            adapter.getList().get(index).setStatus_name("等待填写信息");
        } else if (requestCode == 9 && resultCode == 99) {
            if (data != null) {
                // A missing "status" extra gives 0, which sends the next tap on this row to the
                // information-entry branch.
                int status = data.getIntExtra("status", 0);
                String statusName = data.getStringExtra("statusName");
                adapter.getList().get(index).setStatus(status);
                adapter.getList().get(index).setStatus_name(statusName);
            }
        }
        //京东购物卡进度
        else if (requestCode == 11 && resultCode == 111) {
            if (data != null) {
                int status = data.getIntExtra("status", 0);
                String statusName = data.getStringExtra("statusName");
                adapter.getList().get(index).setStatus(status);
                adapter.getList().get(index).setStatus_name(statusName);
            }
        }

        // Redraws the rows so the changed status and label show without a new server request.
        adapter.notifyDataSetChanged();

    }
}
