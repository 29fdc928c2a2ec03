package app.ui;

import android.widget.Button;
import android.widget.EditText;

import app.api.Agent;
import app.api.ApiClient;
import app.login.SecureLoginHolder;
import com.garletra.khb.MainActivity;
import app.result.ResultHelper;
import app.result.Failure;

/**
 * Runs the login request on a worker thread. Either the success task or the failure task is posted
 * to the UI thread, since views may only be touched there.
 */
public final class LoginTask implements Runnable {
    public final MainActivity activity;

    public final String account;

    public final String pwd;

    public final String name;

    public final String code;

    public final boolean remember;

    public final SecureLoginHolder callback;

    public final Button submitButton;
    public final EditText codeInput;

    public LoginTask(MainActivity mainActivity, String account, String pwd, String name, String code, boolean remember, SecureLoginHolder secureLoginHolder, Button button, EditText editText) {
        this.activity = mainActivity;
        this.account = account;
        this.pwd = pwd;
        this.name = name;
        this.code = code;
        this.remember = remember;
        this.callback = secureLoginHolder;
        this.submitButton = button;
        this.codeInput = editText;
    }

    @Override
    public final void run() {
        String account = this.account;
        String pwd = this.pwd;
        String name = this.name;
        String code = this.code;
        int state = MainActivity.initialState;
        Object obj;
        try {
            obj = ApiClient.login(16, account, pwd, name, code, null);
        } catch (Throwable error) {
            // A thrown error is wrapped in Failure, so the failure path below handles it.
            obj = new Failure(error);
        }
        boolean failed = obj instanceof Failure;
        MainActivity mainActivity = activity;
        if (!failed) {
            Agent agent = (Agent) obj;
            // Saving credentials only happens after a successful login, and it happens on the UI
            // thread.
            activity.runOnUiThread(new LoginSaveTask(activity, remember, callback, account, pwd));
        }
        Throwable failure = ResultHelper.exceptionOrNull(obj);
        // The failure task runs only when ResultHelper.exceptionOrNull returns a Throwable for obj. It receives the
        // button and code field so it can update them.
        if (failure != null) {
            mainActivity.runOnUiThread(new UiTaskRunnable(submitButton, codeInput, activity, failure));
        }
    }
}
