/*
 * Renders DownloadInfo rows, reusing row views through a ViewHolder kept in the view tag. Each
 * bind turns progress and file length into a percent. Rows still waiting or loading post a delayed
 * refresh to the parent, and that refresh calls notifyDataSetChanged. The list therefore redraws
 * about every half second until no row is active.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.download.DownloadInfo;

/**
 * 下载管理列表：每行显示文件名、下载进度和状态。
 */
public class DownloadListAdapter extends BaseArrayListAdapter<DownloadInfo> {

    public DownloadListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated with the parent's
        // layout params but not attached.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_download_name);
            holder.pbDownload = (ProgressBar) convertView.findViewById(R.id.pb_download);
            holder.tvProgress = (TextView) convertView.findViewById(R.id.tv_download_progress);
            holder.tvState = (TextView) convertView.findViewById(R.id.tv_download_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DownloadInfo info = mList.get(position);
        long total = info.getFileLength();
        long done = info.getProgress();
        // Example: 750 of 3000 bytes gives 25. A zero or unknown length gives 0, which avoids
        // dividing by zero. A progress above the length is capped at 100. The multiplication is
        // done in long.
        int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;

        holder.tvName.setText(info.getFileName());
        holder.pbDownload.setProgress(percent);
        holder.tvProgress.setText(percent + "%");
        holder.tvState.setText(stateText(info.getState()));
        // 下载未结束时稍后重绘列表，显示最新进度
        if (info.getState() == DownloadInfo.STATE_WAITING || info.getState() == DownloadInfo.STATE_LOADING) {
            // Removing first keeps at most one pending refresh per parent, even when many active
            // rows are bound in one pass.
            parent.removeCallbacks(refresh);
            parent.postDelayed(refresh, 500);
        }
        return convertView;
    }

    /**
     * One shared Runnable instance is used so that removeCallbacks matches the earlier post.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    /** 下载状态的文字 */
    private static String stateText(int state) {
        switch (state) {
            case DownloadInfo.STATE_WAITING:
                return "等待下载";
            case DownloadInfo.STATE_LOADING:
                return "下载中";
            case DownloadInfo.STATE_CANCELLED:
                return "已中断";
            case DownloadInfo.STATE_FAILURE:
                return "下载失败";
            case DownloadInfo.STATE_SUCCESS:
                return "下载完成";
            default:
                // Unknown states show empty text.
                return "";
        }
    }

    static final class ViewHolder {
        TextView tvName;
        ProgressBar pbDownload;
        TextView tvProgress;
        TextView tvState;
    }
}
