/*
 * Counts activities between start and stop on the shared SipApplication to notice when the app
 * comes back to the foreground. onActivityStarted sets the initialized flag on the step from 0 to
 * 1, and the next onActivityResumed clears it before running the update check. If ApiClient.agent
 * is set, that resume also starts UiDispatchTask 6 on a new thread with the activity's toolbar.
 * The other callbacks only check their arguments for null.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.api.ApiClient;
import app.api.UpdateManager;
import app.dispatch.UiDispatchTask;
import com.garletra.khb.R;
import com.garletra.khb.SipApplication;
import com.google.android.material.appbar.MaterialToolbar;
import kotlin.jvm.internal.Intrinsics;

/**
 * activityCount counts activities that have started but not stopped. initialized marks a return to
 * the foreground and is consumed by the next resume.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final SipApplication app;

    public ActivityTracker(SipApplication sipApplication) {
        this.app = sipApplication;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        MaterialToolbar materialToolbar;
        Intrinsics.checkNotNullParameter(activity, "activity");
        SipApplication sipApplication = this.app;
        // only on the first resume after the app came to the foreground
        if (sipApplication.initialized) {
            // The flag is cleared before any check. A later resume in the same foreground stretch
            // does nothing, even when the early return below is taken.
            sipApplication.initialized = false;
            UpdateManager.checkForUpdate(activity);
            // The background task starts only when ApiClient.agent is set and the resumed activity
            // has a toolbar whose menu holds action_notices. In every other case only the update
            // check runs.
            if (ApiClient.agent == null || (materialToolbar = (MaterialToolbar) activity.findViewById(R.id.toolbar)) == null || materialToolbar.getMenu().findItem(R.id.action_notices) == null) {
                return;
            }
            new Thread(new UiDispatchTask(activity, 6, materialToolbar)).start();
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(bundle, "outState");
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        SipApplication sipApplication = this.app;
        int count = sipApplication.activityCount;
        sipApplication.activityCount = count + 1;
        // count is the value read before the increment, so 0 means no activity was started. Going
        // from 0 to 1 sets the flag, and going from 1 to 2 does not.
        if (count == 0) {
            sipApplication.initialized = true;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        SipApplication sipApplication = this.app;
        int count = sipApplication.activityCount - 1;
        // Clamps at zero, so an unmatched stop cannot leave the count negative. A negative count
        // would keep the next start from seeing 0.
        if (count < 0) {
            count = 0;
        }
        sipApplication.activityCount = count;
    }
}
