/*
 * Manages update-package downloads. addNewDownload saves a record, starts DownloadService and runs
 * a DownloadTask on a new thread. The task streams the URL into a file over HttpURLConnection,
 * resuming with a Range header when asked. Progress and results go to one notification id,
 * callbacks are posted to the main thread, and the record's final state is written to the database
 * when the task ends. On construction, saved records are reloaded, and any left waiting or loading
 * are marked cancelled. removeDownload stops a running task only through the record's cancelled
 * flag.
 */
package com.elraren.didi.app.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.elraren.didi.xutils.DbUtils;
import com.elraren.didi.xutils.exception.DbException;
import com.elraren.didi.xutils.exception.HttpException;
import com.elraren.didi.xutils.http.ResponseInfo;
import com.elraren.didi.xutils.http.callback.RequestCallBack;
import com.elraren.didi.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 新版本安装包的下载管理：后台线程下载，进度显示在通知栏（id为0），下载记录保存在数据库
 */
public class DownloadManager {

    /** 安装包文件名 */
    public static String fileName = "update.apk";
    /** 安装包的完整保存路径 */
    public static String savePath = new File(new File(Environment.getExternalStorageDirectory(), "dd"), fileName)
            .getAbsolutePath();

    /** 下载通知的id */
    private static final int NOTIFY_ID = 0;
    /**
     * Applies separately to connecting and to each read: 20 seconds.
     */
    private static final int TIMEOUT = 20 * 1000;

    public NotificationManager mNotificationManager;

    private Context mContext;
    private DbUtils db;
    private List<DownloadInfo> downloadInfoList;
    /**
     * Bound to the main looper, so RequestCallBack methods run on the UI thread whichever thread
     * finishes the download.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    DownloadManager(Context appContext) {
        mContext = appContext;
        mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        db = DbUtils.create(appContext, "download_db");
        downloadInfoList = new ArrayList<DownloadInfo>();
        try {
            List<DownloadInfo> saved = (List<DownloadInfo>) db.findAll(DownloadInfo.class);
            if (saved != null) {
                for (DownloadInfo info : saved) {
                    // 上次运行时没有下完的，下载线程已不在
                    if (info.state == DownloadInfo.STATE_WAITING || info.state == DownloadInfo.STATE_LOADING) {
                        // Stale states are fixed only in memory; they reach the database at the
                        // next update.
                        info.state = DownloadInfo.STATE_CANCELLED;
                    }
                    downloadInfoList.add(info);
                }
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 安装包文件是否存在
     */
    public boolean isApkExist() {
        // Checks the fixed savePath, not the paths stored in the download records.
        return new File(savePath).exists();
    }

    /**
     * 下载记录条数
     */
    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    /**
     * 下载记录列表（即内部列表本身）
     */
    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    /**
     * 新建一条下载并在后台开始下载；autoResume为true时从已有的部分文件续传；callBack可为null
     */
    public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) throws DbException {
        DownloadInfo info = new DownloadInfo();
        info.downloadUrl = url;
        info.fileName = fileName;
        info.fileSavePath = target;
        info.autoResume = autoResume;
        info.autoRename = autoRename;
        info.state = DownloadInfo.STATE_WAITING;
        // Saved before being listed. If save throws, no record is added and no thread starts.
        db.save(info);
        downloadInfoList.add(info);
        mContext.startService(new Intent(mContext, DownloadService.class));
        // Each download gets its own thread; nothing limits how many run at once.
        new Thread(new DownloadTask(info, callBack)).start();
    }

    /**
     * 移除一条下载记录（正在下载的会停止）
     */
    public void removeDownload(DownloadInfo info) throws DbException {
        // The flag is set first, so the running task stops at its next read and finish() skips
        // updating the row deleted just below.
        info.cancelled = true;
        downloadInfoList.remove(info);
        db.delete(info);
    }

    /**
     * 把所有下载记录的当前状态保存到数据库
     */
    public void backupDownloadInfoList() throws DbException {
        // Iterates over a copy, so changes to the list during the updates cannot break the loop.
        for (DownloadInfo info : new ArrayList<DownloadInfo>(downloadInfoList)) {
            db.update(info);
        }
    }

    /**
     * 安装下载好的安装包
     */
    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
        // mContext is the application context, and starting an activity from a non-Activity
        // context needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 删除安装包文件
     */
    public void delApk() {
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /** 显示下载通知 */
    private void showNotification(String text, int percent, boolean loading) {
        // While loading, the notification is ongoing and cannot be swiped away; when done or
        // failed, it clears when tapped.
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(loading ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle("版本更新")
                .setContentText(text)
                .setOngoing(loading)
                .setAutoCancel(!loading);
        if (loading) {
            builder.setProgress(100, percent, false);
        }
        // Every call uses the same id, so each notification replaces the previous one.
        mNotificationManager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * 一条下载的后台任务
     */
    private class DownloadTask implements Runnable {

        private DownloadInfo info;
        private RequestCallBack<File> callBack;
        /**
         * Starts at -1, so the first updateProgress call always shows a notification, even at 0%.
         */
        private int lastPercent = -1;

        DownloadTask(DownloadInfo info, RequestCallBack<File> callBack) {
            this.info = info;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            final File file = new File(info.fileSavePath);
            try {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                // Resumes only when autoResume is set and a partial file exists; otherwise the
                // download starts from byte 0.
                long existing = info.autoResume && file.exists() ? file.length() : 0;
                conn = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                if (existing > 0) {
                    // An open-ended range; for example, with 1000 bytes on disk the header is
                    // "bytes=1000-".
                    conn.setRequestProperty("Range", "bytes=" + existing + "-");
                }
                int code = conn.getResponseCode();
                if (code == 416 && existing > 0) {
                    // 续传范围无效：文件已下载完整
                    info.progress = existing;
                    info.fileLength = existing;
                    onSuccess(file);
                    return;
                }
                // Any other status becomes an IOException and takes the failure branch.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                // Only a 206 reply appends. A 200 means the server sent the whole file, so the
                // file is rewritten from zero.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                long start = append ? existing : 0;
                int contentLength = conn.getContentLength();
                // The content length covers only the remainder. For example, 1000 bytes on disk
                // plus 4000 sent gives 5000 in total; an unknown length (-1) is stored as 0.
                info.fileLength = contentLength >= 0 ? start + contentLength : 0;
                info.progress = start;
                info.state = DownloadInfo.STATE_LOADING;
                updateProgress();

                in = conn.getInputStream();
                out = new FileOutputStream(file, append);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Cancellation is checked after each read and before writing it, so the loop
                    // stops once the next chunk arrives; the partial file stays on disk.
                    if (info.cancelled) {
                        info.state = DownloadInfo.STATE_CANCELLED;
                        mNotificationManager.cancel(NOTIFY_ID);
                        return;
                    }
                    out.write(buffer, 0, len);
                    info.progress += len;
                    updateProgress();
                }
                out.flush();
                if (info.fileLength == 0) {
                    // With an unknown length, the total is set to the bytes actually received.
                    info.fileLength = info.progress;
                }
                onSuccess(file);
            } catch (final IOException e) {
                LogUtils.e(e.getMessage(), e);
                info.state = DownloadInfo.STATE_FAILURE;
                // Cancelled downloads end quietly, with no failure notification.
                if (!info.cancelled) {
                    showNotification("下载失败", 0, false);
                }
                if (callBack != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                        }
                    });
                }
            } finally {
                // Also runs after the 416 and cancel returns, so streams are closed, the
                // connection dropped and finish() called on every exit.
                close(in);
                close(out);
                if (conn != null) {
                    conn.disconnect();
                }
                finish();
            }
        }

        /** 百分比有变化时更新通知 */
        private void updateProgress() {
            // For example, 2500 of 5000 bytes gives 50; with an unknown length the progress stays
            // at 0.
            int percent = info.fileLength > 0 ? (int) (info.progress * 100 / info.fileLength) : 0;
            // Posting only on a change limits updates to about 101, instead of one per 8 KB chunk.
            if (percent != lastPercent) {
                lastPercent = percent;
                showNotification("已下载" + percent + "%", percent, true);
            }
        }

        private void onSuccess(final File file) {
            info.state = DownloadInfo.STATE_SUCCESS;
            showNotification("下载完成", 100, false);
            if (callBack != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(new ResponseInfo<File>(file));
                    }
                });
            }
        }

        /** 保存结束时的状态并停止下载服务 */
        private void finish() {
            // A cancelled record's row has already been deleted by removeDownload, so it is not
            // written back.
            if (!info.cancelled) {
                try {
                    db.update(info);
                } catch (DbException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
            // Stops the service when this task ends, even if other tasks are still running.
            mContext.stopService(new Intent(mContext, DownloadService.class));
        }

        private void close(java.io.Closeable closeable) {
            // Close errors are only logged, so they never replace the download's own result.
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        }
    }
}
