/*
 * Mutable record of one download. DownloadManager and its download thread write the
 * package-private fields directly. The volatile fields are updated by the download thread and read
 * from other threads.
 */
package com.elraren.didi.app.download;

/**
 * 一条下载记录（由DownloadManager保存到数据库）
 */
public class DownloadInfo {

    /** 等待开始 */
    public static final int STATE_WAITING = 0;
    /** 下载中 */
    public static final int STATE_LOADING = 1;
    /** 已取消或已中断 */
    public static final int STATE_CANCELLED = 2;
    /** 下载失败 */
    public static final int STATE_FAILURE = 3;
    /** 下载完成 */
    public static final int STATE_SUCCESS = 4;

    /** 数据库自增id */
    long id;
    /** 状态，见STATE_* */
    volatile int state;
    String downloadUrl;
    String fileName;
    String fileSavePath;
    /** 已下载的字节数 */
    volatile long progress;
    /** 文件总长度（字节），未知时为0 */
    volatile long fileLength;
    /**
     * When true and the target file already exists, the task asks the server only for the bytes
     * after the existing file length.
     */
    boolean autoResume;
    boolean autoRename;
    /** 已被移除，下载线程见到后停止（不保存） */
    transient volatile boolean cancelled;

    public int getState() {
        return state;
    }

    public String getFileName() {
        return fileName;
    }

    public long getProgress() {
        return progress;
    }

    public long getFileLength() {
        return fileLength;
    }
}
