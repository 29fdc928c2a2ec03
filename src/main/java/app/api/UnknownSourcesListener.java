/*
 * Button handler for an install-permission dialog. When which is 1, it sets
 * UpdateManager.installBlocked and opens the system screen for allowing this package to install
 * unknown apps. Case 0 and every other value call UpdateManager.exitApp.
 */
package app.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class UnknownSourcesListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    // Selects which button action this listener performs.
    public final int which;

    public UnknownSourcesListener(Activity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        final Activity activity = this.activity;
        switch (this.which) {
            case 0:
                UpdateManager.exitApp(activity);
                throw null;
            case 1:
                // Set before startActivity, so the flag is already true when the settings screen
                // takes over.
                UpdateManager.installBlocked.set(true);
                // The "package:" URI points the settings screen at this app's own entry.
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                return;
            default:
                UpdateManager.exitApp(activity);
                throw null;
        }
    }
}
