/*
 * Opens a task's growth page from its card and checks that the intent carries the task id, then
 * opens the screen with that intent and waits for growthState. It checks the current level, pay
 * per valid call, next level and points. The level path list starts hidden and is expanded by
 * tapping its card.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;

/** Job 9: task growth (the task card's "growth": the task's level, numbers and level path). */
public class TaskGrowthTest extends WorkbenchTestBase {

    @Test
    public void growthShowsTheTasksLevelNumbersAndThePathAhead() {
        tasks = loginThroughScreen("agent01", "pass1234");
        cardButton("保险续保回访", R.id.taskGrowthButton).performClick();
        Intent intent = started(TaskGrowthActivity.class);
        assertEquals("t1", intent.getStringExtra("task_id"));
        TaskGrowthActivity growth = open(TaskGrowthActivity.class, intent);
        waitUntil("performance loaded", () -> growth.growthState != null);

        // agent01 on t1: one valid call, an interested customer (1 + 2 growth points).
        List<String> shown = texts(growth);
        assertTrue(shown.toString(), shown.containsAll(List.of("保险续保回访", "见习坐席", "每通有效通话 ¥0.50", "下一等级 熟练坐席",
                "当前 3 成长点，还需 17 点升级", "外呼", "100.0%", "成长点", "3")));
        assertEquals(View.GONE, growth.findViewById(R.id.levelPathList).getVisibility());

        view(growth, R.id.levelPathCard).performClick();
        shown = texts(view(growth, R.id.levelPathList));
        // Each "still needs" figure is the level's threshold minus the current 3 points: 20 − 3 =
        // 17 and 60 − 3 = 57.
        assertEquals(List.of("熟练坐席", "未达成", "需要 20 成长点 · 还需 17 点 · ¥0.80/通",
                "资深坐席", "未达成", "需要 60 成长点 · 还需 57 点 · ¥1.20/通"), shown);
    }
}
