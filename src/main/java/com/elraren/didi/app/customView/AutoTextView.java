/*
 * Scrolls a single line of text vertically: the constructor registers the view as its own view
 * factory and builds two translate animations, next() installs them, and a following setText
 * slides the new line up from below while the old line leaves through the top.
 */
package com.elraren.didi.app.customView;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 上下滚动的文字：每次 next() 后 setText，新文字从下方滚入，旧文字向上滚出
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    /** 滚动动画时长(ms) */
    private static final long ANIM_DURATION = 300;

    private Animation mInUp;
    private Animation mOutUp;

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        // Offsets are fractions of the view's own height: 1.0 to 0 starts one full height below
        // and ends in place, while the out animation runs from 0 to -1.0 and ends one height
        // above.
        mInUp = createAnim(1.0f, 0f);
        mOutUp = createAnim(0f, -1.0f);
    }

    private Animation createAnim(float fromY, float toY) {
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(ANIM_DURATION);
        return anim;
    }

    @Override
    public View makeView() {
        // TextSwitcher asks the factory for the two views it alternates between, so both share
        // this 13sp, single-line, end-ellipsized style.
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        t.setTextColor(Color.parseColor("#333333"));
        t.setSingleLine(true);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return t;
    }

    /** 向上滚动到下一条，随后 setText 的文字带动画显示 */
    public void next() {
        // The identity checks skip re-setting animations that are already installed; setText calls
        // made before the first next() switch with whatever animation was set earlier, if any.
        if (getInAnimation() != mInUp) {
            setInAnimation(mInUp);
        }
        if (getOutAnimation() != mOutUp) {
            setOutAnimation(mOutUp);
        }
    }
}
