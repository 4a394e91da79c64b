/*
 * Growth task screen with three tabs, each a GrowUpTaskFragment created with "1", "2" or "3" and
 * titled by the matching entry of mTitles. onCreate runs afreshData: offline, it shows a
 * no-network page whose button calls afreshData again; online, it shows a progress toast and
 * builds the pager and tab strip. hideProgress counts calls and ends the loading state after the
 * third.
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
import com.elraren.didi.app.fragment.GrowUpTaskFragment;

import java.util.ArrayList;

/**
 * 成长任务页面
 */
public class GrowUpTaskActivity  extends BaseActivity   {

    private LinearLayout box;
    private ArrayList<Fragment> fragmentList;
    public  ViewPager pager;
    private final String[] mTitles = {"称号", "充值", "等级"};
    private SlidingTabLayout slidLayout; 
    private RelativeLayout  mNoNetPage;
    /**
     * Number of hideProgress calls so far; the loading state ends once it reaches 3.
     */
    int backCallNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_up_task);
        loadTitleBar(true, "成长任务", null);
        initialView();
        afreshData();
    }

    private void afreshData() {
        if(!BaseApplication.getInstance().isNetworkAvailable()){
            mNoNetPage.setVisibility(View.VISIBLE);
            box.setVisibility(View.GONE);
        }else{
            mNoNetPage.setVisibility(View.GONE);
            box.setVisibility(View.VISIBLE);
            showProgressToast("正在加载...");
            // The pager is built only when the network is available, and each successful retry
            // builds a fresh fragment list and adapter.
            initialPager();
        }
    }

    private void initialView(){
        slidLayout = (SlidingTabLayout) findViewById(R.id.sliding_layout);
        pager = (ViewPager) findViewById(R.id.pager_account_details);
        box = (LinearLayout) findViewById(R.id.new_grow_up_box);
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
     * 初始化ViewPager
     * */
    private void initialPager(){
        fragmentList = new ArrayList<Fragment>();

        Fragment fragment1 = GrowUpTaskFragment.newInstance("1");
        Fragment fragment2 = GrowUpTaskFragment.newInstance("2");
        Fragment fragment3 = GrowUpTaskFragment.newInstance("3");

        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);

        // A limit of 3 keeps every page alive next to the visible one, so swiping never destroys
        // and recreates a fragment.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));

        // Titles pair with fragments by index: "称号" with "1", "充值" with "2" and "等级" with "3".
        slidLayout.setViewPager(pager, mTitles, this, fragmentList);
    }

    /**
     * 三个页面都回调后显示内容并隐藏加载提示
     */
    public  void hideProgress(){
        backCallNum++;
        // Using >= keeps the pager shown if calls go past three; the pager itself is only made
        // visible here.
        if(backCallNum >=3){
            pager.setVisibility(View.VISIBLE);
            hideProgressToast();
        }
    }


}
