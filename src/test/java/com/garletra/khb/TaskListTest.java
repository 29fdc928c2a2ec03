/*
 * Checks the task list after login and the static bindComparison helper. The first test waits for
 * showDayStats, then looks for the task title, the income figures, a filled per-valid-call rate,
 * an all-day date range, and the drawer's job number and version. The second runs bindComparison
 * over a table of rate pairs.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.List;

import org.junit.Test;

/** Job 7: the task list (drawer header, income and rate cards, task cards, refresh on resume). */
public class TaskListTest extends AppTestBase {

    @Test
    public void taskListShowsTheAgentTheirTasksAndTheirIncome() {
        TaskListActivity tasks = loginThroughScreen("agent01", "pass1234");
        waitUntil("refreshed on resume", () -> tasks.showDayStats);

        List<String> shown = texts(tasks);
        assertTrue(shown.toString(), shown.containsAll(List.of("保险续保回访", "本月收入", "历史总收入", "¥860.00", "今日无拨打")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("每有效通话 ") && !t.contains("—")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches(".+ 至 .+ · 00:00–23:59")));
        assertEquals("工号 K1001", this.<TextView>view(tasks, R.id.drawerJobText).getText().toString());
        assertEquals("软件版本 1.0.98", this.<TextView>view(tasks, R.id.drawerVersion).getText().toString());
    }

    @Test
    public void rateComparedWithOthersIsRoundedToOneDecimal() {
        TextView rate = new TextView(app);
        TextView compare = new TextView(app);
        // Rounding to one decimal decides ties: 12.36 against 12.30 differs by 0.06, shown as
        // 12.4% and higher by 0.1%, while 12.34 against 12.30 differs by 0.04, which rounds to 0.0
        // and reads as level. A missing other rate says there are no others yet; a missing own
        // rate shows "—" with the passed empty text.
        String[][] cases = {
            // rate, others, shown rate, comparison
            {"12.36", "12.30", "12.4%", "比他人高 0.1%"},
            {"12.34", "12.30", "12.3%", "与他人持平"},
            {"10.0", "12.5", "10.0%", "比他人低 2.5%"},
            {"5.0", null, "5.0%", "暂无他人"},
            {null, "8.0", "—", "今日无拨打"},
        };
        for (String[] c : cases) {
            TaskListActivity.bindComparison(rate, compare, c[0] == null ? null : Double.valueOf(c[0]),
                    c[1] == null ? null : Double.valueOf(c[1]), true, "今日无拨打");
            assertEquals(c[2], rate.getText().toString());
            assertEquals(c[3], compare.getText().toString());
        }
        // With the fourth argument false, both fields show "—" whatever rates are passed.
        TaskListActivity.bindComparison(rate, compare, 12.0, 10.0, false, "今日无拨打");
        assertEquals("—", rate.getText().toString());
        assertEquals("—", compare.getText().toString());
    }
}
