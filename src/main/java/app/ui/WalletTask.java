/*
 * Background wallet requests, one per mode. Mode 0 fetches the payment QR image bytes. Mode 1
 * calls fetchWallet, and any other mode calls getWallet. Each request is wrapped so that a thrown
 * error becomes a Failure. Results reach the activity only through runOnUiThread, as
 * WalletQrUploadTask, WalletSnapshotTask or WalletErrorTask, so run should execute off the UI
 * thread.
 */
package app.ui;

import app.api.ApiClient;
import app.api.WalletSnapshot;
import com.garletra.khb.WalletActivity;
import app.result.ResultHelper;
import app.result.Failure;

public final class WalletTask implements Runnable {
    public final int mode;
    public final WalletActivity activity;

    
    public WalletTask(WalletActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
		WalletActivity activity = this.activity;
        switch (mode) {
            case 0: {
                Object result;
                // Any Throwable is caught and wrapped in Failure, so the worker thread never ends on
                // an exception.
                try {
                    result = ApiClient.instance.fetchPaymentQr();
                } catch (Throwable error) {
                    result = new Failure(error);
                }
                // Mode 0 posts a task only on success. A failed QR fetch posts nothing, so the
                // activity sees no error for it.
                if (!(result instanceof Failure)) {
                    activity.runOnUiThread(new WalletQrUploadTask(activity, (byte[]) result, 0));
                    return;
                }
                return;
            }
            case 1: {
                Object result;
                try {
                    result = ApiClient.instance.fetchWallet();
                } catch (Throwable error) {
                    result = new Failure(error);
                }
                if (!(result instanceof Failure)) {
                    // The last argument tells WalletSnapshotTask and WalletErrorTask which request
                    // produced the result: 1 and 2 here, 0 and 1 in the default branch.
                    activity.runOnUiThread(new WalletSnapshotTask(activity, (WalletSnapshot) result, 1));
                }
                // exceptionOrNull gives the Throwable held by a Failure. A success result posts
                // only the snapshot task, and a failure posts only the error task.
                Throwable failure = ResultHelper.exceptionOrNull(result);
                if (failure != null) {
                    activity.runOnUiThread(new WalletErrorTask(activity, failure, 2));
                    return;
                }
                return;
            }
            default: {
                Object result;
                try {
                    result = ApiClient.instance.getWallet();
                } catch (Throwable error) {
                    result = new Failure(error);
                }
                if (!(result instanceof Failure)) {
                    activity.runOnUiThread(new WalletSnapshotTask(activity, (WalletSnapshot) result, 0));
                }
                Throwable failure = ResultHelper.exceptionOrNull(result);
                if (failure != null) {
                    activity.runOnUiThread(new WalletErrorTask(activity, failure, 1));
                    return;
                }
                return;
            }
        }
    }
}
