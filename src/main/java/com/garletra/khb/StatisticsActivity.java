/*
 * Shows per-task call progress for the logged-in agent. onCreate finishes immediately when
 * ApiClient.agent is null. Each onResume checks for an update and rebuilds one row per ApiClient
 * task, showing the name, period, call weekdays and hours, counts, progress bar and a growth
 * button. It then starts a thread running SingleTargetTask. createRateCard builds a card that
 * compares a rate with an average.
 */
package com.garletra.khb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch.SingleTargetTask;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.ui.ActionClickListener;
import app.ui.ActionClickListenerKt;
import app.ui.BaseActivity;

import java.util.List;

import app.api.ApiClient;
import app.api.CallTask;
import app.api.UpdateManager;
import app.api.WeekdayLabeler;

import app.support.PaddingUtils;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;

public final class StatisticsActivity extends BaseActivity {

    /**
     * Multiplies by screen density and rounds; for example, 8 dp at density 2.75 gives 22 px.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return MathKt.roundToInt(dp * density);
    }

    public final View createRateCard(LayoutInflater inflater, LinearLayout parent, String label, double rate, double average) {
        View card = inflater.inflate(R.layout.item_rate_card, parent, false);
        // Rounds the difference to one decimal; for example, 12.34 − 10.0 = 2.34, ×10 = 23.4,
        // rounded to 23, giving 2.3.
        double delta = MathKt.roundToInt((rate - average) * 10) / 10.0;
        ((TextView) card.findViewById(R.id.rateLabel)).setText(label);
        ((TextView) card.findViewById(R.id.rateValue)).setText(String.format("%.1f%%", rate));
        TextView compare = card.findViewById(R.id.rateCompare);
        // After rounding, any delta below 0.05 in size is 0.0 and shows the equal message.
        // Otherwise the higher or lower message shows the absolute value; for example, −1.26
        // becomes 1.3.
        if (Math.abs(delta) < 0.05) {
            compare.setText("\u4e0e\u5e73\u5747\u6301\u5e73");
        } else if (delta > 0) {
            compare.setText("\u6bd4\u5e73\u5747\u9ad8 " + String.format("%.1f", delta) + "%");
        } else {
            compare.setText("\u6bd4\u5e73\u5747\u4f4e " + String.format("%.1f", Math.abs(delta)) + "%");
        }
        compare.setTextColor(getColor(R.color.white));
        return card;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing inside onCreate makes Android skip onStart and onResume, so the layout lookups
        // below never run without an agent.
        if (ApiClient.agent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_statistics);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applySideAndTopPadding(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        UpdateManager.checkForUpdate(this);
        List<CallTask> tasks = ApiClient.getTasks();
        LinearLayout container = findViewById(R.id.taskStatsContainer);
        // Rows are rebuilt on every resume so they reflect the current task list.
        container.removeAllViews();
        for (CallTask task : tasks) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_task_statistics, container, false);
            int processed = task.completedCount;
            // A total of 0 gives 0% and avoids division by zero; for example, 37 of 120 is 30.83,
            // shown as 31.
            int progress = task.totalCount == 0 ? 0 : MathKt.roundToInt(processed * 100.0d / task.totalCount);
            ((TextView) row.findViewById(R.id.taskNameText)).setText(task.name);
            TextView period = row.findViewById(R.id.taskPeriodText);
            String start = task.periodStart;
            String end = task.periodEnd;
            // Shows "start to end" only when both bounds are set; otherwise the task description
            // is used.
            String periodText = TextUtils.isEmpty(start) || TextUtils.isEmpty(end) ? task.description : start + " \u81f3 " + end;
            // Seven labels follow an empty entry at position 0, so positions 1–7 line up with the
            // numbers 1–7.
            List<String> weekdayLabels = ArraysKt.asList(new String[]{"", "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u65e5"});
            period.setText(periodText + " \u00b7 " + CollectionsKt.joinToString(CollectionsKt.toList(task.callWeekdays), "\u3001", "", "", -1, "...", new WeekdayLabeler(0, weekdayLabels)) + " " + task.callTimeStart + "\u2013" + task.callTimeEnd);
            ((TextView) row.findViewById(R.id.taskNumbersText)).setText("\u5df2\u5b8c\u6210 " + processed + "/" + task.totalCount + " \u00b7 \u5f85\u5904\u7406 " + (task.totalCount - processed));
            ((LinearProgressIndicator) row.findViewById(R.id.taskProgress)).setProgressCompat(progress, false);
            row.findViewById(R.id.taskGrowthButton).setOnClickListener(new ActionClickListener(this, task, ActionClickListenerKt.ACTION_OPEN_TASK_GROWTH));
            container.addView(row);
        }
        // Every resume starts a new thread running SingleTargetTask.
        Thread statsThread = new Thread(new SingleTargetTask(18, this));
        statsThread.start();
    }
}
