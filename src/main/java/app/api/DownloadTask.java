/*
 * Runnable that downloads the release APK and posts the outcome to the UI thread. It calls
 * UpdateManager.downloadApk with a DownloadProgressListener that feeds the dialog's views. On
 * success it posts UiTaskRunnable with the downloaded file; when anything in the try block throws,
 * it posts DownloadErrorTask with the error. The shared cancelled flag goes to the download call
 * and to both result tasks.
 */
package app.api;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.result.Failure;
import app.result.ResultHelper;
import kotlin.Unit;
import app.ui.UiTaskRunnable;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadTask implements Runnable {
    public final Activity activity;
    public final AppReleaseInfo info;
    public final AtomicBoolean cancelled;
    public final AlertDialog dialog;
    public final LinearProgressIndicator progressBar;
    public final TextView sizeText;
    public final TextView statusText;

    public DownloadTask(Activity activity, AppReleaseInfo info, AtomicBoolean cancelled, AlertDialog dialog, LinearProgressIndicator progressBar, TextView sizeText, TextView statusText) {
        this.activity = activity;
        this.info = info;
        this.cancelled = cancelled;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.sizeText = sizeText;
        this.statusText = statusText;
    }

    public final void run() {
        Object result;
        Activity activity = this.activity;
        AppReleaseInfo appReleaseInfo = this.info;
        AtomicBoolean cancelled = this.cancelled;
        AlertDialog inputDialog = this.dialog;
        LinearProgressIndicator progressBar = this.progressBar;
        TextView sizeText = this.sizeText;
        TextView statusText = this.statusText;
        // The try covers the call that posts the success task as well as the download, so a throw
        // from either one takes the error path.
        try {
            File file = UpdateManager.downloadApk(activity, appReleaseInfo, cancelled, new DownloadProgressListener(activity, inputDialog, progressBar, sizeText, statusText));
            activity.runOnUiThread(new UiTaskRunnable(activity, inputDialog, cancelled, file));
            result = Unit.INSTANCE;
        } catch (Throwable error) {
            // Catching Throwable mirrors Kotlin's runCatching: result ends as Unit on success or
            // as a Failure that wraps the error.
            result = new Failure(error);
        }
        // When the try block threw, result holds a Failure carrying that throwable, and the error
        // task is posted with it plus the release info for retry.
        Throwable exceptionOrNull = ResultHelper.exceptionOrNull(result);
        if (exceptionOrNull != null) {
            activity.runOnUiThread(new DownloadErrorTask(activity, inputDialog, cancelled, exceptionOrNull, appReleaseInfo));
        }
    }
}
