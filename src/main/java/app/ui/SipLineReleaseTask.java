/*
 * Runs in two stages. Mode 0 runs on a worker thread: it posts a release request, clears the
 * stored SIP line whatever the outcome, then re-posts itself in mode 1 to the UI thread. There, a
 * workbench that is still alive either resets (when the id set is empty) or refreshes its SIP
 * status.
 */
package app.ui;

import app.api.ApiClient;

import com.garletra.khb.WorkbenchActivity;

import java.util.Set;

import org.json.JSONObject;

/**
 * 模式 0：在后台请求释放 SIP 线路并清除本地线路，然后切回界面线程。
 * 其它模式：工作台未销毁时，集合非空则更新 SIP 状态，否则执行释放后的重置。
 */
public final class SipLineReleaseTask implements Runnable {
    public final int mode;
    public final Set ids;
    public final WorkbenchActivity activity;

    public SipLineReleaseTask(WorkbenchActivity activity, Set ids, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    ApiClient client = ApiClient.INSTANCE;
                    try {
                        ApiClient.request$default(client, "POST", "/api/sip-line/release", new JSONObject(), 0, 40);
                    } catch (Throwable t) {
                        // Ignore network errors.
                    }
                    // This line is reached even when the request throws, so the local line is
                    // cleared even if the server never confirmed the release.
                    ApiClient.setSipLine(null);
                } catch (Throwable t) {
                    // Ignore.
                }
                activity.runOnUiThread(new SipLineReleaseTask(activity, ids, 1));
                break;
            default:
                // The activity may be destroyed while the request is in flight; in that case the
                // UI update is skipped.
                if (!activity.isDestroyed()) {
                    if (ids.isEmpty()) {
                        activity.resetAfterRelease();
                        break;
                    } else {
                        activity.updateSipStatus();
                        break;
                    }
                }
                break;
        }
    }
}
