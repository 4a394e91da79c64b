/*
 * Settings screen: it opens sub-pages, toggles no-image mode, shows and clears the cache, checks
 * for app updates and logs out. Three requests use this activity as their IHttpResult callback:
 * security info, update check and logout. result() dispatches on the flag in object[1]: 1 for the
 * update check, 2 for security settings, 6 for logout. Logged-in state is read once, at creation,
 * from BaseApplication's user to show or hide the account-only rows. Logging out either returns to
 * the tab host after the server confirms, or clears local state and opens login when
 * onActivityResult gets request 5 with result 55.
 */
package com.elraren.didi.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IApp;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.AppImpl;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.bean.SecutitySettingMsgBean;
import com.elraren.didi.app.bean.SoftVersion;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.switchbutton.SwitchButton;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.download.DownloadListActivity;
import com.elraren.didi.app.download.DownloadManager;
import com.elraren.didi.app.download.DownloadService;
import com.elraren.didi.app.utils.AppManager;
import com.elraren.didi.app.utils.DataCleanManager;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.MsgUtil;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.xutils.exception.DbException;
import com.elraren.didi.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        IHttpResult {

    LinearLayout layoutLogout;
    RelativeLayout layoutEditInfo; // 编辑资料
    RelativeLayout layoutSafeSetting; // 安全设置
    RelativeLayout layoutHelp; // 帮助
    RelativeLayout layoutFeelBack; // 意见反馈
    RelativeLayout layoutClearCache; // 清理缓存
    RelativeLayout layoutCheckUpdates; // 检查更新
    RelativeLayout layoutAboutUs; // 关于我们
    RelativeLayout layoutAgreement; // 用户协议
    TextView tvlogout; // 退出登录
    TextView tvCaChe; // 缓存大小
    /**
     * Mirrors the KEY_IS_NONE_PIC preference and, through its listener, the image loader's network
     * switch.
     */
    SwitchButton sbNoneImg;
    /**
     * Like helpLine, shown only when a user is logged in.
     */
    View layoutLogoutLine;
    View helpLine;

    /**
     * Taken from DownloadService in onCreate and used by the update dialog's download button.
     */
    private DownloadManager downloadManager;
    /**
     * Created lazily by showUpdateDialog, reused on later checks, and dismissed and cleared in
     * onDestroy.
     */
    private CustomDialog mCustomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        loadTitleBar(true, "设置", null);

        initialView();
        downloadManager = DownloadService.getDownloadManager(this);
    }

    private void initialView() {
        helpLine = findViewById(R.id.help_line);
        layoutLogoutLine = findViewById(R.id.layout_logout_line);
        layoutLogout = (LinearLayout) findViewById(R.id.layout_logout);
        layoutEditInfo = (RelativeLayout) findViewById(R.id.layout_edit_useinfo);
        layoutSafeSetting = (RelativeLayout) findViewById(R.id.layout_safe_setting);
        layoutHelp = (RelativeLayout) findViewById(R.id.layout_help);
        layoutFeelBack = (RelativeLayout) findViewById(R.id.layout_feedback);
        layoutClearCache = (RelativeLayout) findViewById(R.id.layout_clear_cache);
        layoutAboutUs = (RelativeLayout) findViewById(R.id.layout_about_us);
        layoutAgreement = (RelativeLayout) findViewById(R.id.layout_agreement);
        layoutCheckUpdates = (RelativeLayout) findViewById(R.id.layout_check_updates);
        layoutCheckUpdates.setOnClickListener(this);
        tvCaChe = (TextView) findViewById(R.id.tv_cache);
        tvlogout = (TextView) findViewById(R.id.tv_logout);
        sbNoneImg = (SwitchButton) findViewById(R.id.sb_none_img);

        layoutEditInfo.setOnClickListener(this);
        layoutSafeSetting.setOnClickListener(this);
        layoutHelp.setOnClickListener(this);
        layoutFeelBack.setOnClickListener(this);
        layoutClearCache.setOnClickListener(this);
        layoutAboutUs.setOnClickListener(this);
        layoutAgreement.setOnClickListener(this);
        tvlogout.setOnClickListener(this);

        // 初始化是否加载图片
        boolean isNonePic = SystemPreferences.getBoolean(HomeConfig.KEY_IS_NONE_PIC, false);
        // Duration 0 applies the saved state without an animation, then 250 restores it for user
        // taps. The state is set before the listener is attached, so restoring it does not write
        // the preference again.
        sbNoneImg.setAnimationDuration(0);
        sbNoneImg.setChecked(isNonePic);
        sbNoneImg.setAnimationDuration(250);

        // 设置无图网络加载模式
        sbNoneImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SystemPreferences.save(HomeConfig.KEY_IS_NONE_PIC, isChecked);
                // With true, ImageLoader stops fetching images over the network; images it already
                // has can still be shown.
                ImageLoader.getInstance().denyNetworkDownloads(isChecked);
            }
        });

        // The cache size is shown at creation and refreshed after clearing.
        setCaCheSize();
        // The account rows, logout button and their divider lines depend on whether a user object
        // existed when the screen was created.
        if (BaseApplication.getInstance().user != null) {
            layoutLogout.setVisibility(View.VISIBLE);
            layoutEditInfo.setVisibility(View.VISIBLE);
            layoutSafeSetting.setVisibility(View.VISIBLE);
            layoutLogoutLine.setVisibility(View.VISIBLE);
            helpLine.setVisibility(View.VISIBLE);
        } else {
            layoutLogout.setVisibility(View.GONE);
            layoutEditInfo.setVisibility(View.GONE);
            layoutSafeSetting.setVisibility(View.GONE);
            layoutLogoutLine.setVisibility(View.GONE);
            helpLine.setVisibility(View.GONE);
        }
    }

    private void setCaCheSize() {
        String size = "";
        // If reading the size throws, the text is set to an empty string.
        try {
            size = DataCleanManager.getCacheSize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvCaChe.setText(size);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_edit_useinfo: // 编辑资料
                startActivity(new Intent(getApplicationContext(), EditUseInfoActivity.class));
                break;
            case R.id.layout_safe_setting: // 安全设置
                // The reply comes back to result() with flag 2, which opens the security settings
                // page.
                HashMap<String, String> params = new HashMap<>();
                IInfo api = new InfoImpl();
                String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
                params.put("token", token);
                api.SecuritySettingUserMsg(params, this);
                // Shown after the request is issued; result() hides it.
                showProgressToast("正在加载……");
                break;
            case R.id.layout_help: // 帮助
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                break;
            case R.id.layout_feedback: // 意见反馈
                startActivity(new Intent(getApplicationContext(), FeedbackActivity.class));
                break;
            case R.id.layout_clear_cache: // 清理缓存
                clearHint();
                break;
            case R.id.layout_check_updates: // 检查更新
                checkVersion();
                break;
            case R.id.layout_about_us: // 关于我们
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
                break;
            case R.id.layout_agreement: // 用户协议
                startActivity(new Intent(getApplicationContext(), AgreementActivity.class));
                break;
            case R.id.tv_logout: // 退出登录
                logoutHint();
                break;
        }
    }

    /**
     * 检测版本
     */
    private void checkVersion() {
        IApp api = new AppImpl();
        HashMap<String, String> params = new HashMap<>();
        // A fixed source value is sent; the reply comes back with flag 1.
        params.put("source", "4");
        api.getAppUpdate(params, this);
    }

    /**
     * 退出登录清空信息
     */
    private void logout(boolean toLogin) {
        // Clears stored user data, token and password, nulls the in-memory user, and deletes cart
        // goods. With toLogin, it opens login with request code 1, which onActivityResult handles.
        SystemPreferences.remove("isShowWinning");
        MobclickAgent.onProfileSignOff();
        SystemPreferences.remove(HomeConfig.KEY_USER);
        SystemPreferences.remove(HomeConfig.KEY_TOKEN);
        BaseApplication.getInstance().user = null;
        SystemPreferences.remove(HomeConfig.KEY_PW);
        delCartGoods();
        if (toLogin) {
            startActivityForResult(new Intent(getApplicationContext(), UserLoginActivity.class), 1);
        }
    }

    /**
     * 退出提示弹出框
     */
    private void logoutHint() {
        // The confirm handler only closes the dialog, while the cancel handler closes it and
        // starts the server logout.
        final CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein, null,
                "退出登录", 300, "取消", "退出");
        cDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        }).setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
                logoutServer();
            }
        });
    }

    private void logoutServer() {
        // 请求退出接口，退出成功后回到首页
        showProgressToast("");
        IUser api = new UserImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("source", "4");
        api.userLogout(params, this);
    }

    /**
     * 清除缓存提示
     */
    private void clearHint() {
        // As in logoutHint, the cancel handler does the work and the confirm handler only
        // dismisses.
        final CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein, null,
                "清除后图片资源需重新下载！", 300, "取消", "清除");
        cDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cDialog.dismiss();
            }
        }).setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, the cache size is read again so the label shows the new value.
                DataCleanManager.clearCache(getApplicationContext(), true);
                setCaCheSize();
                cDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the login screen opened by logout(true), and result 11 from it closes
        // settings. Request 5 with result 55 triggers a full logout that reopens login.
        if (requestCode == 1 && resultCode == 11) {
            finish();
        } else if (requestCode == 5 && resultCode == 55) {
            logout(true);
        }
    }

    @Override
    public void result(Object... object) {
        // The payload shape depends on the flag: a map for 1 and 6, a SecutitySettingMsgBean for
        // 2, and an error string when the call failed.
        boolean isTrue = (boolean) object[0];
        if (isTrue) {
            int flag = (int) object[1];
            switch (flag) {
                case 1:
                    Map<String, Object> mapUpdates = (Map<String, Object>) object[2];
                    // A null or empty reply ends the case without a message, and the progress
                    // toast is still hidden below.
                    if (mapUpdates == null || mapUpdates.size() == 0) {
                        break;
                    }
                    SoftVersion sofeInfo = (SoftVersion) mapUpdates.get("sofeInfo");
                    // The server's version code is compared with the installed one a few lines
                    // below.
                    int verCode = sofeInfo.getUp_code();
                    String apkUrl = sofeInfo.getUp_file();
                    int vNum = AppManager.getVersionCode(this);
                    // The global isUpdateAuto flag is overwritten on every successful check, even
                    // when no newer version exists.
                    int up_isauto = sofeInfo.getUp_isauto();// 是否强制更新（0非强制，1强制）
                    String verName = "新版特征：";
                    if (up_isauto == 1) {
                        // The appended text is 16 characters, a space plus 15, which makes verName
                        // 21 long. showUpdateDialog greys characters 6 to 21, the parenthesised
                        // part.
                        verName += " (该版本需要更新后才能使用哟)";
                        BaseApplication.getInstance().isUpdateAuto = true;
                    } else {
                        BaseApplication.getInstance().isUpdateAuto = false;
                    }
                    // 判断新旧版本更新
                    if (vNum < verCode) {
                        showUpdateDialog(apkUrl, up_isauto, verName, sofeInfo.getUp_des());
                    } else {
                        Toast.makeText(getApplicationContext(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // The bean goes to the security page as an extra. Its non-empty phone and
                    // email are also copied onto the in-memory user.
                    SecutitySettingMsgBean bean = (SecutitySettingMsgBean) object[2];
                    Intent intent = new Intent(getApplicationContext(), SecuritySettingsActivity.class);
                    intent.putExtra("SecutitySettingMsgBean", bean);
                    startActivity(intent);
                    // 保存用户手机号和邮箱
                    if (bean.phone != null && !TextUtils.isEmpty(bean.phone.phone)) {
                        BaseApplication.getInstance().user.setPhone(bean.phone.phone);
                    }
                    if (bean.email != null && !TextUtils.isEmpty(bean.email.email)) {
                        BaseApplication.getInstance().user.setEmail(bean.email.email);
                    }
                    break;
                case 6: // 退出登录
                    Map<String, Object> map = (Map<String, Object>) object[2];
                    if (map == null || map.size() == 0) {
                        break;
                    }
                    // Only code 100 takes the success path; any other code shows a failure toast
                    // and leaves the user logged in.
                    int code = (int) map.get("code");
                    if (code == 100) {
                        MsgUtil.clearNotificationMsg();
                        // false clears local state without opening login, because the user is sent
                        // to the tab host instead.
                        logout(false);
                        Intent intent1 = new Intent(getApplicationContext(), TabHostActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings an existing TabHostActivity forward and
                        // closes activities above it, including this one; the extra selects tab 0.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent1.putExtra("index", 0);
                        startActivity(intent1);
                    } else {
                        Toast.makeText(getApplicationContext(), "登出失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;

            }
        } else {
            // On failure, an offline device gets the generic network message; otherwise the
            // server's error text is shown.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every flag and for failures, even when no toast was shown for the request.
        hideProgressToast();
    }

    /**
     * 版本更新
     */
    private void showUpdateDialog(final String apkPath, final int up_isauto, String verName, String message) {
        // A single dialog instance is kept and rebuilt with a new custom view on each call.
        if (mCustomDialog == null) mCustomDialog = CustomDialog.getInstance(this);

        View cView = LinearLayout.inflate(this, R.layout.dialog_version, null);
        TextView tvHint = (TextView) cView.findViewById(R.id.tv_hint);
        TextView tvInfo = (TextView) cView.findViewById(R.id.tv_info);
        TextView tvLeft = (TextView) cView.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) cView.findViewById(R.id.tv_right);

        // For a forced update, the last 15 characters of verName, the appended notice, are drawn
        // grey at 12sp.
        if (up_isauto == 1) {
            tvHint.setText(TextViewUtil.setForegroundColorSpanAndSize(verName,
                    verName.length() - 15, verName.length(), "#999999", ResourceUtils.sp2px(this, 12)));
        } else {
            tvHint.setText(verName);
        }
        tvInfo.setText(message);
        // A forced update offers quitting the app instead of postponing.
        tvLeft.setText(up_isauto == 0 ? "暂不更新" : "退出应用");

        mCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // When forced, every key event, Back included, is consumed, so the dialog cannot
                // be closed by keys. Otherwise keys are handled normally.
                return up_isauto == 1;
            }
        });
        mCustomDialog.hideHorLine();
        // Tapping outside closes the dialog only for an optional update (up_isauto 0). The
        // built-in title, message and buttons are cleared in favour of cView.
        mCustomDialog.withTitle(null)
                .withMessage(null)
                .withDialogColor(getResources().getColor(R.color.white))
                .isCancelableOnTouchOutside(up_isauto == 0)
                .withDuration(300).withEffect(Effectstype.Fadein)
                .withButton1Text(null).withButton2Text(null)
                .setCustomView(cView, this).show();

        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (up_isauto == 0) {
                    mCustomDialog.dismiss();
                } else {
                    // For a forced update, declining exits the whole app.
                    AppManager.getAppManager().AppExit(getApplicationContext());
                }
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If an APK already exists and the download list is not empty, the list is opened
                // as is. Otherwise a new download is queued first, and the list opens even if
                // queuing throws.
                if (downloadManager.isApkExist() && downloadManager.getDownloadInfoListCount() != 0) {
                    startActivity(new Intent(SettingActivity.this, DownloadListActivity.class));
                } else {
                    try {
                        //初始化下载信息
                        downloadManager.addNewDownload(apkPath,
                                DownloadManager.fileName,
                                DownloadManager.savePath, true, false, null);
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                    startActivity(new Intent(SettingActivity.this, DownloadListActivity.class));
                }
                mCustomDialog.dismiss();
            }
        });
        DialogUtil.show(mCustomDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing and clearing the dialog here stops it from outliving the activity's window.
        DialogUtil.dismiss(mCustomDialog);
        mCustomDialog = null;
    }
}
