package app.api;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives progress pairs as Long values. Both casts fail with ClassCastException if a caller
 * passes Integer. Each call posts a new Runnable to the UI thread.
 */
public final class DownloadProgressListener implements Function2 {
    public final Activity activity;
    public final AlertDialog dialog;
    public final LinearProgressIndicator progressBar;
    public final TextView statusView;
    public final TextView percentView;

    public DownloadProgressListener(Activity activity, AlertDialog dialog, LinearProgressIndicator progressBar, TextView statusView, TextView percentView) {
        AtomicBoolean atomicBoolean = UpdateManager.checkRunning;
        this.activity = activity;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.percentView = percentView;
    }

    public final Object invoke(Object obj, Object number) {
        long firstValue = ((Long) obj).longValue();
        long secondValue = ((Long) number).longValue();
        AtomicBoolean atomicBoolean = UpdateManager.checkRunning;
        // The updater takes the second value before the progress bar and the first value after it.
        // Keep this order if either signature changes.
        this.activity.runOnUiThread(new DownloadProgressUpdater(this.activity, this.dialog, secondValue, this.progressBar, firstValue, this.statusView, this.percentView));
        return Unit.INSTANCE;
    }
}
