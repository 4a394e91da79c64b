/*
 * Names the available dialog entrance animations and maps each one to its BaseEffects subclass.
 */
package com.elraren.didi.app.anim;

/**
 * 对话框出现动画的种类。
 */
public enum Effectstype {

    /** 淡入 */
    Fadein,
    /** 顶部移入 */
    Slidetop;

    /** 每次返回一个新的动画对象 */
    public BaseEffects getAnimator() {
        // A new instance is returned on each call, so dialogs never share an AnimatorSet.
        switch (this) {
            case Slidetop:
                return new SlideTop();
            case Fadein:
            default:
                return new FadeIn();
        }
    }
}
