/*
 * Background login request. run calls ApiClient.login with the account, password and captcha
 * values, and turns a thrown error into a Failure. On success it posts LoginSaveTask to the UI
 * thread with the remember flag, login store, account and password. On failure it posts
 * UiTaskRunnable with the error. Every UI change happens through runOnUiThread, so run is meant
 * for a worker thread.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;

import app.api.Agent;
import app.api.ApiClient;
import app.login.SecureLoginHolder;
import com.garletra.khb.MainActivity;
import app.result.ResultHelper;
import app.result.Failure;

public final class LoginTask implements Runnable {
    public final MainActivity activity;

    public final String account;

    public final String password;

    public final String captchaId;

    public final String captchaCode;

    /**
     * Passed on to LoginSaveTask together with loginStore, account and password after a successful
     * login.
     */
    public final boolean remember;

    public final SecureLoginHolder loginStore;

    public final Button submitButton;
    public final EditText captchaInput;

    public LoginTask(MainActivity activity, String account, String password, String captchaId, String captchaCode, boolean remember, SecureLoginHolder loginStore, Button submitButton, EditText captchaInput) {
        this.activity = activity;
        this.account = account;
        this.password = password;
        this.captchaId = captchaId;
        this.captchaCode = captchaCode;
        this.remember = remember;
        this.loginStore = loginStore;
        this.submitButton = submitButton;
        this.captchaInput = captchaInput;
    }

    @Override
    public final void run() {
        String account = this.account;
        String password = this.password;
        String captchaId = this.captchaId;
        String captchaCode = this.captchaCode;
        Object result;
        try {
            result = ApiClient.login(16, account, password, captchaId, captchaCode, null);
        } catch (Throwable error) {
            // A thrown error is wrapped in Failure, so the failure path below handles it.
            result = new Failure(error);
        }
        boolean failed = result instanceof Failure;
        // A result that is not a Failure is taken as an Agent.
        if (!failed) {
            Agent agent = (Agent) result;
            activity.runOnUiThread(new LoginSaveTask(activity, remember, loginStore, account, password));
        }
        Throwable failure = ResultHelper.exceptionOrNull(result);
        // The failure task runs only when ResultHelper.exceptionOrNull returns a Throwable for result. It receives the
        // button and captcha field so it can update them.
        if (failure != null) {
            activity.runOnUiThread(new UiTaskRunnable(submitButton, captchaInput, activity, failure));
        }
    }
}
