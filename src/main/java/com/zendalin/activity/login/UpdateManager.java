/*
 * Handles app updates: getVersionName reads the installed version, showNoticeDialog offers a new
 * version, and download fetches its package on a worker thread. The download streams into a file
 * while posting progress to the main thread through mHandler. When the download finishes the
 * installer is opened; when it fails the partial file is deleted and a toast is shown. Each
 * instance holds only the context, so dialogs and the install intent use that context.
 */
package com.zendalin.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UpdateModel;
import com.zendalin.util.Car273Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级：当前版本名，新版本提示对话框，下载新版本安装包（带进度）并打开安装
 */
public class UpdateManager {

    private final Context mContext;
    /**
     * Bound to the main looper, so the worker thread can update the dialog and start the installer
     * from there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * Returns a new instance on each call; instances share no state.
     */
    public static UpdateManager getUpdateManager(Context context) {
        return new UpdateManager(context);
    }

    /** 本应用的版本名（清单中的 versionName） */
    public String getVersionName() throws Exception {
        return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
    }

    /**
     * 新版本提示：显示版本与说明，“立即更新”下载安装；isForce 为 false 时可“以后再说”（交给 later）
     */
    public void showNoticeDialog(boolean isForce, final UpdateModel model, DialogInterface.OnClickListener later) {
        // A forced notice cannot be cancelled and has no "later" button, so the only way out is
        // the update button.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.update_title, model.getVersion()))
                .setMessage(model.getMsg())
                .setCancelable(!isForce)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        download(model);
                    }
                });
        if (!isForce) {
            builder.setNegativeButton(R.string.update_later, later);
        }
        builder.show();
    }

    /** 下载安装包到 SD 卡，完成后打开安装；失败时提示 */
    public void download(final UpdateModel model) {
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setTitle(R.string.update_downloading);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
        // Shown on the calling thread before the worker starts, so callers must be on the UI
        // thread.
        progress.show();
        new Thread() {
            @Override
            public void run() {
                // One file per version, under the update folder of the app directory: version
                // "3.2" gives car273_3.2.apk.
                File apk = new File(GlobalData.Car273File + "/update", "car273_" + model.getVersion() + ".apk");
                try {
                    downloadTo(model.getUrl(), apk, progress);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            install(apk);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a partial download so it is never handed to the installer.
                    apk.delete();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Car273Util.showToast(mContext, R.string.update_download_fail);
                        }
                    });
                }
            }
        }.start();
    }

    private void downloadTo(String url, File apk, final ProgressDialog progress) throws IOException {
        apk.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(30 * 1000);
        try {
            // A status other than 200 becomes an IOException, which download turns into the
            // failure toast.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length; the bar then stays at 0 until the
            // download is done.
            final int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[8192];
                int n, done = 0;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Multiplying in long avoids int overflow once more than about 21 MB has been
                    // read. For example, 4,096,000 of 8,192,000 bytes gives 409,600,000 /
                    // 8,192,000 = 50.
                    final int percent = total > 0 ? (int) (done * 100L / total) : 0;
                    // One post per chunk read; percent is final so each Runnable keeps its own
                    // value.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(percent);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because mContext may not be an activity, and starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
