/*
 * Hosts the two invite tabs, each a fragment in a ViewPager driven by a sliding tab strip.
 * Activity results are also passed on to the Umeng share SDK so its share flows can finish.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elraren.didi.R;
import com.elraren.didi.app.adapter.MyFragmentPagerAdapter;
import com.elraren.didi.app.customView.tablayout.SlidingTabLayout;
import com.elraren.didi.app.fragment.InviteOneFragment;
import com.elraren.didi.app.fragment.InviteTwoFragment;
import com.elraren.didi.app.utils.ViewFindUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

@SuppressWarnings("ALL")
/**
 * 邀请奖励
 */
public class MyInviteActivity extends BaseActivity{

    /**
     * Order must match fragmentList: index 0 is the InviteOneFragment tab and index 1 the
     * InviteTwoFragment tab.
     */
    private final String[] mTitles = new String[]{"邀请有礼", "邀请历史"};
    private SlidingTabLayout sLayout;
    private ViewPager vPager;
    private ArrayList<Fragment> fragmentList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invite);
        loadTitleBar(true, "邀请有礼", null);
        // The window's decor view is the root that ViewFindUtils searches for the tab strip and
        // pager.
        View view2 = getWindow().getDecorView();
        initialView(view2);
    }

    private void initialView(View view) {
        sLayout = ViewFindUtils.find(view, R.id.sliding_layout);
        vPager = ViewFindUtils.find(view, R.id.vp);
        fragmentList = new ArrayList<>();// 切换的页面--和选项文字下标要对应,否则出错
        Fragment fragment1 = InviteOneFragment.newInstance("0");
        Fragment fragment2 = InviteTwoFragment.newInstance("1");
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        vPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        sLayout.setViewPager(vPager, mTitles, this, fragmentList);
    }

    //分享回调交给友盟处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when data is present. Exceptions from the SDK are caught and
        // printed so they cannot crash the activity.
        if (data != null) {
            try {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
