/*
 * Reports a wallet request error on the UI thread, with action choosing what is reset alongside
 * the message. Each branch shows the error's message as a toast, or a default text when the
 * message is null, unless the error is a StateFailureException or the activity is finishing.
 * Action 1 also clears loadingMore and sets the record footer text. Action 0 only shows the
 * message. Any other action also replaces the snapshot with an empty one and rebinds the balance.
 */
package app.ui;

import android.widget.TextView;

import app.api.ApiClient;
import app.api.StateFailureException;
import app.api.WalletSnapshot;
import com.garletra.khb.R;
import com.garletra.khb.WalletActivity;

import kotlin.collections.CollectionsKt;

public final class WalletErrorTask implements Runnable
{
    public final int action;
    public final WalletActivity activity;
    public final Throwable error;
    
    public WalletErrorTask(final WalletActivity activity, final Throwable error, final int action) {
        this.action = action;
        this.activity = activity;
        this.error = error;
    }
    
    @Override
    public final void run() {
        final int action = this.action;
        String message = "请求失败";
        final Throwable error = this.error;
        final WalletActivity activity = this.activity;
        switch (action) {
            case 1: {
                // loadingMore and the footer are reset before the early exit, so they change for
                // every error in this branch, StateFailureException included.
                activity.loadingMore = false;
                ((TextView)activity.findViewById(R.id.recordFooter)).setText("加载失败，上滑重试");
                if (error instanceof StateFailureException || activity.isFinishing()) {
                    break;
                }
                final String errorMessage = error.getMessage();
                if (errorMessage != null) {
                    message = errorMessage;
                }
                activity.showToast(message);
                break;
            }
            case 0: {
                if (error instanceof StateFailureException || activity.isFinishing()) {
                    break;
                }
                final String errorMessage = error.getMessage();
                if (errorMessage != null) {
                    message = errorMessage;
                }
                activity.showToast(message);
                break;
            }
            default: {
                if (!(error instanceof StateFailureException) && !activity.isFinishing()) {
                    final String errorMessage = error.getMessage();
                    if (errorMessage != null) {
                        message = errorMessage;
                    }
                    activity.showToast(message);
                }
                // The empty snapshot is set even when the toast is skipped, so bindBalance always
                // has a snapshot after this error. Its performance value comes from
                // ApiClient.getPerformance, and the lists are empty, with false and 1000 passed as
                // they stand.
                activity.snapshot = new WalletSnapshot(ApiClient.getPerformance(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), false, CollectionsKt.emptyList(), 1000, CollectionsKt.emptyList());
                activity.bindBalance();
                break;
            }
        }
    }
}
