/*
 * Runs on the UI thread after the APK download throws; DownloadTask posts it. It ends the
 * running-download state, closes the progress dialog and, unless the user cancelled, shows a
 * non-cancelable error dialog that offers retry or exit.
 */
package app.api;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import app.ui.RouteDialogClickListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadErrorTask implements Runnable {
    public final Activity activity;
    public final AlertDialog dialog;
    public final AtomicBoolean cancelled;
    public final Throwable error;
    public final AppReleaseInfo info;

    public DownloadErrorTask(Activity activity, AlertDialog dialog, AtomicBoolean cancelled, Throwable error, AppReleaseInfo info) {
        this.activity = activity;
        this.dialog = dialog;
        this.cancelled = cancelled;
        this.error = error;
        this.info = info;
    }

    public final void run() {
        // Cleared before any other check, so a new download can start even when the activity is
        // finishing or the user has cancelled.
        UpdateManager.downloadRunning.set(false);
        Activity activity = this.activity;
        if (!activity.isFinishing() && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // After a user cancel no error dialog appears, and the failure is dropped.
        if (!this.cancelled.get() && !activity.isFinishing()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
            alertBuilder.setTitle("下载失败");
            String message = this.error.getMessage();
            // Some throwables carry no message, so a fixed network hint replaces the null.
            if (message == null) {
                message = "请检查网络后重试";
            }
            alertBuilder.setMessage(message);
            // Not cancelable, so the user must press retry or exit. Retry reuses the same release
            // info.
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton("重试", new RouteDialogClickListener(activity, 1, this.info));
            alertBuilder.setNegativeButton("退出", new UnknownSourcesListener(activity, 0));
            alertBuilder.show();
        }
    }
}
