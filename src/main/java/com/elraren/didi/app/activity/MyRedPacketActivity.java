/*
 * Shows red packets in two tabs, each a RedPacketFragment created with a different argument, under
 * a sliding tab strip. On create and on retry, afreshData swaps between the no-network page and
 * the tab box without loading anything itself. progressHide counts calls and hides the progress
 * indicator once it has been called at least twice.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.MyFragmentPagerAdapter;
import com.elraren.didi.app.customView.tablayout.SlidingTabLayout;
import com.elraren.didi.app.fragment.RedPacketFragment;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.ArrayList;

@SuppressWarnings("ALL")
/**
 * @function 我的红包
 */
public class MyRedPacketActivity extends BaseActivity {

    private final String[] mTitles = new String[]{"可使用", "已使用/过期"};
    private SlidingTabLayout sLayout;
    private ViewPager vPager;
    private ArrayList<Fragment> fragmentList;
    private LinearLayout mBox;
    private RelativeLayout mNoNetPage;
    /**
     * Counts progressHide calls; the shown code only increments it and never resets it.
     */
    int callbackNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_red_packet);
        View view = getWindow().getDecorView();
        loadTitleBar(true, "我的红包", null);
        initialView(view);
        // Must run after initialView, because it uses mBox and mNoNetPage, which are assigned
        // there.
        afreshData();
    }

    /**
     * Only switches visibility; any loading is left to the fragments.
     */
    private void afreshData() {
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.VISIBLE);
            mBox.setVisibility(View.GONE);
        } else {
            mNoNetPage.setVisibility(View.GONE);
            mBox.setVisibility(View.VISIBLE);
        }
    }

    private void initialView(View view) {
        sLayout = ViewFindUtils.find(view, R.id.sliding_layout);
        vPager = ViewFindUtils.find(view, R.id.vp);
        fragmentList = new ArrayList<>();// 切换的页面--和选项文字下标要对应,否则出错
        // Argument "1" goes with the first title and "2" with the second, following the order of
        // mTitles.
        Fragment fragment1 = RedPacketFragment.newInstance("1");
        Fragment fragment2 = RedPacketFragment.newInstance("2");
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        vPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        sLayout.setViewPager(vPager, mTitles, this, fragmentList);
        mBox = ViewFindUtils.find(view, R.id.red_packet_box);
        mNoNetPage = ViewFindUtils.find(view, R.id.no_net_page);
        Button mNoNetBtn = (Button)findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }


    /**
     * The first call leaves the count at 1 and does nothing. The second brings it to 2 and hides
     * the progress indicator, and each later call hides it again.
     */
    public void progressHide(){
        callbackNum ++;
        if(callbackNum >= 2)hideProgressToast();
    }


}
