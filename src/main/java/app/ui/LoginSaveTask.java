/*
 * Runs right after a successful login. If remember is set, it stores the username and password
 * through SecureLoginHolder; otherwise it clears that holder's SharedPreferences. Then it opens
 * TaskListActivity and finishes MainActivity. A storage failure is caught, wrapped as a Failure
 * and only reported in a long toast, so navigation happens either way. Toast.makeText needs a
 * thread with a Looper, so this must run on the main thread or a similar thread.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.garletra.khb.MainActivity;
import com.garletra.khb.TaskListActivity;

import app.login.SecureLoginHolder;
import app.result.ResultHelper;
import kotlin.Unit;
import app.result.Failure;

/** 登录后保存或清除账号密码，再进入任务列表。 */
public final class LoginSaveTask implements Runnable {
    public final MainActivity activity;
    public final boolean remember;
    public final SecureLoginHolder loginStore;
    public final String username;
    public final String password;

    public LoginSaveTask(MainActivity activity, boolean remember, SecureLoginHolder loginStore, String username, String password) {
        this.activity = activity;
        this.remember = remember;
        this.loginStore = loginStore;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void run() {
        Object outcome;
        String username = this.username;
        String password = this.password;
        boolean remember = this.remember;
        SecureLoginHolder loginStore = this.loginStore;
        try {
            if (remember) {
                loginStore.saveCredentials(username, password);
            } else {
                // loginStore.value is cast to SharedPreferences. clear() removes every key in that
                // preferences file, not just the credentials, and commit() writes synchronously.
                SharedPreferences sp = (SharedPreferences) loginStore.value;
                sp.edit().clear().commit();
            }
            outcome = Unit.INSTANCE;
        } catch (Throwable error) {
            outcome = new Failure(error);
        }
        // outcome is either Unit or a Failure, in the style of a Kotlin Result. exceptionOrNull
        // returns the wrapped Throwable only in the Failure case.
        Throwable failure = ResultHelper.exceptionOrNull(outcome);
        MainActivity activity = this.activity;
        if (failure != null) {
            String message = failure.getMessage();
            CharSequence text = "已登录，但未能保存账号密码：" + message;
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(activity, TaskListActivity.class);
        activity.startActivity(intent);
        // Finishing MainActivity after starting the task list takes the login screen off the back
        // stack.
        activity.finish();
    }
}
