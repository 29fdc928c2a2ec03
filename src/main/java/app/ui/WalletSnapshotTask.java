/*
 * Stores a loaded WalletSnapshot on the activity on the UI thread and redraws from it. Action 0
 * also clears loadingMore and renders the record list, and any other action binds the balance.
 */
package app.ui;

import app.api.WalletSnapshot;
import com.garletra.khb.WalletActivity;

public final class WalletSnapshotTask implements Runnable
{
    public final int action;
    public final WalletActivity activity;
    public final WalletSnapshot snapshot;
    
    public WalletSnapshotTask(final WalletActivity activity, final WalletSnapshot snapshot, final int action) {
        this.action = action;
        this.activity = activity;
        this.snapshot = snapshot;
    }
    
    @Override
    public final void run() {
        switch (this.action) {
            default: {
                final WalletSnapshot snapshot = this.snapshot;
                final WalletActivity walletActivity = this.activity;
                walletActivity.snapshot = snapshot;
                walletActivity.bindBalance();
                return;
            }
            case 0: {
                final WalletActivity walletActivity = this.activity;
                // On success this clears loadingMore, just as WalletErrorTask action 1 clears it
                // on failure.
                walletActivity.loadingMore = false;
                walletActivity.snapshot = this.snapshot;
                walletActivity.renderRecords();
                return;
            }
        }
    }
}
