package app.ui;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.login.SecureLoginHolder;
import com.garletra.khb.MainActivity;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Lets the keyboard's done key submit the login form with the same arguments as the button.
 */
public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final EditText nameInput;
    public final EditText codeInput;
    public final MaterialCheckBox agreeBox;
    public final EditText passwordInput;
    public final MainActivity activity;
    public final Button submitButton;
    public final SecureLoginHolder callback;

    public LoginEditorActionListener(EditText nameInput, EditText codeInput, MaterialCheckBox agreeBox, EditText passwordInput, MainActivity passView, Button attempted, SecureLoginHolder secureLoginHolder) {
        this.nameInput = nameInput;
        this.codeInput = codeInput;
        this.agreeBox = agreeBox;
        this.passwordInput = passwordInput;
        this.activity = passView;
        this.submitButton = attempted;
        this.callback = secureLoginHolder;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE
        if (actionId == 6) {
            MainActivity.attemptLogin(this.nameInput, this.codeInput, this.agreeBox, this.passwordInput, this.activity, this.submitButton, this.callback);
            // Returning true consumes the done action. Any other action returns false and keeps
            // the default keyboard handling.
            return true;
        }
        int state = MainActivity.initialState;
        return false;
    }
}
