/*
 * Shows the download records held by the manager from DownloadService and lets the user install or
 * delete them. On each resume, two or more records cause the one at index 0 to be removed before
 * the adapter receives the list. A tap installs only a fully saved package, and a long press
 * deletes through a dialog. The record list is backed up on destroy, and while an automatic update
 * is required, leaving the screen exits the app.
 */
package com.elraren.didi.app.download;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.adapter.DownloadListAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.utils.AppManager;
import com.elraren.didi.xutils.exception.DbException;
import com.elraren.didi.xutils.util.LogUtils;

import java.io.File;
import java.util.List;

//下载管理Activity
public class DownloadListActivity extends BaseActivity implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,View.OnClickListener {

    private ListView downloadList;
    private DownloadListAdapter downloadListAdapter;
    private DownloadManager downloadManager;
    CustomDialog cDialog=null;//自定义对话框
    private TextView tvBack;//返回键

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_list);
        loadTitleBar(true, "下载管理", null);
        tvBack=(TextView)findViewById(R.id.left_btn);
        tvBack.setOnClickListener(this);
        downloadList = (ListView) findViewById(R.id.download_list);
        downloadList.setOnItemLongClickListener(this);
        downloadList.setOnItemClickListener(this);

        downloadManager = DownloadService.getDownloadManager(this);


        downloadListAdapter = new DownloadListAdapter(this);
        downloadList.setAdapter(downloadListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        List<DownloadInfo> downList = downloadManager.getDownloadInfoList();
        // Null or a single record skips the removal; a removal failure is only printed and the
        // list is still shown.
        if (downList!=null&&downList.size()>=2){
            try {
                downloadManager.removeDownload(downList.get(0));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        downloadListAdapter.setList(downList);
    }

    @Override
    public void onDestroy() {
        try {
            if (downloadManager != null) {
                downloadManager.backupDownloadInfoList();
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        LogUtils.e("onItemClick");
        // pos indexes the adapter's list directly, so the adapter must hold the list last passed
        // to setList.
        long fileLength=((DownloadInfo) downloadListAdapter.getList().get(pos)).getFileLength();
        long FileSave=new File(DownloadManager.savePath).length();
        // Installs only when the saved file's size equals the recorded length, e.g. 1024 of 1024
        // bytes.
        if(fileLength==FileSave){
            // The dialog check keeps a tap from installing while a delete dialog is still showing.
            if (cDialog==null || !cDialog.isShowing()){
                downloadManager.installApk();
            }
        }
    }
    //删除不要的下载列表
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,final int pos, long id) {
        String msg="确定删除下载？";
        if (BaseApplication.getInstance().isUpdateAuto) {
            msg="该版本需要更新后才能使用哟";
        }
        // Kept in the field so onItemClick can see whether it is still open.
        cDialog = backHintDialog(DownloadListActivity.this, Effectstype.Fadein, null, msg, 300,"取消","删除");
        cDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cDialog.dismiss();
            }
        }).setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    downloadManager.removeDownload((DownloadInfo) downloadListAdapter.getList().get(pos));
                    // The adapter is refilled from the manager after removal, so later positions
                    // match the shortened list.
                    downloadListAdapter.setList(downloadManager.getDownloadInfoList());
                    downloadManager.delApk();
                    // The notification with id 0 is cancelled only when the manager holds a
                    // notification manager.
                    if(downloadManager.mNotificationManager!=null)downloadManager.mNotificationManager.cancel(0);
                } catch (DbException e) {
                    LogUtils.e(e.getMessage(), e);
                }
                cDialog.dismiss();
            }
        });
        return false;
    }

    @Override
    public void onBackPressed(){
        // During a required automatic update, back exits the whole app instead of closing this
        // screen.
        if(BaseApplication.getInstance().isUpdateAuto){
            AppManager.getAppManager().AppExit(getApplicationContext());
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the title-bar back view registers this listener, so it follows the same back-press
        // rule.
        onBackPressed();
    }
}
