/*
 * Fades a view from fully transparent to opaque over mDuration, adding a single alpha animator to
 * the set.
 */
package com.elraren.didi.app.anim;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.View;

/**
 * 淡入
 */
@TargetApi(11)
public class FadeIn extends BaseEffects {
    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration)
        );
    }
}
