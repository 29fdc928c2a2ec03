/*
 * Taps a task card's enter button and checks each outcome of the server's check: the Workbench for
 * an accepted task, or a dialog with the reason for a refused or finished one. In every case the
 * button is disabled while the check runs and enabled again afterwards.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

/** Job 8: enter a task (the task card's "enter": checked on the server, then the Workbench or the reason). */
public class EnterTaskTest extends WorkbenchTestBase {

    @Test
    public void enterOpensTheWorkbenchOfTheTask() {
        tasks = loginThroughScreen("agent01", "pass1234");
        View enter = cardButton("保险续保回访", R.id.taskEnterButton);
        enter.performClick();
        assertTrue("disabled while the server checks", !enter.isEnabled());

        // The started intent carries the card's task as task_id; the Workbench then titles itself
        // with the task and loads a customer.
        Intent intent = started(WorkbenchActivity.class);
        assertEquals("t1", intent.getStringExtra("task_id"));
        assertTrue(enter.isEnabled());
        WorkbenchActivity wb = openWorkbench(intent);
        waitUntil("customer card", () -> "保险续保回访".contentEquals(wb.toolbar.getTitle()) && wb.currentCustomer != null);
    }

    @Test
    public void aTaskTheServerRefusesSaysWhyAndStaysOnTheList() {
        tasks = loginThroughScreen("agent02", "pass5678");
        View enter = cardButton("宽带升级邀约", R.id.taskEnterButton);
        enter.performClick();

        dialog("该任务需要先完成实名认证");
        assertTrue(enter.isEnabled());
        // Drains every activity start recorded so far, so a start of the Workbench cannot hide
        // behind another one.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(WorkbenchActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void aFinishedTasksCardIsCheckedOnTheServerToo() throws Exception {
        tasks = finishedTaskList(); // t3's period is over
        View enter = cardButton("会员满意度调查", R.id.taskEnterButton);
        enter.performClick();
        // The finished card is not refused on the spot: the button still disables while the server
        // decides.
        assertTrue("disabled while the server checks", !enter.isEnabled());
        dialog("任务不在执行期内");
        assertTrue(enter.isEnabled());
    }
}
