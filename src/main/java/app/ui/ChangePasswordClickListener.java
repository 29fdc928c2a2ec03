/*
 * Click handler for the change-password screen. Mode 0 just closes the activity. Any other mode
 * reads the current and new password fields and checks that neither is blank. If both are filled,
 * it disables the save button and runs UiTaskRunnable on a new thread, passing both strings and
 * the button. If either is blank, it shows a toast instead.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garletra.khb.ChangePasswordActivity;
import com.garletra.khb.R;
import kotlin.text.StringsKt;

public final class ChangePasswordClickListener implements View.OnClickListener {
    public final int mode;
    public final ChangePasswordActivity activity;

    
    public ChangePasswordClickListener(ChangePasswordActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        boolean missing = false;
        int mode = this.mode;
		ChangePasswordActivity activity = this.activity;
        switch (mode) {
            case 0: {
                activity.finish();
                return;
            }
            default: {
                // Both fields are read without trimming, so the passwords go on exactly as typed.
                // Only the blank check looks past whitespace.
                EditText currentInput = activity.findViewById(R.id.currentPasswordInput);
                String current = currentInput.getText().toString();
                String newPassword = ((EditText) activity.findViewById(R.id.newPasswordInput)).getText().toString();
                // If either field fails the isBlank check, a toast asks for both and no request
                // starts.
                if (StringsKt.isBlank(current) || StringsKt.isBlank(newPassword)) {
                    missing = true;
                }
                if (!missing) {
                    Button saveButton = activity.findViewById(R.id.saveButton);
                    // The button is disabled before the thread starts, so further taps can't start
                    // a second request while it stays disabled.
                    saveButton.setEnabled(false);
                    new Thread(new UiTaskRunnable(activity, current, newPassword, saveButton, 0)).start();
                } else {
                    Toast.makeText(activity, "请填写当前密码和新密码", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
