package app.ui;

import android.widget.Button;
import android.widget.EditText;

import com.garletra.khb.RegisterActivity;

import app.api.ApiClient;
import app.result.ResultHelper;
import app.result.Failure;

public final class RegisterSubmitTask implements Runnable {
    public final RegisterActivity owner;
    public final EditText captchaInput;
    public final Button submitButton;
    public final String username;
    public final String realName;
    public final String password;
    public final String captchaId;
    public final String captchaCode;
    public final String inviteCode;

    /**
     * The six strings are username, real name, password, captcha id, captcha code and invite code,
     * in that order. They share one type, so swapped arguments still compile.
     */
    public RegisterSubmitTask(RegisterActivity owner,
                              String username, String realName, String password, String captchaId, String captchaCode, String inviteCode,
                              Button submitButton, EditText captchaInput) {
        this.owner = owner;
        this.username = username;
        this.realName = realName;
        this.password = password;
        this.captchaId = captchaId;
        this.captchaCode = captchaCode;
        this.inviteCode = inviteCode;
        this.submitButton = submitButton;
        this.captchaInput = captchaInput;
    }

    /**
     * This runs off the main thread. Any Throwable from the request becomes a Failure, and only the
     * UI work is posted back.
     */
    public void run() {
        Object result;
        try {
            result = ApiClient.authenticate(12, this.username, this.password, null, null,
                ApiClient.INSTANCE.registerBody(this.username, this.realName, this.password, this.captchaId, this.captchaCode, this.inviteCode));
        } catch (Throwable e) {
            result = new Failure(e);
        }
        RegisterActivity owner = this.owner;
        if (!(result instanceof Failure)) {
            // On success, RegisterBackgroundTask role 1 opens the task list on the UI thread.
            owner.runOnUiThread(new RegisterBackgroundTask(owner, 1));
        }
        Throwable error = ResultHelper.exceptionOrNull(result);
        if (error != null) {
            // The submit button and captcha input go to the error task so it can update them on
            // the UI thread.
            owner.runOnUiThread(new UiTaskRunnable(owner, error, this.submitButton, this.captchaInput));
        }
    }
}
