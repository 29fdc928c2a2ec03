package com.garletra.khb;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import app.api.ApiClient;
import app.api.CallStatusOption;
import app.api.CustomerClaim;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The way into the Workbench: a login, the task list, a task card's "enter"; the SIP line torn down after each test. */
public abstract class WorkbenchTestBase extends AppTestBase {

    protected TaskListActivity tasks;
    protected ActivityController<WorkbenchActivity> workbench;
    private final List<ActivityController<WorkbenchActivity>> opened = new ArrayList<>();

    @After
    public final void dropLine() {
        // A Workbench left open must not hear the next test's calls.
        for (ActivityController<WorkbenchActivity> screen : opened) {
            SipClient.removeListener(screen.get());
        }
        if (SipClient.hasLiveSipCall()) {
            SipClient.hangUp();
        }
        SipClient.unregister();
        waitUntil("line dropped", () -> !SipClient.isRegistered() && !SipClient.hasLiveSipCall());
    }

    /** The button (taskEnterButton, taskGrowthButton) of the task card that shows this name. */
    protected View cardButton(String taskName, int button) {
        waitUntil("task list refreshed", () -> tasks.showDayStats && withText(tasks.getWindow().getDecorView(), taskName) != null);
        for (ViewParent p = withText(tasks.getWindow().getDecorView(), taskName).getParent(); p instanceof View; p = p.getParent()) {
            View found = ((View) p).findViewById(button);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no button on the card of " + taskName);
    }

    /** agent03's task list once t3's only customer is done, so 会员满意度调查 is listed with the finished tasks. */
    protected TaskListActivity finishedTaskList() throws Exception {
        login("agent03", "pass9999");
        CustomerClaim claim = ApiClient.instance.claimCustomer("t3");
        ApiClient.instance.submitResult("t3", claim.customer, CallStatusOption.NO_ANSWER);
        ApiClient.clearSession();
        return loginThroughScreen("agent03", "pass9999");
    }

    /** Logs in, taps "enter" on the task's card and opens the Workbench the app starts. */
    protected ActivityController<WorkbenchActivity> enter(String username, String password, String taskName) {
        tasks = loginThroughScreen(username, password);
        cardButton(taskName, R.id.taskEnterButton).performClick();
        openWorkbench(started(WorkbenchActivity.class));
        return workbench;
    }

    protected WorkbenchActivity openWorkbench(Intent intent) {
        workbench = Robolectric.buildActivity(WorkbenchActivity.class, intent).setup();
        opened.add(workbench);
        return workbench.get();
    }

    /** The Workbench of 保险续保回访 for agent01, its line registered and its first customer shown. */
    protected WorkbenchActivity readyWorkbench() {
        WorkbenchActivity wb = enter("agent01", "pass1234", "保险续保回访").get();
        waitUntil("line registered", () -> SipClient.isRegistered() && text(wb, R.id.sipStatusText).equals("通话线路已连接")
                && wb.findViewById(R.id.sipStatusRow).getVisibility() == View.GONE && wb.currentCustomer != null);
        return wb;
    }

    /** What the user grants when the Workbench asks for the microphone. */
    protected void grantMicrophone() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
    }
}
