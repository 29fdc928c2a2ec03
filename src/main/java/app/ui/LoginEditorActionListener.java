/*
 * Keyboard action listener for the login form. It holds the same widgets, activity and login store
 * that the login-mode click listener holds, and on the Done action it calls the same
 * MainActivity.attemptLogin. The Enter key and the login button therefore follow one path.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.login.SecureLoginHolder;
import com.garletra.khb.MainActivity;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final EditText accountInput;
    public final EditText passwordInput;
    public final MaterialCheckBox rememberBox;
    public final EditText captchaInput;
    public final MainActivity activity;
    public final Button submitButton;
    public final SecureLoginHolder loginStore;

    public LoginEditorActionListener(EditText accountInput, EditText passwordInput, MaterialCheckBox rememberBox, EditText captchaInput, MainActivity activity, Button submitButton, SecureLoginHolder loginStore) {
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.rememberBox = rememberBox;
        this.captchaInput = captchaInput;
        this.activity = activity;
        this.submitButton = submitButton;
        this.loginStore = loginStore;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only IME_ACTION_DONE triggers a login. Returning true consumes the action, and returning
        // false for any other action leaves it to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            MainActivity.attemptLogin(this.accountInput, this.passwordInput, this.rememberBox, this.captchaInput, this.activity, this.submitButton, this.loginStore);
            return true;
        }
        return false;
    }
}
