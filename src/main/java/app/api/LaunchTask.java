/*
 * Runnable that fetches the latest release with UpdateManager.fetchLatestRelease, reads the
 * installed version code and posts a UiTask to the UI thread. In mode 0 a failed fetch becomes a
 * null release and the UiTask gets mode 5. Every other mode passes the raw result, a release or a
 * Failure, with UiTask mode 4.
 */
package app.api;

import android.app.Activity;

import app.result.Failure;
import app.ui.UiTask;

public final class LaunchTask implements Runnable {
    public final int mode;
    public final Activity activity;

    public LaunchTask(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void run() {
        switch (this.mode) {
            case 0: {
                Activity activity = this.activity;
                Object result;
                try {
                    // Catching Throwable keeps any fetch error from escaping the runnable, and the
                    // result is posted either way.
                    result = UpdateManager.fetchLatestRelease();
                } catch (Throwable error) {
                    result = new Failure(error);
                }
                // A Failure becomes null here, so this path keeps no record of the error.
                AppReleaseInfo release = (AppReleaseInfo) (result instanceof Failure ? null : result);
                // The installed code is read only after the fetch, on the same thread.
                int installedVersionCode = UpdateManager.getInstalledVersionCode(activity);
                activity.runOnUiThread(new UiTask(activity, release, installedVersionCode, 5));
                return;
            }
            default: {
                Activity activity = this.activity;
                Object result;
                try {
                    result = UpdateManager.fetchLatestRelease();
                } catch (Throwable error) {
                    result = new Failure(error);
                }
                int installedVersionCode = UpdateManager.getInstalledVersionCode(activity);
                // The Failure object itself is posted, so the receiver still has the thrown error.
                activity.runOnUiThread(new UiTask(activity, result, installedVersionCode, 4));
                return;
            }
        }
    }
}
