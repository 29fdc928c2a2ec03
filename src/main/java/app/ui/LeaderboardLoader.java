/*
 * Fetches the leaderboard for one period and hands the outcome to the UI thread. A success posts
 * UiTask 1 with the Leaderboard, and an error posts UiTask 2 with the Throwable.
 * TabSelectionHandler runs it on a new thread and passes its incremented requestCount as token, so
 * each response carries the number of the selection that asked for it.
 */
package app.ui;

import app.api.ApiClient;
import app.api.Leaderboard;
import com.garletra.khb.LeaderboardActivity;
import app.result.ResultHelper;
import app.result.Failure;

public final class LeaderboardLoader implements Runnable {
    public final LeaderboardActivity activity;
    public final int period;
    public final int token;

    public LeaderboardLoader(LeaderboardActivity activity, int period, int token) {
        this.activity = activity;
        this.period = period;
        this.token = token;
    }

    @Override
    public final void run() {
        Object result;
        int period = this.period;
        try {
            result = ApiClient.instance.getLeaderboard(period);
        } catch (Throwable error) {
            // Every Throwable is caught, not only exceptions, so a failed fetch still reaches the
            // UI as UiTask 2 instead of ending the thread.
            result = new Failure(error);
        }
        LeaderboardActivity activity = this.activity;
        int token = this.token;
        // The cast to Leaderboard is only reached when the result is not a Failure.
        if (!(result instanceof Failure)) {
            Leaderboard leaderboard = (Leaderboard) result;
            activity.runOnUiThread(new UiTask(token, 1, activity, leaderboard));
        }
        Throwable error = ResultHelper.exceptionOrNull(result);
        if (error != null) {
            activity.runOnUiThread(new UiTask(token, 2, activity, error));
        }
    }
}
