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
    public final String password;
    public final String phone;
    public final String email;
    public final String company;
    public final String city;

    /**
     * The six strings are username, password, phone, email, company and city, in that order. They
     * share one type, so swapped arguments still compile.
     */
    public RegisterSubmitTask(RegisterActivity o,
                              String un, String pw, String ph, String em, String co, String ct,
                              Button sb, EditText ci) {
        this.owner = o;
        this.username = un;
        this.password = pw;
        this.phone = ph;
        this.email = em;
        this.company = co;
        this.city = ct;
        this.submitButton = sb;
        this.captchaInput = ci;
    }

    /**
     * This runs off the main thread. Any Throwable from the request becomes a Failure, and only the
     * UI work is posted back.
     */
    public void run() {
        Object result;
        try {
            result = ApiClient.authenticate(12, this.username, this.phone, null, null,
                ApiClient.INSTANCE.registerBody(this.username, this.password, this.phone, this.email, this.company, this.city));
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
