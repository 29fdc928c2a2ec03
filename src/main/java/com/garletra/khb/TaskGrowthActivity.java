/*
 * Shows growth progress for one task. onCreate checks ApiClient.agent and the "task_id" extra,
 * then sets up the toolbar, padding, task title and click listeners. onResume starts a background
 * thread with this activity each time the screen resumes. renderGrowth fills the header progress
 * from an AgentPerformance and, only while levelPathExpanded is true, rebuilds the level rows.
 * formatPoints formats point counts in the texts of both the header and the rows.
 */
package com.garletra.khb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch.SingleTargetTask;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.api.AgentLevel;
import app.api.AgentPerformance;
import app.api.ApiClient;
import app.support.PaddingUtils;
import app.ui.BaseActivity;
import app.ui.TaskGrowthClickListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * 任务成长页面。
 * 功能：显示成长等级、成长进度条和等级路径列表。
 */
public final class TaskGrowthActivity extends BaseActivity {

    public String taskId;
    public String taskName = "";
    public boolean levelPathExpanded = false;
    public AgentPerformance growthState;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ApiClient.agent is null the activity closes before any layout is set, so none of
        // the view lookups below run.
        if (ApiClient.agent == null) { finish(); return; }
        String intentTaskId = getIntent().getStringExtra("task_id");
        // A missing or empty task id also finishes early, leaving taskId null.
        if (intentTaskId == null || TextUtils.isEmpty(intentTaskId)) { finish(); return; }
        taskId = intentTaskId;
        // A missing task name becomes an empty string, which the title text then replaces with a
        // fixed fallback label.
        taskName = getIntent().getStringExtra("task_name") != null ? getIntent().getStringExtra("task_name") : "";
        setContentView(R.layout.activity_task_growth);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applySideAndTopPadding(toolbar);
        // Navigation and the level path views get separate TaskGrowthClickListener instances built
        // with different int arguments, 0 here and 1 below.
        toolbar.setNavigationOnClickListener(new TaskGrowthClickListener(this, 0));
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);
        ((TextView) findViewById(R.id.taskNameText)).setText(TextUtils.isEmpty(taskName) ? "当前任务" : taskName);
        TaskGrowthClickListener listener = new TaskGrowthClickListener(this, 1);
        // The card and the level text share one listener instance, so tapping either has the same
        // effect.
        findViewById(R.id.levelPathCard).setOnClickListener(listener);
        findViewById(R.id.levelText).setOnClickListener(listener);
    }

    @Override public final void onResume() {
        super.onResume();
        // A new thread is started on every resume, so the task runs again each time the activity
        // comes back to the foreground.
        new Thread(new SingleTargetTask(19, this)).start();
    }

    /**
     * The tile found by id must contain statValue and statLabel children; colorRes is resolved
     * with getColor and applied to the value text only.
     */
    public final void bindStat(int statViewId, int colorRes, String value, String label) {
        View stat = findViewById(statViewId);
        TextView valueText = stat.findViewById(R.id.statValue);
        valueText.setText(value);
        valueText.setTextColor(getColor(colorRes));
        ((TextView) stat.findViewById(R.id.statLabel)).setText(label);
    }

    public final void renderGrowth(AgentPerformance state) {
        AgentLevel level = state.level;
        AgentLevel nextLevel = state.nextLevel;
        Iterable<AgentLevel> levels = state.levels;
        double growthPoints = state.growthPoints;
        int levelReachedGrowthPoints = level.requiredGrowthPoints;
        String currentLevelKey = level.key;
        // Progress is measured from the current level's threshold: current 100, next 300 and 250
        // points give (250-100)*100/200 = 75. Math.max(1, …) avoids dividing by zero when both
        // thresholds match, coerceIn clamps to 0..100, and with no next level the bar is full.
        int percent = (nextLevel == null) ? 100 : RangesKt.coerceIn(MathKt.roundToInt((growthPoints - levelReachedGrowthPoints) * 100.0 / Math.max(1, nextLevel.requiredGrowthPoints - levelReachedGrowthPoints)), 0, 100);
        ((TextView) findViewById(R.id.nextLevelText)).setText(nextLevel != null ? "下一等级 ".concat(nextLevel.label) : "已达到最高等级");
        ((LinearProgressIndicator) findViewById(R.id.levelProgress)).setProgressCompat(percent, true);
        ((TextView) findViewById(R.id.levelRequirementText)).setText(nextLevel != null ? "当前 " + formatPoints(growthPoints) + " 成长点，还需 " + formatPoints(Math.max(0.0, nextLevel.requiredGrowthPoints - growthPoints)) + " 点升级" : "继续保持优质服务与客户转化");
        ((ImageView) findViewById(R.id.levelPathChevron)).setRotation(levelPathExpanded ? 90 : 0);
        LinearLayout container = findViewById(R.id.levelPathList);
        if (levelPathExpanded) {
            // Each expanded render inflates every row again, so without clearing, repeated calls
            // would stack duplicate rows.
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);
            List<AgentLevel> displayLevels = new ArrayList<>();
            for (AgentLevel item : levels) {
                // Only thresholds strictly above the current level's are kept, which leaves out
                // the current level and any lower ones.
                if (item.requiredGrowthPoints > levelReachedGrowthPoints) {
                    displayLevels.add(item);
                }
            }
            // 没有更高的等级时，改为显示除当前等级外的所有等级
            if (displayLevels.isEmpty()) {
                for (AgentLevel item : levels) {
                    if (item.key.equals(currentLevelKey)) continue;
                    displayLevels.add(item);
                }
            }
            if (!displayLevels.isEmpty()) {
                LayoutInflater inflater = LayoutInflater.from(this);
                for (AgentLevel item : displayLevels) {
                    // Passing the container with attachToRoot false gives the row the container's
                    // layout params; addView attaches it at the end of the loop.
                    View row = inflater.inflate(R.layout.item_level_step, container, false);
                    int requiredPoints = item.requiredGrowthPoints;
                    double reqGrowthPoint = requiredPoints;
                    // Meeting or passing a threshold picks the first badge string; otherwise a
                    // level whose key matches the current level gets the second, and any other
                    // level the third.
                    boolean active = growthPoints >= reqGrowthPoint;
                    double remaining = Math.max(0.0, reqGrowthPoint - growthPoints);
                    // Step progress is measured from zero: 250 points against a 500 threshold
                    // gives 50. A threshold of zero or less shows 100 without dividing.
                    int stepPercent = (requiredPoints > 0) ? RangesKt.coerceIn(MathKt.roundToInt(growthPoints * 100.0 / reqGrowthPoint), 0, 100) : 100;
                    // unitPriceCents is divided by 100 and printed with two decimals, so 1250
                    // becomes 12.50.
                    String price = String.format("\u00a5%.2f/\u901a", item.unitPriceCents / 100.0);
                    ((TextView)row.findViewById(R.id.stepTitle)).setText(item.label);
                    ((TextView)row.findViewById(R.id.stepBadge)).setText(active ? "\u5df2\u8fbe\u6210" : (item.key.equals(currentLevelKey) ? "\u5f53\u524d" : "\u672a\u8fbe\u6210"));
                    ((LinearProgressIndicator)row.findViewById(R.id.stepProgress)).setProgressCompat(stepPercent, false);
                    ((TextView)row.findViewById(R.id.stepDetail)).setText(active ? "\u9700\u8981 " + requiredPoints + " \u6210\u957f\u70b9 \u00b7 " + price : "\u9700\u8981 " + requiredPoints + " \u6210\u957f\u70b9 \u00b7 \u8fd8\u9700 " + formatPoints(remaining) + " \u70b9 \u00b7 " + price);
                    container.addView(row);
                }
            }
        } else {
            // The collapsed list takes no space.
            container.setVisibility(View.GONE);
        }
    }

    public static String formatPoints(double value) {
        // Rounds to one decimal: 7.96 gives roundToInt(79.6) = 80, then 8.0, and 12.34 gives 123,
        // then 12.3. roundToInt throws for NaN.
        double rounded = MathKt.roundToInt(value * 10.0) / 10.0;
        long wholeValue = (long)rounded;
        // Values within 0.05 of their whole part print with no decimals, so 8.0 prints "8".
        // String.format uses the default locale, so the decimal separator can vary.
        return Math.abs(rounded - wholeValue) < 0.05 ? String.valueOf(wholeValue) : String.format("%.1f", rounded);
    }

}
