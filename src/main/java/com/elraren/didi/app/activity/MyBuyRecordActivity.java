/*
 * Shows the user's purchase records as three swipeable pages under a sliding tab bar, with one
 * filter drop-down list shared by all pages. A network check shows either a no-network page or the
 * pager; the retry button repeats that check. Picking a filter item marks it in the adapter,
 * updates the title-bar text and reloads only the fragment on the current page. Switching pages
 * does the reverse: it reads the page's stored filter index and shows it. The loading toast closes
 * only after hideProgress has been called three times.
 */
package com.elraren.didi.app.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.FiltratePopAdapter;
import com.elraren.didi.app.adapter.MyFragmentPagerAdapter;
import com.elraren.didi.app.customView.tablayout.SlidingTabLayout;
import com.elraren.didi.app.fragment.MyBuyRecordFragment;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.ArrayList;

public class MyBuyRecordActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    public SlidingTabLayout sildLayout;
    private LinearLayout mBuyRecord;
    private TextView leftBtn;//返回按钮
    private ViewPager myViewPager;
    private TextView tvFilter; //筛选
    private ListView lvFilter;//筛选列表
    private FiltratePopAdapter filtrateAdapter;//筛选adapter
    private String[] filtrateList = null;//筛选数据列表

    /**
     * Updated only in onPageSelected, so it stays 0 until the page first changes; onItemClick uses
     * it to choose which fragment reloads.
     */
    private int currIndex;//viewpage当前位置

    public RelativeLayout mNoNetPage;//没有网络时的页面

    /**
     * Index-aligned with the three fragments built in initialPager: position 0 is the "-1"
     * fragment, 1 is "0", 2 is "1".
     */
    private final String mTitles[] = {"全部", "进行中", "已揭晓"};
    private ArrayList<Fragment> fragmentList;//Fragment集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_buy_record);
        View view = getWindow().getDecorView();

        initialView(view);
        afreshData();

    }


    private void initialView(View view) {

        // The returned title-bar text view doubles as the filter toggle, starting with the text
        // "全部".
        tvFilter = loadTitleBar(true, "我的夺宝记录", "全部");
        Drawable drawable = getResources().getDrawable(R.drawable.goods_icon_01);
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set first or
        // the icon is not shown.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvFilter.setCompoundDrawables(null, null, drawable, null);//只放右边
        tvFilter.setCompoundDrawablePadding(3);

        sildLayout = (SlidingTabLayout) ViewFindUtils.find(view,R.id.sliding_layout);
        mBuyRecord = (LinearLayout) ViewFindUtils.find(view,R.id.ll_my_buy_record);
        leftBtn = (TextView) ViewFindUtils.find(view,R.id.left_btn);
        myViewPager = (ViewPager) ViewFindUtils.find(view,R.id.myViewPager);
        lvFilter = (ListView) ViewFindUtils.find(view,R.id.lt_filter);
        filtrateAdapter = new FiltratePopAdapter(this);
        lvFilter.setAdapter(filtrateAdapter);
        // Positions in this array are the filter indices passed to filtrateCheck, to the fragments
        // and stored as a fragment's region.
        filtrateList = getResources().getStringArray(R.array.array_time_rank);
        filtrateAdapter.setList(filtrateList);
        mNoNetPage = (RelativeLayout) ViewFindUtils.find(view,R.id.no_net_page);
        Button mNoNetBtn = (Button) ViewFindUtils.find(view,R.id.no_net_btn);

        tvFilter.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        lvFilter.setOnItemClickListener(this);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afreshData();
            }
        });


    }

    //再次载入数据
    public void afreshData() {
        // Offline: hide the records and the filter toggle so no filter can be picked while nothing
        // is loaded.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.VISIBLE);
            mBuyRecord.setVisibility(View.GONE);
            tvFilter.setVisibility(View.GONE);
        } else {
            mNoNetPage.setVisibility(View.GONE);
            mBuyRecord.setVisibility(View.VISIBLE);
            tvFilter.setVisibility(View.VISIBLE);

            // This toast stays up until hideProgress has been called three times.
            this.showProgressToast("正在加载...");
            //初始化页面
            initialPager();
            // Returns to the first tab after each rebuild; currIndex is not reset here.
            myViewPager.setCurrentItem(0);
        }
    }

    /**
     * Counts hideProgress calls across the activity's life; afreshData does not reset it.
     */
    int backCallNum = 0;

    public void hideProgress() {
        backCallNum += 1;
        // After three calls the pager is shown and the toast hidden; any later calls repeat both
        // steps.
        if (backCallNum >= 3) {
            myViewPager.setVisibility(View.VISIBLE);
            this.hideProgressToast();
        }
    }


    private void initialPager() {
        // Each call builds new fragments and a new adapter, so a retry replaces the previous
        // pages.
        fragmentList = new ArrayList<Fragment>();

        Fragment fragment_1 = MyBuyRecordFragment.newInstance("-1");
        Fragment fragment_2 = MyBuyRecordFragment.newInstance("0");
        Fragment fragment_3 = MyBuyRecordFragment.newInstance("1");

        fragmentList.add(fragment_1);
        fragmentList.add(fragment_2);
        fragmentList.add(fragment_3);

        myViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        sildLayout.setViewPager(myViewPager, mTitles, this, fragmentList);

        // With a limit of 3 and only three pages, all fragments stay alive together, so all three
        // load at once.
        myViewPager.setOffscreenPageLimit(3);//初始化三个位置
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                currIndex = arg0;
                //更改选择的排序类型
                Fragment fragment = fragmentList.get(arg0);
                // The region is a filter index; for example, region 2 shows the third string of
                // the filter list and marks that row.
                int region = ((MyBuyRecordFragment) fragment).getRegion();
                tvFilter.setText((CharSequence) filtrateAdapter.getList().get(region));
                filtrateAdapter.filtrateCheck(region);
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                onBackPressed();
                break;
            default:
                // Any click except the back button, in practice the filter text view, toggles the
                // list.
                if (lvFilter.getVisibility() == View.VISIBLE) {
                    hidePopView();
                } else {
                    showPopView();
                }
                break;
        }
    }

    /**
     * 显示下拉列表
     */
    private void showPopView() {
        lvFilter.setVisibility(View.VISIBLE);
        Animation animIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        lvFilter.startAnimation(animIn);
    }

    /**
     * 隐藏下拉列表
     */
    private void hidePopView() {
        lvFilter.setVisibility(View.GONE);
        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
        lvFilter.startAnimation(animOut);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        filtrateAdapter.filtrateCheck(position);
        // The list is visible when an item is tapped, so this click goes through onClick and hides
        // it; the text is set afterwards.
        tvFilter.performClick();
        tvFilter.setText((CharSequence) filtrateAdapter.getList().get(position));

        // Only the fragment on the visible page reloads, using the chosen position as its filter.
        Fragment fragment = fragmentList.get(currIndex);
        ((MyBuyRecordFragment) fragment).initialData(position);
    }

    @Override
    public void onBackPressed() {
        // An open filter list is closed first; back leaves the screen only when the list is
        // hidden.
        if (lvFilter.getVisibility() == View.VISIBLE) {
            hidePopView();
        } else {
            super.onBackPressed();
        }
    }

}
