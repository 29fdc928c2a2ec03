package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.login.SecureLoginHolder;
import com.garletra.khb.MainActivity;
import com.garletra.khb.RegisterActivity;
import com.google.android.material.checkbox.MaterialCheckBox;
import kotlin.text.StringsKt;

/**
 * One listener serves two screens. The constructor used fixes mode: 0 for login and 1 for
 * register. Fields are reused with different types in each mode, and onClick casts them back.
 */
public final class FormClickListener implements View.OnClickListener {
    public final int mode;
    public final EditText nameInput;
    public final EditText codeInput;
    public final EditText passwordInput;
    public final TextView realNameInput;
    public final KeyEvent.Callback host;
    public final Object callback;
    public final Button submitButton;

    
    /**
     * In register mode, host holds the invite input and callback holds the RegisterActivity.
     */
    public FormClickListener(EditText nameInput, EditText codeInput, EditText passwordInput, EditText realNameInput, EditText inviteInput, RegisterActivity callback, Button submitButton) {
        this.mode = 1;
        this.nameInput = nameInput;
        this.codeInput = codeInput;
        this.passwordInput = passwordInput;
        this.realNameInput = realNameInput;
        this.host = inviteInput;
        this.callback = callback;
        this.submitButton = submitButton;
    }
    /**
     * In login mode, realNameInput holds the agreement checkbox and host holds the MainActivity.
     */
    public FormClickListener(EditText nameInput, EditText codeInput, MaterialCheckBox realNameInput, EditText passwordInput, MainActivity host, Button submitButton, SecureLoginHolder callback) {
        this.mode = 0;
        this.nameInput = nameInput;
        this.codeInput = codeInput;
        this.realNameInput = realNameInput;
        this.passwordInput = passwordInput;
        this.host = host;
        this.submitButton = submitButton;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        Object obj = this.callback;
        KeyEvent.Callback callback = this.host;
        TextView textView = this.realNameInput;
        switch (mode) {
            case 0:
                Button button = this.submitButton;
                MainActivity.attemptLogin(this.nameInput, this.codeInput, (MaterialCheckBox) textView, this.passwordInput, (MainActivity) callback, button, (SecureLoginHolder) obj);
                return;
            default:
                EditText realNameInput = (EditText) textView;
                // This local holds the invite field stored in host, not the password field.
                EditText passwordInput = (EditText) callback;
                RegisterActivity owner = (RegisterActivity) obj;
                int defaultValue = RegisterActivity.DEFAULT_VALUE;

                EditText nameInput = this.nameInput;
                String name = StringsKt.trim(nameInput.getText().toString()).toString();
                String code = StringsKt.trim(this.codeInput.getText().toString()).toString();
                // The password is taken exactly as typed; the other fields pass through StringsKt.trim
                // first.
                String password = this.passwordInput.getText().toString();
                String displayName = StringsKt.trim(realNameInput.getText().toString()).toString();
                String inviteCode = StringsKt.trim(passwordInput.getText().toString()).toString();
                String token = owner.captchaToken;

                int length = code.length();
                // The trimmed codeInput text must be 2 to 4 characters long. Otherwise a toast is
                // shown and nothing is sent.
                if (2 > length || length >= 5) {
                    Toast.makeText(owner, "真实姓名为 2 到 4 个字", Toast.LENGTH_LONG).show();
                } else if (StringsKt.isBlank(token)) {
                    Toast.makeText(owner, "请等待验证码加载", Toast.LENGTH_LONG).show();
                } else {
                    Button btn = this.submitButton;
                    // The button is disabled before the worker thread starts, so a second tap
                    // cannot launch a second registration.
                    btn.setEnabled(false);
                    btn.setText("正在注册…");
                    new Thread(new RegisterSubmitTask(owner, name, code, password, token, displayName, inviteCode, btn, realNameInput)).start();
                }
                return;
        }
    }
}
