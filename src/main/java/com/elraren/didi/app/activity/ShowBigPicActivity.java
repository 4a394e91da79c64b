/*
 * Shows one image full screen on black in a gesture view, loaded by Universal Image Loader from
 * the "headUrl" extra, with a progress bar visible only while loading. Tapping the image or
 * pressing back closes the screen without a transition animation.
 */
package com.elraren.didi.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elraren.didi.R;
import com.elraren.didi.app.customView.gestureimage.GestureImageView;
import com.elraren.didi.app.utils.CommonUtil;
import com.elraren.didi.app.utils.Logger;
import com.elraren.didi.app.utils.ViewFindUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ShowBigPicActivity extends BaseActivity implements View.OnClickListener {
    GestureImageView imgHead;
    private DisplayImageOptions options;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imgUrl = getIntent().getStringExtra("headUrl");
        View view = LinearLayout.inflate(this, R.layout.item_show_big_pic, null);
        setContentView(view);

        view.setBackgroundResource(R.color.black);
        imgHead = (GestureImageView) ViewFindUtils.find(view, R.id.item_image);
        imgHead.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(R.id.item_loading);

        ImageLoader loader = ImageLoader.getInstance();
        // The shared ImageLoader singleton is configured here: 3 low-priority threads, newest
        // tasks first, memory cache size from CommonUtil, one cached size per image, and MD5 names
        // for disk-cache files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .memoryCacheSize(CommonUtil.getMemoryCacheSize(this))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        loader.init(config);

        // 加载大图片
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.mine_head_default).showImageOnFail(R.drawable.mine_head_default).build();
        // The listener shows the progress bar when loading starts and hides it on completion or
        // failure.
        loader.displayImage(imgUrl, imgHead, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                Logger.i("onLoadingComplete", "加载完成");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                Logger.i("onLoadingComplete", "加载失败");
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any tap on the image closes the screen the same way the back key does.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);// 取消掉窗体的打开关闭动画
    }

}
