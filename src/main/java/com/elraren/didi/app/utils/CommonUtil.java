/*
 * Small Android helpers: a null-safe emptiness test, the external storage state, clipboard copy,
 * resolving a gallery Uri to a file path, and sizing an image memory cache from the app's memory
 * class.
 */
package com.elraren.didi.app.utils;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.Collection;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 集合为null或没有元素
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * SD卡是否可用
     */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 复制文字到剪贴板
     */
    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the plain text goes onto the primary clip.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 由图库返回的Uri得到图片文件路径
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        // The query can return null, the DATA column can be missing (index -1) or the cursor can
        // be empty; each of these cases leaves path null.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(index);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 图片内存缓存大小（字节）：应用可用内存的1/8
     */
    public static int getMemoryCacheSize(Context context) {
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // getMemoryClass is in megabytes, so a memory class of 64 gives 64 * 1048576 / 8 = 8388608
        // bytes, that is 8 MB.
        return 1024 * 1024 * memClass / 8;
    }
}
