package app.api;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import app.ui.MultiActionClickListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final AtomicBoolean cancelled;
    public final Activity activity;

    public DownloadDialogShowListener(AlertDialog dialog, AtomicBoolean cancelled, Activity activity) {
        this.dialog = dialog;
        this.cancelled = cancelled;
        this.activity = activity;
    }

    /**
     * The button is fetched inside onShow, once the dialog is shown. Mode 3 gets the shared
     * cancelled flag, which the download tasks read.
     */
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog inputDialog = this.dialog;
        inputDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new MultiActionClickListener(this.cancelled, inputDialog, this.activity, 3));
    }
}
