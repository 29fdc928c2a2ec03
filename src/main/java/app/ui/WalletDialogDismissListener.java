package app.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garletra.khb.WalletActivity;

public final class WalletDialogDismissListener implements DialogInterface.OnDismissListener {
    public final WalletActivity activity;
    public final AlertDialog expectedSession;

    public WalletDialogDismissListener(WalletActivity walletActivity, AlertDialog inputDialog) {
        this.activity = walletActivity;
        this.expectedSession = inputDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        WalletActivity walletActivity = this.activity;
        // Clears qrDialog only while it is still the dialog this listener was made for, so
        // dismissing an older dialog does not drop a newer dialog's references.
        if (walletActivity.qrDialog == this.expectedSession) {
            walletActivity.qrDialog = null;
            walletActivity.qrDialogView = null;
        }
    }
}
