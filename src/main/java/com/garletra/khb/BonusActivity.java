package com.garletra.khb;

import android.os.Bundle;
import android.view.LayoutInflater;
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
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class BonusActivity extends BaseActivity {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Rebuilds the whole bonus list from the snapshot, so it can be called again on each refresh
     * without leaving duplicate rows.
     */
    public final void bindBonusData(BonusSnapshot bonusSnapshot) {
        View findViewById = findViewById(R.id.bonusTodayText);
        TextView textView = (TextView) findViewById;
        String yuanString = formatYuan(bonusSnapshot.awardedCentsToday);

        textView.setText(yuanString);
        View findViewById2 = findViewById(R.id.bonusLifetimeText);
        String lifetimeText = "累计已到账 " + formatYuan(bonusSnapshot.lifetimeAwardedCents);

        TextView textView2 = (TextView) findViewById2;
        textView2.setText(lifetimeText);
        View findViewById3 = findViewById(R.id.bonusList);
        LinearLayout linearLayout = (LinearLayout) findViewById3;
        // Clears the rows from the previous call before adding new ones.
        linearLayout.removeAllViews();
        List list = bonusSnapshot.programs;
        ArrayList activeList = new ArrayList();
        for (Object obj : (Iterable) list) {
            if (((BonusProgram) obj).enabled) {
                activeList.add(obj);
            }
        }
        // Disabled programs are never shown. If none are enabled, a single centered placeholder
        // replaces the list.
        if (activeList.isEmpty()) {
            TextView emptyView = new TextView(this);
            String emptyText = "暂无启用的奖金";
            emptyView.setText(emptyText);

            int secondaryColor = getColor(R.color.text_secondary);
            emptyView.setTextColor(secondaryColor);
            emptyView.setTextSize(14.0f);
            // 17 is Gravity.CENTER. The padding below is in raw pixels, not dp.
            emptyView.setGravity(17);
            emptyView.setPadding(8, 64, 8, 8);
            linearLayout.addView(emptyView);
            return;
        }
        Iterator it = activeList.iterator();
        while (it.hasNext()) {
            BonusProgram program = (BonusProgram) it.next();

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.item_bonus_program, linearLayout, false);

            View findViewById4 = row.findViewById(R.id.bonusTitle);
            String title = program.title;
            List tiers = (List) program.tiers;
            TextView textView3 = (TextView) findViewById4;
            textView3.setText(title);

            View findViewById5 = row.findViewById(R.id.bonusProgressLabel);
            String progressLabel = program.progressLabel;
            // Uses the placeholder when StringsKt.isBlank is true for the label.
            if (StringsKt.isBlank(progressLabel)) {
                progressLabel = "暂无进度";
            }
            ((TextView) findViewById5).setText(progressLabel);
            // First tier not reached yet; falls back to the last tier
            Iterator tierIt = ((Iterable) tiers).iterator();
            BonusTier currentTier = null;
            while (tierIt.hasNext()) {
                BonusTier tier = (BonusTier) tierIt.next();
                if (!tier.reached) {
                    currentTier = tier;
                    break;
                }
            }
            if (currentTier == null) {
                currentTier = tiers.isEmpty() ? null : (BonusTier) tiers.get(tiers.size() - 1);
            }
            BonusTier nextTier = currentTier;
            int percentage = 0;
            // Percent toward the first tier not yet reached. A target of zero or less counts as
            // complete, which also avoids dividing by zero.
            if (tiers.isEmpty()) {
                percentage = 0;
            } else if (nextTier == null || nextTier.target <= 0) {
                percentage = 100;
            } else if (program.progress >= nextTier.target) {
                percentage = 100;
            } else {
                // For example, progress 7 toward a target of 20 gives 35. The clamp keeps negative
                // progress at 0.
                percentage = MathKt.roundToInt((program.progress * 100.0d) / nextTier.target);
                percentage = RangesKt.coerceIn(percentage, 0, 100);
            }
            View findViewById6 = row.findViewById(R.id.bonusProgress);
            ((LinearProgressIndicator) findViewById6).setProgressCompat(percentage, true);

            View findViewById7 = row.findViewById(R.id.bonusTiers);
            LinearLayout tierContainer = (LinearLayout) findViewById7;
            if (tiers.isEmpty()) {
                TextView emptyTierView = new TextView(this);
                String emptyTierText = "尚未设置分段奖励";
                emptyTierView.setText(emptyTierText);

                int tertiaryColor = getColor(R.color.text_tertiary);
                emptyTierView.setTextColor(tertiaryColor);
                emptyTierView.setTextSize(13.0f);
                tierContainer.addView(emptyTierView);
            } else {
                Iterator tierIt2 = ((Iterable) tiers).iterator();
                while (tierIt2.hasNext()) {
                    BonusTier tier = (BonusTier) tierIt2.next();
                    String kind = program.kind;

                    LayoutInflater inflater2 = getLayoutInflater();
                    View tierView = inflater2.inflate(R.layout.item_bonus_tier, tierContainer, false);

                    String targetText;
                    // Only kind "STREAK" counts days. Every other kind is shown as a count of
                    // calls.
                    if (kind.equals("STREAK")) {
                        targetText = "连续 " + tier.target + " 天";
                    } else {
                        targetText = "有效通话 " + tier.target + " 通";
                    }

                    View findViewById8 = tierView.findViewById(R.id.tierTarget);
                    TextView targetView = (TextView) findViewById8;
                    targetView.setText(targetText);

                    View findViewById9 = tierView.findViewById(R.id.tierAmount);
                    TextView amountView = (TextView) findViewById9;
                    String amountText = formatYuan(tier.bonusCents);
                    amountView.setText(amountText);

                    View findViewById10 = tierView.findViewById(R.id.tierStatus);
                    TextView statusView = (TextView) findViewById10;

                    View findViewById11 = tierView.findViewById(R.id.tierAmount);
                    TextView tierAmountView = (TextView) findViewById11;

                    String statusText;
                    int statusColor;
                    int amountColor;

                    // Paid takes precedence over reached, so a tier that is paid and reached shows
                    // only the paid state.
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

                        int warningColor = getColor(R.color.warning);
                        statusView.setTextColor(warningColor);

                        int warningColor2 = getColor(R.color.warning);
                        tierAmountView.setTextColor(warningColor2);
                    } else {
                        statusText = "未达标";
                        statusView.setText(statusText);

                        int tertiaryColor2 = getColor(R.color.text_tertiary);
                        statusView.setTextColor(tertiaryColor2);

                        int secondaryColor2 = getColor(R.color.text_secondary);
                        tierAmountView.setTextColor(secondaryColor2);
                    }
                    tierContainer.addView(tierView);
                }
            }
            linearLayout.addView(row);
        }
    }

    /**
     * For example, 12345 becomes "¥123.45" and -150 becomes "¥-1.50". String.format uses the
     * default locale, so some locales show a comma as the decimal separator.
     */
    public static String formatYuan(int cents) {
        Object[] args = new Object[]{Double.valueOf(cents / 100.0)};
        return String.format("¥%.2f", Arrays.copyOf(args, 1));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an agent, the activity closes before any layout is set. The return keeps the
        // view lookups below from running.
        if (ApiClient.agent == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_bonus);

        View findViewById = findViewById(R.id.toolbar);
        MaterialToolbar toolbar = (MaterialToolbar) findViewById;

        PaddingUtils.applyHorizontalPadding(toolbar);
        FinishClickListener navigationListener = new FinishClickListener(4, this);
        toolbar.setNavigationOnClickListener(navigationListener);
        View findViewById2 = findViewById(R.id.contentScroll);

        PaddingUtils.applyTopAndSidesPadding(findViewById2, true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (ApiClient.agent == null) return;

        AtomicBoolean checkRunning = UpdateManager.checkRunning;
        // Starts a fresh background load on every resume, so data is refreshed whenever the screen
        // comes back.
        UpdateManager.checkForUpdate(this);
        SingleTargetTask actionRunnable = new SingleTargetTask(8, this);
        new Thread(actionRunnable).start();
    }
}
