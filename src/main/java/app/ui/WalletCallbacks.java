/*
 * A picked image's Uri and its MIME type, or image/jpeg when the resolver reports none, go to
 * ThreeArgTask 13 on a new thread. Scrolling to the end of record tab 0 starts WalletTask 2 on a
 * new thread. loadingMore is the guard, and it is only set here, never cleared.
 */
package app.ui;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.widget.NestedScrollView;

import com.garletra.khb.WalletActivity;
import app.dispatch.ThreeArgTask;

/** The wallet's payment-QR image pick result and its records scroll. */
public final class WalletCallbacks implements ActivityResultCallback, NestedScrollView.OnScrollChangeListener {
    public final WalletActivity activity;

    public WalletCallbacks(WalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        Uri uri = (Uri) result;
        // The image picker result is a null Uri when the user cancels, and then nothing happens.
        if (uri == null) {
            return;
        }
        WalletActivity walletActivity = this.activity;
        String type = walletActivity.getContentResolver().getType(uri);
        if (type == null) {
            type = "image/jpeg";
        }
        new Thread(new ThreeArgTask(walletActivity, uri, type, 13)).start();
    }

    /** Scrolled to the bottom of the call records: the next page loads (WalletTask 2). */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        WalletActivity wallet = this.activity;
        // canScrollVertically(1) is false once the view cannot move further down. Setting
        // loadingMore before the thread starts keeps later scroll events from starting a second
        // load.
        if (wallet.recordTab == 0 && !wallet.loadingMore && wallet.snapshot.hasMoreCalls && !v.canScrollVertically(1)) {
            wallet.loadingMore = true;
            wallet.renderRecords();
            new Thread(new WalletTask(wallet, 2)).start();
        }
    }
}
