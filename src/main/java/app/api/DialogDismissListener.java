/*
 * Dismiss handler that clears one of UpdateManager's static dialog references, so that field no
 * longer holds the dismissed dialog.
 */
package app.api;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    // Selects which dialog reference is cleared on dismiss.
    public final int which;

    public DialogDismissListener(int which) {
        this.which = which;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.which) {
            case 0:
                UpdateManager.installPermissionDialog = null;
                return;
            // Any value of which other than 0 clears updateDialog.
            default:
                UpdateManager.updateDialog = null;
                return;
        }
    }
}
