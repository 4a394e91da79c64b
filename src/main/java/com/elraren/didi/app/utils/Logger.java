/*
 * Thin wrappers over android.util.Log. All three methods write under one shared tag, format the
 * entry as "item == content", and log nothing unless HomeConfig.IS_PRINT_LOG is set.
 */
package com.elraren.didi.app.utils;

import android.util.Log;

import com.elraren.didi.app.config.HomeConfig;

public class Logger {

    private static final String TAG = "dididuobao";

    public static void i(String item, Object content) {
        if (HomeConfig.IS_PRINT_LOG) {
            // String concatenation turns a null item or content into the text "null" instead of
            // throwing.
            Log.i(TAG, "" + item + " == " + content);
        }
    }

    public static void e(String item, Object content) {
        if (HomeConfig.IS_PRINT_LOG) {
            Log.e(TAG, "" + item + " == " + content);
        }
    }

    public static void d(String item, Object content) {
        if (HomeConfig.IS_PRINT_LOG) {
            Log.d(TAG, "" + item + " == " + content);
        }
    }

}
