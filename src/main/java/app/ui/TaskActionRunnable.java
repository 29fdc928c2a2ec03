/*
 * Makes one fire-and-forget API call through the shared ApiClient, chosen by the constructor used:
 * the two-argument form marks a notification read, and the one-argument form leaves a task. Any
 * failure is swallowed, so the caller gets neither a result nor an error.
 */
package app.ui;

import com.garletra.khb.NoticeDetailActivity;

import app.api.ApiClient;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class TaskActionRunnable implements Runnable {
    /**
     * 0 marks notification id as read; 1 posts to the leave endpoint of task id.
     */
    public final int kind;
    public final String id;

    public TaskActionRunnable(final NoticeDetailActivity activity, final String id) {
        this.kind = 0;
        this.id = id;
    }

    public TaskActionRunnable(final String id) {
        this.kind = 1;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                try {
                    ApiClient.instance.markNotificationRead(this.id);
                } catch (Throwable ignored) {
                    // best effort, failures are ignored
                }
                return;
            }
            default: {
                try {
                    final ApiClient instance = ApiClient.instance;
                    final String taskId = this.id;
                    Intrinsics.checkNotNullParameter(taskId, "taskId");
                    // POST to /api/tasks/{id}/leave with an empty JSON object as the body.
                    ApiClient.request$default(instance, "POST", "/api/tasks/" + taskId + "/leave", new JSONObject(), 0, 40);
                } catch (Throwable ignored) {
                    // best effort, failures are ignored
                }
                return;
            }
        }
    }
}
