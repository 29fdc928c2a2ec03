/*
 * Handles a dialog button click for two different dialogs, with action choosing how the three
 * untyped fields are read. Action 0 requests a follow-up for an intent customer. It checks the
 * activity's in-progress set and that customer's hold-until time, then marks the customer,
 * disables the button and starts a UiDispatchTask with code 4 on a new thread. Any other action
 * installs a downloaded update file when one is given, or otherwise starts downloading the
 * release.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;

import app.api.AppReleaseInfo;
import app.api.IntentCustomer;
import app.dispatch.UiDispatchTask;
import app.api.UpdateManager;
import com.garletra.khb.IntentCustomersActivity;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.util.Set;

public final class ClickAction implements DialogInterface.OnClickListener
{
    public final int action;
    /**
     * These fields have no fixed type, and each branch casts them in its own order. Constructor
     * arguments that do not match the order the chosen branch expects fail with a
     * ClassCastException on click.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    
    public ClickAction(final Object first, final Object second, final Object third, final int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final int action = this.action;
        final Object third = this.third;
        final Object second = this.second;
        final Object first = this.first;
        switch (action) {
            default: {
                final File file = (File)first;
                final Activity activity = (Activity)second;
                final AppReleaseInfo releaseInfo = (AppReleaseInfo)third;
                // Install an already downloaded package, otherwise start the download
                if (file != null) {
                    UpdateManager.installUpdate(activity, file);
                }
                else {
                    UpdateManager.downloadUpdate(activity, releaseInfo);
                }
                return;
            }
            case 0: {
                final IntentCustomersActivity intentCustomersActivity = (IntentCustomersActivity)first;
                final IntentCustomer intentCustomer = (IntentCustomer)second;
                final MaterialButton materialButton = (MaterialButton)third;
                final Set followingUpStatuses = intentCustomersActivity.followingUpStatuses;
                final String customerId = intentCustomer.customerId;
                // A customer already in followingUpStatuses is skipped, so repeated taps send only
                // one request while it is in that set.
                if (!followingUpStatuses.contains(customerId)) {
                    final String callRecordId = intentCustomer.callRecordId;
                    final Long holdUntil = intentCustomersActivity.urgeUntilTimes.get(callRecordId);
                    // A missing hold time counts as 0, so the request goes ahead. With holdUntil
                    // 5000 and elapsedRealtime 3000 the difference is 2000, and the click does
                    // nothing until the clock reaches 5000.
                    if ((holdUntil != null ? holdUntil.longValue() : 0L) - SystemClock.elapsedRealtime() <= 0L) {
                        // The id is recorded and the button disabled before the worker thread
                        // starts, so a second click arriving meanwhile is already filtered out.
                        followingUpStatuses.add(customerId);
                        materialButton.setEnabled(false);
                        new Thread(new UiDispatchTask(intentCustomersActivity, 4, intentCustomer)).start();
                    }
                }
                return;
            }
        }
    }
}
