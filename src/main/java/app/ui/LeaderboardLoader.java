package app.ui;

import app.api.ApiClient;
import app.api.Leaderboard;
import com.garletra.khb.LeaderboardActivity;
import app.result.ResultHelper;
import app.result.Failure;

/**
 * Fetches one period. token is the requestCount at launch, and it goes to both UI tasks along with
 * the result or the error.
 */
public final class LeaderboardLoader implements Runnable {
    public final LeaderboardActivity activity;
    public final int page;
    public final int token;

    public LeaderboardLoader(LeaderboardActivity leaderboardActivity, int i10, int i11) {
        this.activity = leaderboardActivity;
        this.page = i10;
        this.token = i11;
    }

    @Override
    public final void run() {
        Object objCreateFailure;
        int i10 = this.page;
        try {
            objCreateFailure = ApiClient.instance.getLeaderboard(i10);
        } catch (Throwable th) {
            // Any Throwable from the request is caught, so the thread does not end with an
            // uncaught exception.
            objCreateFailure = new Failure(th);
        }
        LeaderboardActivity leaderboardActivity = this.activity;
        int i12 = this.token;
        if (!(objCreateFailure instanceof Failure)) {
            Leaderboard leaderboard = (Leaderboard) objCreateFailure;
            leaderboardActivity.runOnUiThread(new UiTask(i12, 1, leaderboardActivity, leaderboard));
        }
        Throwable thB = ResultHelper.exceptionOrNull(objCreateFailure);
        if (thB != null) {
            leaderboardActivity.runOnUiThread(new UiTask(i12, 2, leaderboardActivity, thB));
        }
    }
}
