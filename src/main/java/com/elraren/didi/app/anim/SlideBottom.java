/*
 * Slides a view up from 300 pixels below its place while fading it in; the fade runs half again as
 * long, so 400 ms becomes 600 ms.
 */
package com.elraren.didi.app.anim;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.View;

/**
 * 底部移入
 */
@TargetApi(11)
public class SlideBottom extends BaseEffects {
    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 300, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2)
        );
    }
}
