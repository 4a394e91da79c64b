/*
 * Image view that shows a BitmapDrawable clipped to a rectangle, a rounded rectangle or an oval.
 * On a draw where the drawable's bitmap is not the one it produced, onDraw builds a masked copy
 * with getShapeBitmap, installs it as the drawable and skips drawing. The next pass finds the
 * cached mShapeBmp in place and draws it normally. Drawables that are not a BitmapDrawable are
 * drawn unchanged. Shape and radius are read only when a new bitmap is masked, so set them before
 * setting the image.
 */
package com.elraren.didi.app.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片显示为圆角矩形或椭圆
 */
public class ShapeImageView extends ImageView {

    public ShapeImageView(Context context) {
        super(context);
        this.context = context;
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private Context context = null;
    private Bitmap mShapeBmp = null; // 最终显示Bmp
    private BitmapDrawable mBmpDrawable = null; // 初始Src Bmp
    private int mShape = ROUND_RECTANGLE;
    /**
     * Default corner radius in view pixels, scaled to bitmap pixels in getShapeBitmap.
     */
    private static final int RADIUS_X = 10;
    private static final int RADIUS_Y = 10;
    private int mRadiusX = RADIUS_X;
    private int mRadiusY = RADIUS_Y;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(
            PorterDuff.Mode.SRC_IN);
    /**
     * Adds anti-aliasing and bitmap filtering to every draw on the mask canvas, which smooths the
     * shape edge.
     */
    private PaintFlagsDrawFilter pdf = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private int mWidth;
    private int mHeight;

    /**
     * 无圆角矩形
     */
    public static final int RECTANGLE = 0;

    /**
     * 圆角矩形
     */
    public static final int ROUND_RECTANGLE = 1;

    /**
     * 椭圆
     */
    public static final int CIRCLE = 2;

    /**
     * 获取形状
     */
    public int getShape() {
        return mShape;
    }

    /**
     * 设置形状
     *
     * @param mShape
     *            : 支持形状：矩形RECTANGLE、圆角矩形ROUND_RECTANGLE(默认)、椭圆CIRCLE
     */
    public void setShape(int mShape) {
        this.mShape = mShape;
    }

    /**
     * 获取X轴圆角弧度
     */
    public int getRadiusX() {
        return (mShape == ROUND_RECTANGLE) ? mRadiusX : 0;
    }

    /**
     * 获取Y轴圆角弧度
     */
    public int getRadiusY() {
        return (mShape == ROUND_RECTANGLE) ? mRadiusY : 0;
    }

    /**
     * 设置圆角弧度轴心，仅圆角矩形有效
     */
    public void setRadius(int radiusX, int radiusY) {
        // Ignored unless the shape is already ROUND_RECTANGLE, so call setShape first when
        // switching shapes.
        if (mShape == ROUND_RECTANGLE) {
            this.mRadiusX = radiusX;
            this.mRadiusY = radiusY;
        }
    }

    /**
     * 获得形状 Bitmap
     */
    private Bitmap getShapeBitmap(int width, int height, Bitmap bitmapSrc,
                                  int shape) {
        int bmpSrcWidth = bitmapSrc.getWidth();
        int bmpSrcHeight = bitmapSrc.getHeight();
        // 目标图使用ARGB_8888类型
        Bitmap bmpDst = Bitmap.createBitmap(bmpSrcWidth, bmpSrcHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpDst);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffffff"));
        // Converts view pixels to bitmap pixels. A 400px-wide bitmap shown in a 200px view gives
        // 2.0, so a radius of 10 becomes 20 in the bitmap and looks like 10 once scaled to the
        // view.
        float widthScaleRatio = (1.0f * bmpSrcWidth) / (1.0f * width);
        float heightScaleRatio = (1.0f * bmpSrcHeight) / (1.0f * height);
        canvas.setDrawFilter(pdf);
        switch (shape) {
            // 圆角矩形
            case ROUND_RECTANGLE:
                canvas.drawRoundRect(
                        new RectF(0, 0, bmpSrcWidth, bmpSrcHeight),
                        mRadiusX * widthScaleRatio, mRadiusY * heightScaleRatio,
                        paint);
                break;
            // 椭圆
            case CIRCLE:
                canvas.drawOval(new RectF(0, 0, bmpSrcWidth, bmpSrcHeight),
                        paint);
                break;
            default:
                canvas.drawRect(new RectF(0, 0, bmpSrcWidth, bmpSrcHeight),
                        paint);
                break;
        }
        // SRC_IN keeps source pixels only where the white mask drawn above is opaque, which cuts
        // the image to the shape; the mask must be drawn first.
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmapSrc, null,
                new RectF(0, 0, bmpSrcWidth, bmpSrcHeight), paint);
        paint.setXfermode(null);
        return bmpDst;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() instanceof BitmapDrawable && getDrawable() != null) {
            mBmpDrawable = (BitmapDrawable) getDrawable();
            // After the first pass the drawable holds mShapeBmp itself, so this comparison stops
            // the image from being masked again on every draw.
            if (!mBmpDrawable.getBitmap().equals(mShapeBmp)) {
                mWidth = getWidth();
                mHeight = getHeight();
                mShapeBmp = getShapeBitmap(mWidth, mHeight,
                        mBmpDrawable.getBitmap(), mShape);
                BitmapDrawable drawable = new BitmapDrawable(mShapeBmp);
                // Setting the drawable requests another layout and draw, in which the else branch
                // draws the shaped bitmap.
                setImageDrawable(drawable);
            } else {
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

}
