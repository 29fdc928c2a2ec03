/*
 * Applies a finished customer load on the main thread. It stores the new list on the owning
 * activity and rebuilds the urge countdown deadlines from each customer's retry seconds, counted
 * from the load timestamp. It then redraws the date tabs and customer rows, and restarts the
 * activity's poller on its handler so the countdowns run from the new deadlines.
 */
package app.ui;

import android.os.Handler;

import com.garletra.khb.IntentCustomersActivity;

import java.util.List;
import java.util.Map;

import app.api.IntentCustomer;

public final class CustomersLoadTask implements Runnable {
    public final IntentCustomersActivity owner;
    public final List<IntentCustomer> customers;
    public final long timestamp;

    public CustomersLoadTask(IntentCustomersActivity owner, List<IntentCustomer> customers, long timestamp) {
        this.owner = owner;
        this.customers = customers;
        this.timestamp = timestamp;
    }

    public void run() {
        IntentCustomersActivity owner = this.owner;
        // loading is cleared before the destroyed check, so a destroyed activity is not left
        // marked as loading.
        owner.loading = false;
        IntentCustomersPoller ticker = owner.urgeTicker;
        Handler handler = owner.uiHandler;
        Map deadlines = owner.urgeUntilTimes;
        if (owner.isDestroyed()) {
            return;
        }
        List<IntentCustomer> list = owner.customers = this.customers;
        // Old deadlines are cleared first, so a customer missing from the new list keeps no
        // countdown.
        deadlines.clear();
        // Countdown deadlines in epoch millis, keyed by call record id.
        for (IntentCustomer customer : list) {
            int seconds = customer.retryAfterSeconds;
            if (seconds > 0) {
                // Example: retryAfterSeconds 30 with timestamp 1000 gives 31000; zero or negative
                // seconds add no entry. The 1000L makes the multiply long, so large second counts
                // do not overflow int.
                deadlines.put(customer.callRecordId, seconds * 1000L + this.timestamp);
            }
        }
        owner.refreshDateTabs();
        owner.renderCustomers();
        // Removing queued posts before posting leaves only one pending run of the ticker.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }
}
