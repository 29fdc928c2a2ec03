/*
 * Click listener shared by the login and register forms. The constructor fixes the mode: 0 for
 * login, 1 for register. The same fields hold different widgets in each mode. In login mode a
 * click goes straight to MainActivity.attemptLogin. In register mode it reads and trims the form,
 * checks the real name length and that a captcha token has loaded, then disables and relabels the
 * submit button and starts RegisterSubmitTask on a new thread.
 */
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

public final class FormClickListener implements View.OnClickListener {
    public final int mode;
    public final EditText accountInput;
    public final EditText realNameOrPasswordInput;
    public final EditText passwordOrCaptchaInput;
    /**
     * Holds the captcha field in register mode and the remember checkbox in login mode. onClick
     * casts it according to mode.
     */
    public final TextView captchaInputOrRememberBox;
    /**
     * Holds the invite field in register mode and the MainActivity in login mode.
     */
    public final KeyEvent.Callback host;
    /**
     * Holds the RegisterActivity in register mode and the SecureLoginHolder in login mode.
     */
    public final Object callback;
    public final Button submitButton;

    
    /**
     * Register constructor, which sets mode 1.
     */
    public FormClickListener(EditText accountInput, EditText realNameInput, EditText passwordInput, EditText captchaInput, EditText inviteInput, RegisterActivity callback, Button submitButton) {
        this.mode = 1;
        this.accountInput = accountInput;
        this.realNameOrPasswordInput = realNameInput;
        this.passwordOrCaptchaInput = passwordInput;
        this.captchaInputOrRememberBox = captchaInput;
        this.host = inviteInput;
        this.callback = callback;
        this.submitButton = submitButton;
    }
    /**
     * In login mode, captchaInputOrRememberBox holds the remember checkbox and host holds the MainActivity.
     */
    public FormClickListener(EditText accountInput, EditText passwordInput, MaterialCheckBox rememberBox, EditText captchaInput, MainActivity host, Button submitButton, SecureLoginHolder callback) {
        this.mode = 0;
        this.accountInput = accountInput;
        this.realNameOrPasswordInput = passwordInput;
        this.captchaInputOrRememberBox = rememberBox;
        this.passwordOrCaptchaInput = captchaInput;
        this.host = host;
        this.submitButton = submitButton;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        Object callback = this.callback;
        KeyEvent.Callback host = this.host;
        TextView textView = this.captchaInputOrRememberBox;
        switch (mode) {
            case 0:
                Button button = this.submitButton;
                MainActivity.attemptLogin(this.accountInput, this.realNameOrPasswordInput, (MaterialCheckBox) textView, this.passwordOrCaptchaInput, (MainActivity) host, button, (SecureLoginHolder) callback);
                return;
            default:
                EditText captchaInput = (EditText) textView;
                // In register mode host holds the invite field.
                EditText inviteInput = (EditText) host;
                RegisterActivity owner = (RegisterActivity) callback;

                EditText accountInput = this.accountInput;
                String account = StringsKt.trim(accountInput.getText().toString()).toString();
                String realName = StringsKt.trim(this.realNameOrPasswordInput.getText().toString()).toString();
                // The password is taken exactly as typed; the other fields pass through StringsKt.trim
                // first.
                String password = this.passwordOrCaptchaInput.getText().toString();
                String captchaCode = StringsKt.trim(captchaInput.getText().toString()).toString();
                String inviteCode = StringsKt.trim(inviteInput.getText().toString()).toString();
                // The captcha token comes from the activity rather than the form. It is blank
                // until the captcha has loaded, and the check below waits for it.
                String captchaId = owner.captchaToken;

                int length = realName.length();
                // The trimmed real name must be 2 to 4 characters long. Otherwise a toast is
                // shown and nothing is sent.
                if (2 > length || length >= 5) {
                    Toast.makeText(owner, "真实姓名为 2 到 4 个字", Toast.LENGTH_LONG).show();
                } else if (StringsKt.isBlank(captchaId)) {
                    Toast.makeText(owner, "请等待验证码加载", Toast.LENGTH_LONG).show();
                } else {
                    Button btn = this.submitButton;
                    // Disabling and relabelling the button before the thread starts blocks repeat
                    // taps while the request runs. RegisterSubmitTask gets the button and the
                    // captcha field so it can update them afterwards.
                    btn.setEnabled(false);
                    btn.setText("正在注册…");
                    new Thread(new RegisterSubmitTask(owner, account, realName, password, captchaId, captchaCode, inviteCode, btn, captchaInput)).start();
                }
                return;
        }
    }
}
