/*
 * Measures and clears the app's cache folders. getCacheSize adds up file lengths recursively under
 * the internal cache directory, plus the external one when storage is mounted, and formats the
 * total. clearCache empties the same directories and can also clear the image loader's memory and
 * disk caches. Both methods check the mount state the same way, so the external directory is
 * touched only while storage is mounted.
 */
package com.elraren.didi.app.utils;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.math.BigDecimal;

/**
 * 本应用缓存管理：计算与清除缓存
 */
public class DataCleanManager {

    /**
     * 缓存大小（内部缓存目录加外部缓存目录），已格式化
     */
    public static String getCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null, which getFolderSize counts as 0 bytes.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 清除缓存目录；clearImageCache为true时同时清空图片加载器的内存与磁盘缓存
     */
    public static void clearCache(Context context, boolean clearImageCache) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
        if (clearImageCache) {
            // The image loader's own caches are cleared through its API, in memory first and then
            // on disk.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
        }
    }

    /** 删除目录下的所有文件（保留目录本身） */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subdirectories are emptied first because File.delete removes a directory only when
            // it is empty; the top directory passed in is kept.
            if (file.isDirectory()) {
                deleteDir(file);
            }
            file.delete();
        }
    }

    /** 目录总大小（字节） */
    private static long getFolderSize(File file) throws Exception {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, so that entry counts
        // by its own length.
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            if (f.isDirectory()) {
                size += getFolderSize(f);
            } else {
                size += f.length();
            }
        }
        return size;
    }

    /** 格式化大小：B、KB、MB、GB */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Anything under 1024 bytes shows as 0K.
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // setScale keeps trailing zeros, so 2048 bytes shows as 2.00KB.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            // For 1536000 bytes: 1500 KB, then 1.46484375 MB, rounded half up to 1.46MB.
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
