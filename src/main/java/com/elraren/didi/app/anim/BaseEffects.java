/*
 * Base for dialog entrance animations. A subclass adds its animators to the shared AnimatorSet in
 * setupAnimation, and start builds the set and runs it.
 */
package com.elraren.didi.app.anim;

import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.view.View;

/**
 * 对话框出现动画的基类：子类在 setupAnimation 中把动画放进 AnimatorSet。
 */
@TargetApi(11)
public abstract class BaseEffects {

    /** 默认时长（毫秒） */
    private static final long DURATION = 500;

    /** 动画时长（毫秒） */
    protected long mDuration = DURATION;

    /**
     * Created together with the object, so each effect instance owns a single set.
     */
    private AnimatorSet mAnimatorSet = new AnimatorSet();

    /** 子类在此组装作用于 view 的动画 */
    protected abstract void setupAnimation(View view);

    /** 组装并开始动画 */
    public void start(View view) {
        setupAnimation(view);
        mAnimatorSet.start();
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    /** 设置时长，须在 start 之前调用 */
    public BaseEffects setDuration(long duration) {
        // setupAnimation reads mDuration, and it runs inside start, so a change made after start
        // does not affect the running animation.
        this.mDuration = duration;
        return this;
    }
}
