/*
 * Dialog button handler for the workbench and wallet screens, chosen by role. Role 0 closes the
 * workbench. Role 1 opens a second confirmation whose confirm button is a role 2 listener. Role 2
 * skips the current customer on a worker thread. Any other role opens the wallet's image picker.
 * owner is cast to the screen type the role expects, so a mismatched owner throws
 * ClassCastException.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.garletra.khb.WalletActivity;
import com.garletra.khb.WorkbenchActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.api.Customer;
import app.dispatch.ThreeArgTask;

public final class WorkbenchDialogClickListener implements DialogInterface.OnClickListener {
    public final int role;
    public final BaseActivity owner;

    public WorkbenchDialogClickListener(BaseActivity owner, int role) {
        this.role = role;
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (this.role) {
            case 0 -> ((WorkbenchActivity) this.owner).finish();
            case 1 -> {
                // Ask once more before skipping the current customer.
                WorkbenchActivity activity = (WorkbenchActivity) this.owner;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
                builder.setTitle("\u518d\u6b21\u786e\u8ba4");
                builder.setMessage("\u8df3\u8fc7\u4e0d\u4f1a\u8ba1\u5165\u62e8\u6253\u6216\u5b8c\u6210\u6570\u91cf\uff0c\u8be5\u5ba2\u6237\u5c06\u4fdd\u7559\u5230\u4e0b\u6b21\u7ee7\u7eed\u62e8\u6253\u3002");
                builder.setNegativeButton("\u8fd4\u56de\u62e8\u6253", null);
                // Only this confirm button leads to the skip; the negative button has no listener
                // and just closes the dialog.
                builder.setPositiveButton("\u786e\u8ba4\u8df3\u8fc7", new WorkbenchDialogClickListener(activity, 2));
                builder.show();
            }
            case 2 -> {
                WorkbenchActivity activity = (WorkbenchActivity) this.owner;
                Customer customer = activity.currentCustomer;
                // With no current customer, nothing happens and the button stays as it is.
                if (customer != null) {
                    View saveNextButton = activity.saveNextButton;
                    // The button is disabled before the worker starts, so it cannot be pressed
                    // again while the skip runs.
                    saveNextButton.setEnabled(false);
                    WorkbenchCallbacks callback = activity.callback;
                    // The customer and callback are read on the main thread and handed to the
                    // worker.
                    new Thread(new ThreeArgTask(activity, customer, callback, 19)).start();
                }
            }
            // The picker is limited to image MIME types.
            default -> ((WalletActivity) this.owner).imagePickerLauncher.launch("image/*");
        }
    }
}
