/*
 * Once the note dialog is shown, installs a NoteSaveClickListener on its positive button, handing
 * it the note input, the activity, the dialog and the customer.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.api.IntentCustomer;
import com.garletra.khb.IntentCustomersActivity;

public final class NoteDialogShowListener implements DialogInterface.OnShowListener
{
    public final AlertDialog dialog;
    public final EditText noteInput;
    public final IntentCustomersActivity activity;
    public final IntentCustomer customer;
    
    public NoteDialogShowListener(final EditText noteInput, final IntentCustomersActivity activity, final AlertDialog dialog, final IntentCustomer customer) {
        this.dialog = dialog;
        this.noteInput = noteInput;
        this.activity = activity;
        this.customer = customer;
    }
    
    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        // A listener set on the button view replaces the dialog's own click handling for that
        // button.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new NoteSaveClickListener(this.noteInput, this.activity, this.dialog, this.customer));
    }
}
