/*
 * Application object that, on startup, restores the saved user, resets login state after a version
 * upgrade, caches device and channel values in SystemPreferences, and then sets up the image
 * loader and SDK keys, in that order. It keeps a static reference to itself so other code can
 * reach it through getInstance. It also lazily owns one Volley RequestQueue that every
 * addToRequestQueue call shares. init must run first in onCreate because it sets that static
 * reference and the user field that checkAppVersion may clear.
 */
package com.elraren.didi.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elraren.didi.app.bean.User;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.download.DownloadService;
import com.elraren.didi.app.utils.AppManager;
import com.elraren.didi.udesk.UdeskSDKManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.PlatformConfig;

/**
 * 应用程序入口
 */
public class BaseApplication extends MultiDexApplication {

    /**
     * Default preferences of the app, set in init; the saved user JSON is read from here under
     * HomeConfig.KEY_USER.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Tag that addToRequestQueue(Request, String) falls back to when the given tag is empty, so
     * cancelPendingRequests(TAG) cancels those requests.
     */
    public static final String TAG = "VolleyPatterns";
    private RequestQueue mRequestQueue;
    /**
     * Set in init during onCreate; getInstance returns null before that.
     */
    private static BaseApplication instance = null;
    /** 用户信息 */
    public User user = null;
    public String coupon = "";
    public String commission = "";
    public int[] cartLocation = null;
    public boolean isUpdateAuto = false;
    public boolean isBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        checkAppVersion();
        saveSystemConfig();
        initialImageLoaderConfig();

        // 初始化的是Udesk key
        UdeskSDKManager.getInstance().initApiKey(this, HomeConfig.UDESK_DOMAIN,
            HomeConfig.UDESK_SECRETKEY);
        // 配置友盟分享
        setUmengConfig();
    }

    /**
     * 检测应用版本，升级后清除登录用户并删除已下载的安装包
     */
    private void checkAppVersion() {
        int code = AppManager.getVersionCode(BaseApplication.this);
        int oldCode = SystemPreferences.getInt(HomeConfig.KEY_SET_VERSION_CODE, 0);
        // An oldCode of 0 means no version was stored yet, so a first install skips the reset. For
        // example, stored 3 with current 5 clears the user, marks first launch and deletes the
        // downloaded package, while stored 5 with current 5 does nothing.
        if (oldCode < code && oldCode != 0) {
            SystemPreferences.remove(HomeConfig.KEY_USER);
            user = null;
            SystemPreferences.save(HomeConfig.KEY_IS_FIRST, true);
            DownloadService.getDownloadManager(BaseApplication.this.getApplicationContext())
                    .delApk();
        }

        // The current code and name are written on every start, so the next start compares against
        // this run's version.
        SystemPreferences.save(HomeConfig.KEY_SET_VERSION_CODE,
                AppManager.getVersionCode(BaseApplication.this));
        SystemPreferences.save(HomeConfig.KEY_SET_VERSION_NAME,
                AppManager.getVersionName(BaseApplication.this));
    }

    /**
     * 初始化参数
     */
    private void init() {
        MultiDex.install(this);
        instance = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string means nothing is saved and leaves user null; otherwise Gson parses the
        // JSON into a User.
        String strUser = sharedPreferences.getString(HomeConfig.KEY_USER, "");
        if (!TextUtils.isEmpty(strUser)) {
            user = new Gson().fromJson(strUser, User.class);
        }

    }

    /**
     * 获取一些基础系统参数的值，不用每次都调用系统方法。
     */
    private void saveSystemConfig() {

        // 保存唯一标识
        String installtionId = SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID);
        // Generated only while nothing is stored; later starts reuse the saved value.
        if (TextUtils.isEmpty(installtionId)) {
            installtionId = AppManager.getInstalltionId(getApplicationContext());
            SystemPreferences.save(HomeConfig.KEY_INSTALLTION_ID, installtionId);
        }

        // 保存设备IMEI
        String deviceId = SystemPreferences.getString(HomeConfig.KEY_DEVICE_ID);
        // TelephonyManager is queried only while no device id is stored yet.
        if (TextUtils.isEmpty(deviceId)) {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String IMEI = tm.getDeviceId();
            SystemPreferences.save(HomeConfig.KEY_DEVICE_ID, IMEI);
        }

        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The channel comes from the application meta-data entry under this key; it is cached in
        // SystemPreferences and passed to the analytics SDK as its channel.
        String channlNumber = appInfo.metaData.getString("dddb.com");
        SystemPreferences.save(HomeConfig.KEY_PACKAGE_NAME, channlNumber);

        AnalyticsConfig.setChannel(channlNumber);

    }

    public SharedPreferences getPreferences() {
        return sharedPreferences;
    }

    public static synchronized BaseApplication getInstance() {
        return instance;
    }

    /**
     * Builds the queue from the application context on the first call; later calls return the same
     * queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public void addToRequestQueue(Request req) {
        // Uses a 20 s first timeout, one retry and a backoff multiplier of 1.0, so Volley gives
        // the retry 20 s + 20 s × 1.0 = 40 s. This overload sets no tag.
        req.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0F));
        getRequestQueue().add(req);
    }

    public void addToRequestQueue(Request req, String tag) {
        // This overload keeps the request's existing retry policy and only tags it, using TAG when
        // the given tag is null or empty.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * 初始化列表页加载图片配置
     */
    private void initialImageLoaderConfig() {
        // Decoding threads run at NORM_PRIORITY - 2 = 3, and the disk cache holds 50 × 1024 × 1024
        // = 52,428,800 bytes under MD5-hashed names. LIFO loads the most recently requested image
        // first, and memory keeps only one size per image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * The given drawable id is shown while loading, for an empty URI and on failure. Images are
     * cached on disk only, decoded as RGB_565 (2 bytes per pixel) and faded in over 400 ms. A new
     * options object is built on every call.
     */
    public DisplayImageOptions getListOptions(int picId) {
        // 使用DisplayImageOptions.Builder()创建DisplayImageOptions
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(picId) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(picId) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(picId) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .displayer(new FadeInBitmapDisplayer(400)) // 是否图片加载好后渐入的动画时间
                .build();
        return options;
    }

    /**
     * 配置微信和QQ空间分享平台
     */
    private void setUmengConfig() {
        // The app id and secret pairs come from HomeConfig constants and are registered once,
        // during onCreate.
        String appId = HomeConfig.APP_ID;
        String appSecret = HomeConfig.APP_SECRET;
        PlatformConfig.setWeixin(appId, appSecret);
        String appQQId = HomeConfig.APP_QQ_ID;
        String appKey = HomeConfig.APP_KEY;
        PlatformConfig.setQQZone(appQQId, appKey);
    }

    /**
     * 判断网络是否可用
     */
    public boolean isNetworkAvailable() {
        // Returns true only when an active network reports both isConnected and state CONNECTED; a
        // missing ConnectivityManager or no active network gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

}
