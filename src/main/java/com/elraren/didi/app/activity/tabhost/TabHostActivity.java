/*
 * Main screen that hosts the bottom tabs through TabController and runs the startup checks. After
 * building the tabs, onCreate asks whether a logged-in user has winnings; only when no winnings
 * come back, or no user is logged in, does it check for an app update. Both replies arrive in
 * result(), which tells them apart by flag 2 or 1. The Back key first returns to the home tab, and
 * from home a second press within one second exits. The static mTabController lets setCartCount
 * update the cart badge from outside, but only between onCreate and onDestroy.
 */
package com.elraren.didi.app.activity.tabhost;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.WinningActivity;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IApp;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.AppImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.bean.SoftVersion;
import com.elraren.didi.app.bean.WinningBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.ToastView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.download.DownloadListActivity;
import com.elraren.didi.app.download.DownloadManager;
import com.elraren.didi.app.download.DownloadService;
import com.elraren.didi.app.fragment.HomePageFragment;
import com.elraren.didi.app.utils.AppManager;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.xutils.exception.DbException;
import com.elraren.didi.xutils.util.LogUtils;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页主导航tab页面
 */
public class TabHostActivity extends BaseActivity implements IHttpResult {

    /**
     * Time of the last Back press that showed the exit hint; it starts at 0, so the first press on
     * the home tab always shows the hint.
     */
    private long firstTime;
    private DownloadManager downloadManager;
    private ToastView toast;
    private CustomDialog mCustomDialog;

    /**
     * Static so setCartCount can reach it; it is null before onCreate and after onDestroy.
     */
    public static TabController mTabController;
    /**
     * Kept current by the TabController listener set up in onCreate.
     */
    public int currentIndex = 0;

    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 99 refreshes the home fragment only while the home tab is showing;
                // "home" is the tag FragmentTabHost gave that fragment from TabController.TAB[0].
                case 99:
                    if (currentIndex == 0) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("home");
                        if (fragment != null) {
                            ((HomePageFragment) fragment).fragmentRefresh();
                        }
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = LinearLayout.inflate(TabHostActivity.this, R.layout.activity_tab_host_new, null);
        setContentView(view);

        FragmentTabHost tabHost = (FragmentTabHost) findViewById(R.id.tabhost);

        // The listener is set before setup, because setup may report tab 0 at once on a fresh
        // start, and currentIndex must receive that.
        mTabController = new TabController(TabHostActivity.this, tabHost);
        mTabController.setOnTabChangeListener(new TabController.OnTabChangeListener() {

            @Override
            public void onTabChange(int position) {
                currentIndex = position;
            }
        });
        mTabController.setup(getSupportFragmentManager(), R.id.content, savedInstanceState);
        PushManager.getInstance().initialize(this.getApplicationContext());
        downloadManager = DownloadService.getDownloadManager(TabHostActivity.this);

        checkWinning();  // 首先判断有无中奖信息，有就弹出中奖活动页，没有没没有再检查更新

        // Global layout runs on every layout pass; the null check means the cart label's window
        // position is taken only once, on the first pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (BaseApplication.getInstance().cartLocation == null) {
                    BaseApplication.getInstance().cartLocation = new int[2];
                    // Index 3 is the cart tab; its label position is stored in the application
                    // object for other screens to read.
                    mTabController.mTabTextViews[3].getLocationInWindow(BaseApplication.getInstance().cartLocation);
                }
            }
        });

        // 开关UIL
        boolean isNonePic = SystemPreferences.getBoolean(HomeConfig.KEY_IS_NONE_PIC, false);
        // When the no-picture setting is on, the image loader is told not to fetch images over the
        // network.
        ImageLoader.getInstance().denyNetworkDownloads(isNonePic);
    }

    private void checkWinning() {
        // With no logged-in user the winnings check is skipped and the update check runs directly.
        if (BaseApplication.getInstance().user != null) {
            IUser api = new UserImpl();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
            api.checkWinning(params, this);
        } else {
            checkVersion();
        }
    }


    public void checkVersion() {
        IApp api = new AppImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("source", "4");
        api.getAppUpdate(params, this);
    }

    /**
     * 退出提示
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so each Back press counts once. For example, a press on
        // home at time t shows the hint and stores t; a press at t+600 ms is within 1000 ms, so
        // the app exits and the event still goes on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On any tab other than home, Back switches to home and consumes the event.
            if (currentIndex == 1 || currentIndex == 2 || currentIndex == 3 || currentIndex == 4) {
                mTabController.setSelectTab(0);
                return true;
            } else {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 1000) {
                    toast = new ToastView(TabHostActivity.this, "再按一次退出程序");
                    toast.show();
                    firstTime = secondTime;
                    return true;
                } else {
                    AppManager.getAppManager().AppExit(getApplicationContext());
                    ToastView.cancel();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressToast();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart badge is refreshed every time this screen comes back to the front.
        int count = getCartNum();
        setCartCount(count);
    }

    public static void setCartCount(int count) {
        // Position 3 is the cart tab in TabController's arrays.
        mTabController.setTabRedCount(3, count);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // An intent without an "index" extra selects tab 0, the home tab.
            int index = intent.getIntExtra("index", 0);
            mTabController.setSelectTab(index);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // The reply is read as success flag, request flag and result map; when the flag is false,
        // only the superclass handler runs.
        boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            int callBackFlag = (Integer) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (callBackFlag) {
                case 1:  // 检测更新
                    if (map != null && map.size() != 0) {
                        SoftVersion sofeInfo = (SoftVersion) map.get("sofeInfo");
                        int verCode = sofeInfo.getUp_code();
                        final String apkUrl = sofeInfo.getUp_file();
                        int vNum = AppManager.getVersionCode(this);
                        int up_isauto = sofeInfo.getUp_isauto();  // 1-强制更新  0-不是强制更新
                        String strVerName = "检测到新版本" + sofeInfo.getUp_name();
                        String title = "新版特征：";
                        // isUpdateAuto is set from the server's flag even when the installed
                        // version turns out to be current.
                        if (up_isauto == 1) {
                            title += " (该版本需要更新后才能使用哟)";
                            BaseApplication.getInstance().isUpdateAuto = true;
                        } else {
                            BaseApplication.getInstance().isUpdateAuto = false;
                        }
                        // The dialog shows only for a newer server build: installed code 12 with
                        // server code 13 shows it, and 13 against 13 does not.
                        if (vNum < verCode) { // 版本更新
                            showUpdateDialog(strVerName, apkUrl, up_isauto, title, sofeInfo.getUp_des());
                        }
                    }
                    break;
                // When winnings are returned, WinningActivity opens with no transition and this
                // activity does not start the update check; an empty map or empty list falls
                // through to checkVersion.
                case 2: // 检测中奖接口
                    if (map != null && map.size() != 0) {
                        ArrayList<WinningBean> winningBean = (ArrayList<WinningBean>) map.get("winningBean");
                        if (winningBean != null && winningBean.size() != 0) {
                            startActivity(new Intent(TabHostActivity.this, WinningActivity.class).putExtra("winningInfo", winningBean));
                            overridePendingTransition(0, 0);
                        } else {
                            checkVersion();
                        }
                    } else {
                        checkVersion();
                    }
                    break;
            }
        }
        super.result(object);
    }

    /**
     * 更新提示
     */
    private void showUpdateDialog(String strVerName, final String apkPath, final int up_isauto, String title, String message) {
        // One dialog instance is created and reused for later update prompts.
        if (mCustomDialog == null) {
            mCustomDialog = CustomDialog.getInstance(this);
        }
        View cView = LinearLayout.inflate(this, R.layout.dialog_version, null);
        TextView tvVerName = (TextView) cView.findViewById(R.id.tv_vername);
        TextView tvHint = (TextView) cView.findViewById(R.id.tv_hint);
        TextView tvInfo = (TextView) cView.findViewById(R.id.tv_info);
        TextView tvLeft = (TextView) cView.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) cView.findViewById(R.id.tv_right);

        tvVerName.setText(strVerName);
        if (up_isauto == 1) {
            // Grays and shrinks the last 15 characters of the title, which fall inside the notice
            // appended for a forced update.
            tvHint.setText(TextViewUtil.setForegroundColorSpanAndSize(title, title.length() - 15,
                    title.length(), "#999999", ResourceUtils.sp2px(this, 12.0F)));
        } else {
            tvHint.setText(title);
        }
        tvInfo.setText(message);
        tvLeft.setText(up_isauto == 0 ? "暂不更新" : "退出应用");

        mCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // For a forced update every key is consumed, so Back cannot close the dialog.
                return up_isauto == 1;
            }
        });
        mCustomDialog.hideHorLine();
        // The dialog's own title, message and buttons are cleared so only the inflated view shows;
        // outside taps close it only for optional updates.
        mCustomDialog.withTitle(null)
                .withMessage(null)
                .withDialogColor(getResources().getColor(R.color.white))
                .isCancelableOnTouchOutside(up_isauto == 0)
                .withDuration(300)
                .withEffect(Effectstype.Fadein)
                .withButton1Text(null)
                .withButton2Text(null)
                .setCustomView(cView, this);

        tvLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left button closes the dialog for an optional update and exits the app for a
                // forced one.
                if (up_isauto == 0) {
                    mCustomDialog.dismiss();
                } else {
                    AppManager.getAppManager().AppExit(getApplicationContext());
                }
            }
        });

        tvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new download is queued only when no package file exists or the download list
                // is empty; otherwise the existing download list is opened. If queuing throws
                // DbException, the error is logged and the list page still opens.
                if (!downloadManager.isApkExist() || downloadManager.getDownloadInfoListCount() == 0) { //  判断是通过新窗口下载新包还是直接跳转到下载页面
                    try {
                        downloadManager.addNewDownload(apkPath, DownloadManager.fileName, DownloadManager.savePath, true, false, null);
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    startActivity(new Intent(TabHostActivity.this, DownloadListActivity.class));
                } else {
                    startActivity(new Intent(TabHostActivity.this, DownloadListActivity.class));
                }
                mCustomDialog.dismiss();
            }
        });
        DialogUtil.show(mCustomDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed and the static controller is cleared, so setCartCount cannot reach
        // views of this destroyed activity.
        DialogUtil.dismiss(mCustomDialog);
        mCustomDialog = null;
        mTabController = null;
    }
}
