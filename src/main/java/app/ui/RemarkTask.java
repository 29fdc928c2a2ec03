/*
 * Confirms an added remark and reloads the intent-customer list. The default action runs on the UI
 * thread: unless the activity is destroyed, it shows a toast, sets loading and starts action 0 on
 * a new thread. Action 0 fetches the customers. On success it posts a CustomersLoadTask with the
 * list and the current elapsedRealtime; on failure it posts an IntentCustomersErrorTask with code
 * 1.
 */
package app.ui;

import android.os.SystemClock;

import app.api.ApiClient;
import app.result.ResultHelper;
import com.garletra.khb.IntentCustomersActivity;

import java.util.List;
import app.result.Failure;

public final class RemarkTask implements Runnable
{
    public final int action;
    public final IntentCustomersActivity activity;
    
    public RemarkTask(final IntentCustomersActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        switch (this.action) {
            default: {
                final IntentCustomersActivity intentCustomersActivity = this.activity;
                if (!intentCustomersActivity.isDestroyed()) {
                    intentCustomersActivity.showToast("已添加备注");
                    // loading is set on the UI thread before the worker starts, so it is already
                    // true when the fetch begins.
                    intentCustomersActivity.loading = true;
                    new Thread(new RemarkTask(intentCustomersActivity, 0)).start();
                }
                return;
            }
            case 0: {
                final IntentCustomersActivity intentCustomersActivity = this.activity;
                // A thrown Throwable becomes a Failure value, so the success check and the exception
                // check below each see exactly one outcome.
                Object result;
                try {
                    result = ApiClient.instance.getIntentCustomers();
                }
                catch (final Throwable t) {
                    result = new Failure(t);
                }
                if (!(result instanceof Failure)) {
                    // The timestamp is taken on the worker right after the fetch returns, not when
                    // the UI task later runs.
                    intentCustomersActivity.runOnUiThread(new CustomersLoadTask(intentCustomersActivity, (List)result, SystemClock.elapsedRealtime()));
                }
                final Throwable exception = ResultHelper.exceptionOrNull(result);
                if (exception != null) {
                    intentCustomersActivity.runOnUiThread(new IntentCustomersErrorTask(intentCustomersActivity, exception, 1));
                }
                return;
            }
        }
    }
}
