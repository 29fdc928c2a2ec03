/*
 * UI-thread step that finishes an update check. It clears UpdateManager.checkRunning and, if the
 * activity is still alive, either records and shows a newer release or clears latestRelease, calls
 * cleanOldUpdates with the current code and continues through the callback.
 */
package app.api;

import android.app.Activity;

import app.login.LoginSetupTask;

import com.garletra.khb.MainActivity;

public final class UpdateCheckTask implements Runnable {
    public final MainActivity activity;
    public final AppReleaseInfo info;
    public final int currentVersionCode;
    public final LoginSetupTask callback;

    public UpdateCheckTask(MainActivity activity, AppReleaseInfo info, int currentVersionCode, LoginSetupTask callback) {
        this.activity = activity;
        this.info = info;
        this.currentVersionCode = currentVersionCode;
        this.callback = callback;
    }

    public final void run() {
        Activity activity = this.activity;
        AppReleaseInfo appReleaseInfo = this.info;
        int currentVersionCode = this.currentVersionCode;
        LoginSetupTask callback = this.callback;
        // Cleared before the finishing check, so a later check can start even when this activity
        // is closing.
        UpdateManager.checkRunning.set(false);
        if (!activity.isFinishing()) {
            // A null release counts as having no update. The release must be strictly newer:
            // installed 12 with release 12 takes this path, while release 13 goes on to the
            // dialog.
            if (appReleaseInfo == null || appReleaseInfo.versionCode <= currentVersionCode) {
                UpdateManager.latestRelease = null;
                UpdateManager.cleanOldUpdates(activity, currentVersionCode);
                // The callback runs only on the no-update path. When the dialog is shown, this
                // task does not invoke it.
                callback.invoke();
                return;
            }
            UpdateManager.latestRelease = appReleaseInfo;
            UpdateManager.showUpdateDialog(activity, appReleaseInfo);
        }
    }
}
