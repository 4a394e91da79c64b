/*
 * A started service with no binding. It holds the one DownloadManager in a static field, and each
 * DownloadTask starts and stops it. When the service is destroyed, it writes every record's
 * current state back to the database.
 */
package com.elraren.didi.app.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elraren.didi.xutils.exception.DbException;
import com.elraren.didi.xutils.util.LogUtils;

/**
 * 下载服务：下载进行时运行，持有唯一的DownloadManager
 */
public class DownloadService extends Service {

    private static DownloadManager DOWNLOAD_MANAGER;

    /**
     * 取得下载管理器（首次调用时创建）
     */
    public static DownloadManager getDownloadManager(Context context) {
        if (DOWNLOAD_MANAGER == null) {
            // Built with the application context, so the long-lived manager does not keep an
            // Activity alive.
            DOWNLOAD_MANAGER = new DownloadManager(context.getApplicationContext());
        }
        return DOWNLOAD_MANAGER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can start the service but cannot bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        // 服务结束时保存下载记录
        if (DOWNLOAD_MANAGER != null) {
            try {
                // A manager created in this process but never used still exists here, so its
                // loaded records are written back too.
                DOWNLOAD_MANAGER.backupDownloadInfoList();
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        super.onDestroy();
    }
}
