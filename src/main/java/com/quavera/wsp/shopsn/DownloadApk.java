/*
 * Shows the new-version dialog and, when its update button is pressed, hands the APK URL to the
 * system DownloadManager. showUpdateDialog builds and shows the dialog, then takes over the update
 * button's click handling, so download runs on every press and the dialog closes only for a
 * non-forced update.
 */
package com.quavera.wsp.shopsn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

/**
 * 版本更新: 提示框和 APK 下载
 */
public class DownloadApk {

    public static void showUpdateDialog(final Activity activity, String text, final boolean force, final String url) {
        // The positive listener is null here. The View listener set on the button after show()
        // replaces the dialog's own click handling, which would otherwise always dismiss it.
        // getButton only returns the button once show() has run. A null negative text, as in a
        // forced update, leaves that button hidden.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(text)
                .setCancelable(!force)
                .setPositiveButton("立即更新", null)
                .setNegativeButton(force ? null : "以后再说", null)
                .show();
        // 强制更新时点击更新不关闭提示框
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(activity, url);
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
    }

    private static void download(Context context, String url) {
        // The file is saved as update.apk in the app's own external Downloads directory, and each
        // press enqueues a new request.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
