/*
 * Gives Html.fromHtml a drawable for each img tag. getDrawable returns a URLDrawable at once and
 * asks the shared image loader for the source URL. When the bitmap arrives, the callback sizes
 * both drawables to it, stores the bitmap drawable in the URLDrawable's drawable field and re-sets
 * the TextView's text so layout uses the new bounds.
 */
package com.elraren.didi.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html中img图片的异步加载：先显示默认图，加载完成后替换并刷新TextView
 */
public class URLImageGetter implements Html.ImageGetter {

    private Context mContext;
    private TextView mTextView;

    public URLImageGetter(Context context, TextView textView) {
        this.mContext = context;
        this.mTextView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable(mContext);
        // loadImage is asynchronous, so the URLDrawable is returned before any image exists and
        // the listener fills it in later; a failed or null load leaves it unchanged.
        ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    return;
                }
                BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), loadedImage);
                drawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                // The URLDrawable's bounds decide how much room the image span takes, so they are
                // set to the bitmap's pixel size, for example 600x400.
                urlDrawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                urlDrawable.drawable = drawable;
                // 重新设置文字，使图片按新的大小排版
                mTextView.setText(mTextView.getText());
            }
        });
        return urlDrawable;
    }
}
