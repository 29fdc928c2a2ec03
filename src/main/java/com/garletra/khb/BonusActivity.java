/*
 * Shows an agent's bonus status. bindBonusData turns a BonusSnapshot into today's and lifetime
 * yuan totals, then one inflated row per enabled program, with a progress bar toward the first
 * unreached tier and one sub-row per tier showing its target, amount and status. onCreate closes
 * the screen when ApiClient.agent is null, otherwise it sets up the layout and toolbar. onResume
 * repeats that agent check, runs the update check and starts a SingleTargetTask on a new thread.
 * Who calls bindBonusData with a snapshot is not shown here.
 */
package com.garletra.khb;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dispatch.SingleTargetTask;

import app.ui.FinishClickListener;

import app.api.ApiClient;
import app.api.BonusProgram;
import app.api.BonusSnapshot;
import app.api.BonusTier;
import app.api.UpdateManager;

import app.support.PaddingUtils;

import app.ui.BaseActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class BonusActivity extends BaseActivity {
    /**
     * Touches views, so it must run on the UI thread. Every call rebuilds the program list from
     * scratch, so it can be called again with a newer snapshot.
     */
    public final void bindBonusData(BonusSnapshot bonusSnapshot) {
        TextView todayText = findViewById(R.id.bonusTodayText);
        String yuanString = formatYuan(bonusSnapshot.awardedCentsToday);

        todayText.setText(yuanString);
        TextView lifetimeView = findViewById(R.id.bonusLifetimeText);
        String lifetimeText = "累计已到账 " + formatYuan(bonusSnapshot.lifetimeAwardedCents);

        lifetimeView.setText(lifetimeText);
        LinearLayout programList = findViewById(R.id.bonusList);
        // Emptying the container first is what keeps repeated binds from appending duplicate rows.
        programList.removeAllViews();
        List programs = bonusSnapshot.programs;
        // Disabled programs are dropped here and never drawn; the empty check below counts only
        // enabled ones.
        ArrayList activeList = new ArrayList();
        for (Object program : programs) {
            if (((BonusProgram) program).enabled) {
                activeList.add(program);
            }
        }
        // With no enabled program, only the placeholder text is shown and the method returns
        // before any row is inflated.
        if (activeList.isEmpty()) {
            TextView emptyView = new TextView(this);
            emptyView.setText("暂无启用的奖金");

            emptyView.setTextColor(getColor(R.color.text_secondary));
            emptyView.setTextSize(14.0f);
            // The padding below is in raw pixels, not dp.
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setPadding(8, 64, 8, 8);
            programList.addView(emptyView);
            return;
        }
        Iterator programIt = activeList.iterator();
        while (programIt.hasNext()) {
            BonusProgram program = (BonusProgram) programIt.next();

            // attachToRoot is false so the row takes the parent's layout params but is added only
            // at the end, once filled.
            View row = getLayoutInflater().inflate(R.layout.item_bonus_program, programList, false);

            TextView titleView = row.findViewById(R.id.bonusTitle);
            List tiers = (List) program.tiers;
            titleView.setText(program.title);

            TextView progressLabelView = row.findViewById(R.id.bonusProgressLabel);
            String progressLabel = program.progressLabel;
            // Uses the placeholder when StringsKt.isBlank is true for the label.
            if (StringsKt.isBlank(progressLabel)) {
                progressLabel = "暂无进度";
            }
            progressLabelView.setText(progressLabel);
            // First tier not reached yet; falls back to the last tier
            Iterator tierIt = tiers.iterator();
            BonusTier nextTier = null;
            while (tierIt.hasNext()) {
                BonusTier tier = (BonusTier) tierIt.next();
                if (!tier.reached) {
                    nextTier = tier;
                    break;
                }
            }
            // When every tier is reached, the bar measures against the last tier, so it shows 100%
            // unless progress is still below that tier's target.
            if (nextTier == null) {
                nextTier = tiers.isEmpty() ? null : (BonusTier) tiers.get(tiers.size() - 1);
            }
            int percentage = 0;
            if (tiers.isEmpty()) {
                percentage = 0;
            } else if (nextTier == null || nextTier.target <= 0) {
                percentage = 100;
            } else if (program.progress >= nextTier.target) {
                percentage = 100;
            } else {
                // Example: progress 3 toward a target of 8 gives 300.0 / 8 = 37.5, which
                // roundToInt turns into 38.
                percentage = MathKt.roundToInt((program.progress * 100.0d) / nextTier.target);
                // Clamping keeps a negative progress value from giving the bar a value below 0.
                percentage = RangesKt.coerceIn(percentage, 0, 100);
            }
            LinearProgressIndicator progressBar = row.findViewById(R.id.bonusProgress);
            // The true flag animates the bar to the new value.
            progressBar.setProgressCompat(percentage, true);

            LinearLayout tierContainer = row.findViewById(R.id.bonusTiers);
            if (tiers.isEmpty()) {
                TextView emptyTierView = new TextView(this);
                emptyTierView.setText("尚未设置分段奖励");

                emptyTierView.setTextColor(getColor(R.color.text_tertiary));
                emptyTierView.setTextSize(13.0f);
                tierContainer.addView(emptyTierView);
            } else {
                Iterator tierViewIt = tiers.iterator();
                while (tierViewIt.hasNext()) {
                    BonusTier tier = (BonusTier) tierViewIt.next();
                    String kind = program.kind;

                    View tierView = getLayoutInflater().inflate(R.layout.item_bonus_tier, tierContainer, false);

                    String targetText;
                    // Only the exact kind "STREAK" is worded as consecutive days; every other kind
                    // is worded as a count of valid calls.
                    if (kind.equals("STREAK")) {
                        targetText = "连续 " + tier.target + " 天";
                    } else {
                        targetText = "有效通话 " + tier.target + " 通";
                    }

                    TextView targetView = tierView.findViewById(R.id.tierTarget);
                    targetView.setText(targetText);

                    TextView amountView = tierView.findViewById(R.id.tierAmount);
                    amountView.setText(formatYuan(tier.bonusCents));

                    TextView statusView = tierView.findViewById(R.id.tierStatus);

                    TextView tierAmountView = tierView.findViewById(R.id.tierAmount);

                    String statusText;
                    int statusColor;
                    int amountColor;

                    // Paid is checked before reached, so a tier that is both is shown as credited
                    // in the success colour.
                    if (tier.paid) {
                        statusText = "已到账";
                        statusView.setText(statusText);
                        statusColor = getColor(R.color.success);
                        statusView.setTextColor(statusColor);
                        amountColor = getColor(R.color.success);
                        tierAmountView.setTextColor(amountColor);
                    } else if (tier.reached) {
                        statusText = "已达标，正在入账";
                        statusView.setText(statusText);

                        statusView.setTextColor(getColor(R.color.warning));

                        tierAmountView.setTextColor(getColor(R.color.warning));
                    } else {
                        statusText = "未达标";
                        statusView.setText(statusText);

                        statusView.setTextColor(getColor(R.color.text_tertiary));

                        tierAmountView.setTextColor(getColor(R.color.text_secondary));
                    }
                    tierContainer.addView(tierView);
                }
            }
            // The row goes into the list only after its tiers are filled, so each program appears
            // complete.
            programList.addView(row);
        }
    }

    /**
     * Converts integer cents to a two-decimal yuan string; for example, 1234 becomes "¥12.34" and
     * 5 becomes "¥0.05".
     */
    public static String formatYuan(int cents) {
        return String.format("¥%.2f", cents / 100.0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in agent the screen closes before any layout is set.
        if (ApiClient.agent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_bonus);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);

        PaddingUtils.applySideAndTopPadding(toolbar);
        // The argument 4 is passed to FinishClickListener together with this activity.
        FinishClickListener navigationListener = new FinishClickListener(4, this);
        toolbar.setNavigationOnClickListener(navigationListener);

        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The agent is read again on each resume, not only at creation, so no update check or task
        // runs without one.
        if (ApiClient.agent == null) return;

        UpdateManager.checkForUpdate(this);
        // Each resume starts a new thread, so the task runs off the main thread.
        SingleTargetTask actionRunnable = new SingleTargetTask(8, this);
        new Thread(actionRunnable).start();
    }
}
