/*
 * Builds a five-tab bottom bar on a FragmentTabHost, where index i in TAB, TEXT, FRAGMENTS and
 * DRAWABLEID describes one tab: its id, label, fragment class and icon pair. setup must run before
 * anything else, because it adds each tab with an inflated indicator and stores that tab's label
 * and badge TextViews by position, then hooks the change listener. On each tab change the listener
 * maps the tab id back to its index, recolors the labels and passes the index to an optional
 * outside listener. setSelectTab and setTabRedCount only work on tabs and views that setup has
 * created.
 */
package com.elraren.didi.app.activity.tabhost;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.fragment.CartFragment;
import com.elraren.didi.app.fragment.FindFragment;
import com.elraren.didi.app.fragment.HomePageFragment;
import com.elraren.didi.app.fragment.MeFragment;
import com.elraren.didi.app.fragment.NewestFragment;
import com.elraren.didi.app.utils.ResourceUtils;

/*
 *  自定义tabhost，用于实现各tab切换
 */
public class TabController {
    /**
     * Also used as the tab spec tags, so FragmentTabHost tags each fragment with these strings.
     */
    public static final String TAB[] = {"home", "news", "find", "cart", "my"};
    public static final String TEXT[] = {"首页", "最新揭晓", "发现", "购物车", "我的"};
    public static final Class FRAGMENTS[] = {HomePageFragment.class, NewestFragment.class, FindFragment.class,
            CartFragment.class, MeFragment.class};
    /**
     * Each row holds the normal icon first and the selected icon second, which is the order
     * createSelectDrawable receives them in.
     */
    public static final int DRAWABLEID[][] = {{R.drawable.tab_home, R.drawable.tab_home_pre},
            {R.drawable.tab_jx, R.drawable.tab_jx_pre},
            {R.drawable.tab_find, R.drawable.tab_find_pre},
            {R.drawable.tab_cart,
                    R.drawable.tab_cart_pre}, {R.drawable.tab_mine, R.drawable.tab_mine_pre}};
    private static final int[] COLORID = {R.color.tab_footer_txt_color, R.color.tab_footer_txt_color_click};
    private Context mContext;
    private FragmentTabHost mTabHost;
    /**
     * These arrays are sized 5 to match the five tabs; adding a tab needs a larger size here or
     * getIndicatorView writes past the end.
     */
    private StateListDrawable[] mDrawables = new StateListDrawable[5];
    /**
     * Public so the activity can read the cart label's position in the window.
     */
    public TextView[] mTabTextViews = new TextView[5];
    private TextView[] mUnReadViews = new TextView[5];
    private OnTabChangeListener mOnTabChangeListener;

    public TabController(Context context, FragmentTabHost tabhost) {
        this.mContext = context;
        this.mTabHost = tabhost;
    }

    public void setup(FragmentManager fm, int containId, Bundle savedInstanceState) {
        mTabHost.setup(mContext, fm, containId);
        mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        for (int i = 0; i < TAB.length; i++) {
            View tabView = getIndicatorView(i);
            mTabHost.addTab(mTabHost.newTabSpec(TAB[i]).setIndicator(tabView), FRAGMENTS[i], null);
        }
        // Registered after every tab is added, so the listener is not involved while the tabs are
        // being added.
        mTabHost.setOnTabChangedListener(listener);
        // A fresh start gets no change event for the first tab, so the listener is called directly
        // to color tab 0 and report index 0; when state is restored this call is skipped.
        if (savedInstanceState == null) {
            listener.onTabChanged(TAB[0]);
        }
    }

    private View getIndicatorView(int pos) {
        View tabView = View.inflate(mContext, R.layout.tab_item, null);
        TextView indicator = (TextView) tabView.findViewById(R.id.tab_text);
        TextView tvRedBg = (TextView) tabView.findViewById(R.id.tab_text_read_bg);
        indicator.setText(TEXT[pos]);
        // Each drawable is built once per position and reused; bounds are needed because
        // setCompoundDrawables does not size the drawable itself.
        if (mDrawables[pos] == null) {
            mDrawables[pos] = ResourceUtils.createSelectDrawable(mContext, DRAWABLEID[pos][0], DRAWABLEID[pos][1]);
            mDrawables[pos].setBounds(0, 0, mDrawables[pos].getIntrinsicWidth(), mDrawables[pos].getIntrinsicHeight());
        }
        // Puts the state-aware icon above the label text.
        indicator.setCompoundDrawables(null, mDrawables[pos], null, null);
        mTabTextViews[pos] = indicator;
        mUnReadViews[pos] = tvRedBg;
        return tabView;
    }

    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // A tab id that matches no entry leaves the colors unchanged and does not call the
            // outside listener.
            for (int i = 0; i < TAB.length; i++) {
                if (TAB[i].equals(tabId)) {
                    setmTabTextView(i);
                    if (mOnTabChangeListener != null) {
                        mOnTabChangeListener.onTabChange(i);
                    }
                    break;
                }
            }
        }
    };

    private void setmTabTextView(int pos) {
        for (int i = 0; i < mTabTextViews.length; i++) {
            // Selected state makes the StateListDrawable show its second icon, and the text color
            // is switched separately between the two COLORID entries.
            mTabTextViews[i].setSelected(pos == i);
            mTabTextViews[i].setTextColor(mContext.getResources().getColor(pos == i ? COLORID[1] : COLORID[0]));
        }
    }


    public void setSelectTab(int pos) {
        mTabHost.setCurrentTab(pos);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mOnTabChangeListener = listener;
    }

    // 红点提示
    public void setTabRedCount(int pos, int count) {
        // INVISIBLE hides the badge but keeps its space. Larger counts are capped for display: 7
        // shows "7" and 150 shows "99+".
        if (count == 0) {
            mUnReadViews[pos].setVisibility(View.INVISIBLE);
        } else {
            mUnReadViews[pos].setVisibility(View.VISIBLE);
            String strCount = count > 99 ? "99+" : String.valueOf(count);
            mUnReadViews[pos].setText(strCount);
        }
    }

    public interface OnTabChangeListener {

        void onTabChange(int position);
    }
}
