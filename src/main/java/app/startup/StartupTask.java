package app.startup;

import app.login.LoginSetupTask;

import com.garletra.khb.MainActivity;

import app.api.AppReleaseInfo;
import app.api.UpdateCheckTask;
import app.api.UpdateManager;

/**
 * The launch check, run off the main thread: reads the latest release (null when the fetch fails)
 * and the installed version code, then posts UpdateCheckTask, which either shows the update dialog
 * or runs the callback that builds the login screen.
 */
public final class StartupTask implements Runnable {
    public final MainActivity activity;
    public final LoginSetupTask callback;

    // kind 1 is the launch check, the only one MainActivity starts.
    public StartupTask(MainActivity activity, int kind, LoginSetupTask callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        AppReleaseInfo release;
        try {
            release = UpdateManager.fetchLatestRelease();
        } catch (Throwable error) {
            release = null;
        }
        int installedVersionCode = UpdateManager.getInstalledVersionCode(this.activity);
        this.activity.runOnUiThread(new UpdateCheckTask(this.activity, release, installedVersionCode, this.callback));
    }
}
