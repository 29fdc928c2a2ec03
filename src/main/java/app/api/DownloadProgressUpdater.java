/*
 * Runnable that pushes one download-progress snapshot into the update dialog's views. Each
 * instance captures the byte counts when it is created and applies them when run. It does nothing
 * once the activity is finishing or the dialog is no longer showing.
 */
package app.api;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import androidx.appcompat.app.AlertDialog;
import androidx.core.math.MathUtils;

public final class DownloadProgressUpdater implements Runnable {

    public final Activity activity;

    public final AlertDialog dialog;

    public final long totalBytes;

    public final LinearProgressIndicator progressBar;

    public final long downloadedBytes;

    public final TextView sizeText;

    public final TextView statusText;

    public DownloadProgressUpdater(Activity activity, AlertDialog dialog, long totalBytes, LinearProgressIndicator progressBar, long downloadedBytes, TextView sizeText, TextView statusText) {
        this.activity = activity;
        this.dialog = dialog;
        this.totalBytes = totalBytes;
        this.progressBar = progressBar;
        this.downloadedBytes = downloadedBytes;
        this.sizeText = sizeText;
        this.statusText = statusText;
    }

    @Override
    public final void run() {
        LinearProgressIndicator bar;
        // Guard against touching views of a dismissed dialog or an activity being torn down.
        if (this.activity.isFinishing() || !this.dialog.isShowing()) {
            return;
        }
        final long total = this.totalBytes;
        final long downloaded = this.downloadedBytes;
        if (total > 0L) {
            bar = this.progressBar;
            bar.setIndeterminate(false);
            // Progress uses a 0..1000 scale, finer than whole percent; for example 3 MB of 8 MB
            // gives 1000*3/8 = 375.
            bar.setMax(1000);
            // Multiplying as long before dividing avoids int overflow on large byte counts. The
            // clamp keeps the bar within 0..1000 if downloaded exceeds total.
            bar.setProgress(MathUtils.clamp((int) (1000L * downloaded / total), 0, 1000));
            StringBuilder sb = new StringBuilder();
            // Integer division truncates, so 3 of 8 shows 100*3/8 = 37 percent while the bar shows
            // 375.
            sb.append((int) (100L * downloaded / total));
            sb.append("%  ·  ");
            sb.append(UpdateManager.formatSize(downloaded));
            sb.append(" / ");
            sb.append(UpdateManager.formatSize(total));
            sizeText.setText(sb.toString());
            statusText.setText("正在下载新版本");
            return;
        }
        // Total size unknown: show only the downloaded amount.
        sizeText.setText(UpdateManager.formatSize(downloaded));
        statusText.setText("正在下载新版本");
    }
}
