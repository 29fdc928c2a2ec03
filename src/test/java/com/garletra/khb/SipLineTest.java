package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.api.ApiClient;
import app.api.SipProvider;
import app.ui.TaskPresence;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 12: the Workbench's SIP line (claimed for the task, registered, status row and retry; presence and leave). */
public class SipLineTest extends WorkbenchTestBase {

    @Test
    public void aWrongPasswordIsRefusedUntilRetriedAndTheTaskIsLeftOnExit() throws Exception {
        tasks = loginThroughScreen("agent01", "pass1234");
        SipProvider line = ApiClient.instance.claimSipLine("t1");
        ApiClient.setSipLine(new SipProvider(line.id, line.displayName, line.server, line.transport, line.username,
                line.authUsername, "wrong", line.dialPlan, line.callerNumber));
        cardButton("保险续保回访", R.id.taskEnterButton).performClick();
        WorkbenchActivity wb = openWorkbench(started(WorkbenchActivity.class));

        waitUntil("registration refused", () -> "线路连接失败".equals(text(wb, R.id.sipStatusText)));
        assertTrue(!SipClient.isRegistered());
        assertEquals(View.VISIBLE, wb.findViewById(R.id.sipStatusRow).getVisibility());
        assertEquals(View.VISIBLE, wb.sipRetryButton.getVisibility());
        assertEquals("重试", wb.sipRetryButton.getText().toString());

        ApiClient.setSipLine(line);
        wb.sipRetryButton.performClick();
        waitUntil("registered", () -> "通话线路已连接".equals(text(wb, R.id.sipStatusText))
                && wb.findViewById(R.id.sipStatusRow).getVisibility() == View.GONE && wb.currentCustomer != null);
        assertTrue(SipClient.isRegistered());
        assertEquals(1, heldCustomers("t1"));
        assertEquals("t1", backend.workingIn("a1"));

        // Back to the task list, and the task entered again before this screen is gone: the old
        // screen's end leaves the new one's presence alone.
        view(wb, R.id.backToTasksButton).performClick();
        assertTrue(wb.isFinishing());
        ActivityController<WorkbenchActivity> old = workbench;
        WorkbenchActivity again = openWorkbench(new Intent(app, WorkbenchActivity.class).putExtra("task_id", "t1"));
        old.pause().stop().destroy();
        assertEquals("t1", TaskPresence.taskId);
        assertTrue(TaskPresence.running.get());

        // Its own end leaves the task at the server, which keeps the customer held.
        again.finish();
        workbench.pause().stop().destroy();
        waitUntil("task left", () -> backend.workingIn("a1") == null);
        assertEquals(1, heldCustomers("t1"));
    }

    private static int heldCustomers(String taskId) {
        try {
            JSONArray list = ApiClient.request(ApiClient.instance, "GET", "/api/tasks", null, 0, 56).getJSONArray("tasks");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("id").equals(taskId)) {
                    return list.getJSONObject(i).getJSONArray("customers").length();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no task " + taskId);
    }

    @Test
    public void aLineTakenForAnotherTaskIsReleasedAndARetryClaimsThisTasksLine() throws Exception {
        WorkbenchActivity wb = readyWorkbench();
        assertTrue(wb.taskProviderIds().contains(ApiClient.sipLine.id));

        // The agent takes t2's line elsewhere; this Workbench hears of it (sipLineListener), drops and releases it.
        ApiClient.instance.claimSipLine("t2");
        waitUntil("t2's line released", () -> ApiClient.sipLine == null && !SipClient.isRegistered()
                && "暂无可用线路，请稍后重试".equals(text(wb, R.id.sipStatusText)) && wb.sipRetryButton.getVisibility() == View.VISIBLE);

        // A retry prepares a line again: this task's line is claimed and registered.
        wb.sipRetryButton.performClick();
        waitUntil("t1's line claimed and registered again", () -> ApiClient.sipLine != null
                && wb.taskProviderIds().contains(ApiClient.sipLine.id) && SipClient.isRegistered()
                && "通话线路已连接".equals(text(wb, R.id.sipStatusText)));
    }
}
