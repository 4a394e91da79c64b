/*
 * Shakes a view horizontally by animating translationX through the listed offsets, up to 25 pixels
 * either side and back to 0, over mDuration.
 */
package com.elraren.didi.app.anim;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.View;

/**
 * 震荡
 */
@TargetApi(11)
public class Shake extends BaseEffects {
    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "translationX", 0, 0.1f, -25, 0.26f, 25, 0.42f, -25, 0.58f, 25, 0.74f, -25, 0.9f, 1, 0).setDuration(mDuration)
        );
    }
}
