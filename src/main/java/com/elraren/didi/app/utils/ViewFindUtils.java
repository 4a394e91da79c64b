/*
 * Casts findViewById's result to whatever View subtype the caller assigns it to; the cast is
 * unchecked here, so a wrong type throws ClassCastException at the call site.
 */
package com.elraren.didi.app.utils;

import android.view.View;

/**
 * 查找子View
 */
public class ViewFindUtils {

    /**
     * 在view中按id查找，返回调用处需要的类型
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
