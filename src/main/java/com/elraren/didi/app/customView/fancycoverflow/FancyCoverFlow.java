/*
 * Gallery that styles each child by how far its centre lies from the gallery's centre.
 * getEffectOffset turns that distance into a value from -1 to 1. getChildStaticTransformation uses
 * it for alpha, rotation about the vertical axis and scaling. drawChild uses its size to draw the
 * child through a desaturating colour filter. The setters only store values, which take effect
 * when children are next drawn.
 */
package com.elraren.didi.app.customView.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 横向封面流：离中心越远的项越小、越透明、越灰，并可绕竖轴旋转
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    /** 作用距离取此值时，按控件宽度的一半自动计算 */
    public static final int ACTION_DISTANCE_AUTO = Integer.MAX_VALUE;

    /** 非选中项的透明度 */
    private float unselectedAlpha = 0.3f;
    /** 非选中项的饱和度 */
    private float unselectedSaturation = 0.0f;
    /** 非选中项的缩放比例 */
    private float unselectedScale = 0.75f;
    /** 最大旋转角度 */
    private int maxRotation = 75;
    /** 缩小时的竖直锚点：0 顶部，0.5 中间，1 底部 */
    private float scaleDownGravity = 1.0f;
    /** 效果从中心到完全生效的距离(px) */
    private int actionDistance = ACTION_DISTANCE_AUTO;

    /**
     * Shared by every child's transform and draw, so each use must fully reset them, as the camera
     * save/restore and setSaturation calls do.
     */
    private final Camera transformationCamera = new Camera();
    private final Paint saturationPaint = new Paint();
    private final ColorMatrix colorMatrix = new ColorMatrix();

    public FancyCoverFlow(Context context) {
        super(context);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Without this flag the ViewGroup does not call getChildStaticTransformation, so no child
        // would be transformed.
        setStaticTransformationsEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        // Also stored here because the transformation below sets the alpha itself from this value.
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    /** 子项中心到控件中心的距离占作用距离的比例，-1..1 */
    private float getEffectOffset(View child) {
        int coverFlowCenter = getWidth() / 2;
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // In automatic mode the distance is half the gallery width plus half the child width. A
        // 1080 px gallery with a 400 px child gives 740, and a child centred at 910 gets offset
        // (910-540)/740 = 0.5.
        int distance = actionDistance == ACTION_DISTANCE_AUTO
                ? coverFlowCenter + child.getWidth() / 2 : actionDistance;
        // A zero or negative distance, as when both widths are still zero before layout, gives no
        // effect instead of dividing by zero.
        if (distance <= 0) {
            return 0;
        }
        float offset = (float) (childCenter - coverFlowCenter) / distance;
        return Math.max(-1f, Math.min(1f, offset));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float offset = getEffectOffset(child);
        // Effect is the size of the offset, so children on either side fade and shrink alike. With
        // the default alpha 0.3, effect 0.5 gives alpha 0.65.
        float effect = Math.abs(offset);
        t.clear();
        // clear() drops any alpha and matrix left in the transformation; TYPE_BOTH makes both the
        // alpha and the matrix apply.
        t.setTransformationType(Transformation.TYPE_BOTH);

        // 透明度
        t.setAlpha(1f - (1f - unselectedAlpha) * effect);

        Matrix matrix = t.getMatrix();
        float pivotX = child.getWidth() / 2f;
        float pivotY = child.getHeight() * scaleDownGravity;

        // 旋转
        if (maxRotation != 0) {
            transformationCamera.save();
            // The angle's sign follows the offset, so the two sides turn opposite ways, reaching
            // maxRotation degrees at the edge of the action distance. Save and restore stop
            // rotations from building up between children.
            transformationCamera.rotateY(-maxRotation * offset);
            transformationCamera.getMatrix(matrix);
            transformationCamera.restore();
            // The camera rotates about the origin, so the child's centre is moved there before the
            // rotation and moved back after.
            matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
            matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        }

        // 缩放
        float scale = 1f - (1f - unselectedScale) * effect;
        // Scaling comes after rotation, about the child's horizontal centre and a vertical point
        // set by scaleDownGravity. With scale 0.75 and gravity 1, effect 1 shrinks the child to
        // 75% while its bottom edge stays in place.
        matrix.postScale(scale, scale, pivotX, pivotY);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float effect = Math.abs(getEffectOffset(child));
        // A saturation of 1 or more, or a child exactly at the centre, needs no filter, so the
        // off-screen layer is skipped.
        if (unselectedSaturation >= 1f || effect == 0f) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // 饱和度：在离屏层上加颜色滤镜
        colorMatrix.setSaturation(1f - (1f - unselectedSaturation) * effect);
        saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // saveLayer sends the child's drawing to an off-screen buffer over its bounds.
        // restoreToCount composites that buffer back through the paint's colour filter.
        int count = canvas.saveLayer(child.getLeft(), child.getTop(), child.getRight(),
                child.getBottom(), saturationPaint);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(count);
        return result;
    }
}
