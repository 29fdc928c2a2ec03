package app.api;

import android.app.Activity;
import android.widget.TextView;

import app.dispatch.InputDialog;
import app.result.Unit;
import app.task.BinaryOperation;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives progress pairs as Long values. Both casts fail with ClassCastException if a caller
 * passes Integer. Each call posts a new Runnable to the UI thread.
 */
public final class DownloadProgressListener implements BinaryOperation {
    public final Activity activity;
    public final InputDialog dialog;
    public final LinearProgressIndicator progressBar;
    public final TextView statusView;
    public final TextView percentView;

    public DownloadProgressListener(Activity activity, InputDialog dialog, LinearProgressIndicator progressBar, TextView statusView, TextView percentView) {
        AtomicBoolean atomicBoolean = UpdateManager.checkRunning;
        this.activity = activity;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.percentView = percentView;
    }

    public final Object apply(Object obj, Number number) {
        long firstValue = ((Long) obj).longValue();
        long secondValue = ((Long) number).longValue();
        AtomicBoolean atomicBoolean = UpdateManager.checkRunning;
        // The updater takes the second value before the progress bar and the first value after it.
        // Keep this order if either signature changes.
        this.activity.runOnUiThread(new DownloadProgressUpdater(this.activity, this.dialog, secondValue, this.progressBar, firstValue, this.statusView, this.percentView));
        return Unit.INSTANCE;
    }
}
