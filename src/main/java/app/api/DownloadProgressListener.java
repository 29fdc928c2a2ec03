/*
 * Progress callback passed to UpdateManager.downloadApk. On each call it unboxes the downloaded
 * and total byte counts and posts a DownloadProgressUpdater through runOnUiThread. The progress
 * bar, size text and status text are therefore updated on the main thread, whichever thread
 * reports progress.
 */
package app.api;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class DownloadProgressListener implements Function2 {
    public final Activity activity;
    public final AlertDialog dialog;
    public final LinearProgressIndicator progressBar;
    public final TextView sizeText;
    public final TextView statusText;

    public DownloadProgressListener(Activity activity, AlertDialog dialog, LinearProgressIndicator progressBar, TextView sizeText, TextView statusText) {
        this.activity = activity;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.sizeText = sizeText;
        this.statusText = statusText;
    }

    public final Object invoke(Object downloaded, Object total) {
        // Both arguments must be boxed Longs, or these casts throw ClassCastException. Unit is
        // returned because Function2 must return an object.
        long downloadedBytes = ((Long) downloaded).longValue();
        long totalBytes = ((Long) total).longValue();
        this.activity.runOnUiThread(new DownloadProgressUpdater(this.activity, this.dialog, totalBytes, this.progressBar, downloadedBytes, this.sizeText, this.statusText));
        return Unit.INSTANCE;
    }
}
