/*
 * ImageView for full-size pictures that adds only a reset, returning the view's scale and
 * translation to their identity values.
 */
package com.elraren.didi.app.customView.gestureimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 大图查看用的图片控件
 */
public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 还原缩放和位置 */
    public void reset() {
        // These are the View's property transforms, not the image matrix, so the drawable's scale
        // type is left as it was.
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0f);
        setTranslationY(0f);
    }
}
