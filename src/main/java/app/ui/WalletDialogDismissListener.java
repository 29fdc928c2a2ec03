/*
 * Clears the wallet's qrDialog and qrDialogView when the dialog this listener was built for is
 * dismissed, so the activity no longer refers to a closed dialog.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garletra.khb.WalletActivity;

public final class WalletDialogDismissListener implements DialogInterface.OnDismissListener {
    public final WalletActivity activity;
    public final AlertDialog dialog;

    public WalletDialogDismissListener(WalletActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        WalletActivity activity = this.activity;
        // The identity check keeps the dismissal of an older dialog from clearing a newer one that
        // has been stored since.
        if (activity.qrDialog == this.dialog) {
            activity.qrDialog = null;
            activity.qrDialogView = null;
        }
    }
}
