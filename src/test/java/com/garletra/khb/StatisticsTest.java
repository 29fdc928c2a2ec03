/*
 * Starts from a task list with finished work and taps the rate row to open statistics, waiting
 * until the rate figures load. It then checks each task's progress and the rates. It also checks
 * that a task's growth button opens TaskGrowthActivity with that task's id.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;

/** Job 10: statistics (joined at the task list's rate cards: every task's progress and rates). */
public class StatisticsTest extends WorkbenchTestBase {

    @Test
    public void theRateCardsOpenTheStatisticsOfEveryTask() throws Exception {
        tasks = finishedTaskList();
        waitUntil("task list refreshed", () -> tasks.showDayStats);
        view(tasks, R.id.rateRow).performClick();
        StatisticsActivity stats = follow(StatisticsActivity.class);
        ViewGroup rates = view(stats, R.id.rateContainer);
        waitUntil("rates loaded", () -> texts(rates).contains("接通率"));

        List<String> shown = texts(view(stats, R.id.taskStatsContainer));
        assertTrue(shown.toString(), shown.containsAll(List.of("会员满意度调查", "已完成 1/1 · 待处理 0", "宽带升级邀约", "已完成 0/2 · 待处理 2")));
        assertTrue(texts(rates).toString(), texts(rates).containsAll(List.of("意向率", "接通率", "0.0%")));

        // The match is the view showing the task title; the row's growth button sits in its
        // parent, so the lookup goes one level up.
        View row = withText(view(stats, R.id.taskStatsContainer), "会员满意度调查");
        ((View) row.getParent()).findViewById(R.id.taskGrowthButton).performClick();
        // The "会员满意度调查" row belongs to task t3.
        assertEquals("t3", started(TaskGrowthActivity.class).getStringExtra("task_id"));
    }
}
