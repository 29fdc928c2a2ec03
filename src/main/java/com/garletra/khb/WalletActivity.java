/*
 * Shows the signed-in agent's wallet: balance figures, active incentive plans, and one of four
 * record lists picked by tabs. onCreate leaves at once when ApiClient.agent is null. Otherwise it
 * seeds snapshot and wires the toolbar, scroll view, buttons and tabs, passing this activity to
 * the WalletCallbacks, WalletClickListener and TabSelectionHandler helpers. Each onResume calls
 * refresh, which binds a cached snapshot right away and then starts WalletTask on a new thread.
 * bindBalance fills the header and plans and then calls renderRecords, so the visible list always
 * follows the current snapshot and recordTab. The public fields are the state those helpers share
 * with this activity.
 */
package com.garletra.khb;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import app.ui.WalletCallbacks;
import app.ui.BaseActivity;
import app.ui.TabSelectionHandler;
import app.ui.WalletClickListener;
import app.ui.WalletTask;

import app.api.AgentPerformance;
import app.api.ApiClient;
import app.api.IncentivePlanCard;
import app.api.IsoDateFormatter;
import app.api.UpdateManager;
import app.api.WalletAdjustment;
import app.api.WalletCallIncome;
import app.api.WalletSnapshot;
import app.api.WalletWithdrawal;
import app.api.WeekdayLabeler;

import app.support.PaddingUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class WalletActivity extends BaseActivity {

    /**
     * Replaced in onCreate and refresh and read by bindBalance, renderRecords and updateQrPreview,
     * so it is set before any of those bind views.
     */
    public WalletSnapshot snapshot;

    /** 0=通话记录, 1=提现记录, 2=额外奖惩, 3=推荐奖励 */
    public int recordTab = 0;

    /** 是否正在加载下一页（用于列表尾部 footer 文案）. */
    public boolean loadingMore = false;

    /** 持有当前打开的收款码维护对话框引用, 以便随切图动态刷新按钮文案. */
    public AlertDialog qrDialog;
    /**
     * Content view of the open payment-QR dialog; while it is null, updateQrPreview does nothing.
     */
    public View qrDialogView;
    /**
     * Image bytes decoded by updateQrPreview; null or undecodable bytes show the empty-state text
     * instead of an image.
     */
    public byte[] qrImageBytes;

    /** 收款码选图. */
    public final ActivityResultLauncher<String> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), new WalletCallbacks(this));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agent check comes before setContentView, so without an agent the activity finishes
        // with no layout and no listeners.
        if (ApiClient.agent == null) { finish(); return; }
        // Seeds snapshot with the current performance and empty lists, so any bind before the
        // first refresh has data to read.
        this.snapshot = new WalletSnapshot(ApiClient.getPerformance(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), false, CollectionsKt.emptyList(), 1000, CollectionsKt.emptyList());
        setContentView(R.layout.activity_wallet);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applySpringHeader(toolbar);
        // The three click listeners share this activity and differ only by code: 0 for navigation,
        // 1 for the QR button, 2 for withdraw.
        toolbar.setNavigationOnClickListener(new WalletClickListener(this, 0));
        NestedScrollView contentScroll = findViewById(R.id.contentScroll);
        PaddingUtils.applySideAndBottomPadding(contentScroll, true);
        // The WalletCallbacks class that handles the image picker is also cast to the scroll
        // listener here.
        contentScroll.setOnScrollChangeListener((androidx.core.widget.NestedScrollView.OnScrollChangeListener)
                new WalletCallbacks(this));
        findViewById(R.id.qrButton).setOnClickListener(new WalletClickListener(this, 1));
        findViewById(R.id.withdrawButton).setOnClickListener(new WalletClickListener(this, 2));
        // 4个tab: 通话 / 提现 / 额外奖惩 / 推荐奖励.
        TabLayout recordTabs = findViewById(R.id.recordTabs);
        // Tabs are added in the order 0 to 3 that renderRecords switches on through recordTab;
        // reordering them would show the wrong list under a label.
        TabLayout.Tab callTab = recordTabs.newTab();
        callTab.setText("通话记录");
        recordTabs.addTab(callTab);
        TabLayout.Tab withdrawalTab = recordTabs.newTab();
        withdrawalTab.setText("提现记录");
        recordTabs.addTab(withdrawalTab);
        TabLayout.Tab adjustmentTab = recordTabs.newTab();
        adjustmentTab.setText("额外奖惩");
        recordTabs.addTab(adjustmentTab);
        TabLayout.Tab referralTab = recordTabs.newTab();
        referralTab.setText("推荐奖励");
        recordTabs.addTab(referralTab);
        recordTabs.addOnTabSelectedListener(new TabSelectionHandler(this, 2));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Without an agent, resuming neither checks for updates nor reloads.
        if (ApiClient.agent == null) return;
        UpdateManager.checkForUpdate(this);
        // Passing true makes every resume show the cached wallet first, before the background work
        // starts.
        refresh(true);
    }

    /**
     * Appends one row per adjustment and does not clear the container first; renderRecords empties
     * it before calling. The referral check comes first, so referral rows are titled 推荐奖励 whatever
     * their kind. Any kind other than "REWARD" counts as a deduction: 1250 cents of kind PENALTY
     * shows "-¥12.50" in the danger colour.
     */
    public final void bindRecordList(LinearLayout container, TextView empty, ArrayList<WalletAdjustment> adjustments, String emptyText) {
        for (WalletAdjustment adjustment : adjustments) {
            boolean reward = adjustment.kind.equals("REWARD");
            View row = getLayoutInflater().inflate(R.layout.item_wallet_withdrawal, container, false);
            ((TextView) row.findViewById(R.id.withdrawalTitle)).setText(adjustment.createdBy.equals("referral") ? "推荐奖励" : (reward ? "奖励" : "扣款"));
            ((TextView) row.findViewById(R.id.withdrawalMeta)).setText(IsoDateFormatter.formatIsoDate(adjustment.createdAt) + "  ·  " + adjustment.reason);
            TextView status = (TextView) row.findViewById(R.id.withdrawalStatus);
            status.setText((reward ? "+" : "-") + formatYuan(adjustment.amountCents));
            status.setTextColor(getColor(reward ? R.color.success : R.color.danger));
            container.addView(row);
        }
        empty.setText(emptyText);
        // Exactly one of the empty text and the container is shown, chosen by whether the list is
        // empty.
        empty.setVisibility(adjustments.isEmpty() ? View.VISIBLE : View.GONE);
        container.setVisibility(adjustments.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns silently when the dialog view or either child view is missing. The bitmap is null
     * when there are no bytes or they cannot be decoded, which shows the empty text. The positive
     * button reads 更换 when an image is shown or the server already has a QR, and 上传 otherwise.
     */
    public final void updateQrPreview() {
        View view = qrDialogView;
        if (view == null) return;
        ImageView imageView = view.findViewById(R.id.paymentQrImage);
        if (imageView == null) return;
        TextView textView = view.findViewById(R.id.paymentQrEmpty);
        if (textView == null) return;
        byte[] bytes = qrImageBytes;
        Bitmap bitmap = bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        if (bitmap == null) {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }
        AlertDialog qr = qrDialog;
        if (qr == null) return;
        // The button lookup can return null before the dialog's views exist, hence the check.
        TextView positiveButton = qr.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setText(bitmap == null
                    ? (snapshot.performance.hasPaymentQr ? "更换" : "上传")
                    : "更换");
        }
    }

    /**
     * Clears and hides all three lists and the footer, then each case makes only its own list
     * visible. Tabs 2 and 3 share adjustmentList, and the default branch handles 3 and any other
     * value.
     */
    public final void renderRecords() {
        LinearLayout incomeList = findViewById(R.id.incomeList);
        LinearLayout withdrawalList = findViewById(R.id.withdrawalList);
        LinearLayout adjustmentList = findViewById(R.id.adjustmentList);
        TextView empty = findViewById(R.id.recordEmpty);
        TextView footer = findViewById(R.id.recordFooter);
        incomeList.removeAllViews();
        withdrawalList.removeAllViews();
        adjustmentList.removeAllViews();
        incomeList.setVisibility(View.GONE);
        withdrawalList.setVisibility(View.GONE);
        adjustmentList.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        switch (recordTab) {
            case 0: // 通话记录
                for (WalletCallIncome call : snapshot.calls) {
                    View row = getLayoutInflater().inflate(R.layout.item_wallet_income, incomeList, false);
                    TextView title = row.findViewById(R.id.incomeTitle);
                    String reviewStatus = call.reviewStatus;
                    String raw = call.customerName;
                    String trimmed = StringsKt.trim((CharSequence) raw).toString();
                    // Keeps only the first character of the trimmed name plus "**": " Alice "
                    // becomes "A**". A blank name stays empty, so the title starts with " · ".
                    String masked = trimmed.length() == 0
                            ? trimmed
                            : StringsKt.take(trimmed, 1) + "**";
                    title.setText(masked + " · " + call.levelLabel);
                    String notePart = null;
                    String reviewNote = call.reviewNote;
                    // A review note is shown only for REJECTED calls whose note is not blank.
                    if (!StringsKt.isBlank(reviewNote) && reviewStatus.equals("REJECTED")) notePart = "  ·  " + reviewNote;
                    if (notePart == null) notePart = "";
                    int bonus = call.incentiveBonusCents;
                    // The incentive part appears only for a positive bonus: 300 gives "  ·  激励
                    // +¥3.00".
                    String bonusPart = bonus > 0 ? "  ·  激励 +" + formatYuan(bonus) : "";
                    ((TextView) row.findViewById(R.id.incomeMeta)).setText(
                            IsoDateFormatter.formatIsoDate(call.completedAt) + "  ·  "
                                    + call.durationSeconds + "秒  ·  "
                                    + (call.intention != null ? call.intention.label : "未标注意向")
                                    + bonusPart + notePart);
                    TextView amount = row.findViewById(R.id.incomeAmount);
                    TextView status = row.findViewById(R.id.incomeStatus);
                    // PENDING shows a plus sign in warning colour, REJECTED shows no plus sign in
                    // danger colour, and every other status counts as approved in success colour.
                    if (reviewStatus.equals("PENDING")) {
                        amount.setText("+" + formatYuan(call.incomeCents));
                        amount.setTextColor(getColor(R.color.warning));
                        status.setText("待审核");
                        status.setTextColor(getColor(R.color.warning));
                    } else if (reviewStatus.equals("REJECTED")) {
                        amount.setText(formatYuan(call.incomeCents));
                        amount.setTextColor(getColor(R.color.danger));
                        status.setText("已驳回");
                        status.setTextColor(getColor(R.color.danger));
                    } else {
                        amount.setText("+" + formatYuan(call.incomeCents));
                        amount.setTextColor(getColor(R.color.success));
                        status.setText("已通过");
                        status.setTextColor(getColor(R.color.success));
                    }
                    incomeList.addView(row);
                }
                empty.setText("近3个月暂无有效通话收入");
                empty.setVisibility(snapshot.calls.isEmpty() ? View.VISIBLE : View.GONE);
                incomeList.setVisibility(snapshot.calls.isEmpty() ? View.GONE : View.VISIBLE);
                // The footer appears only on the call tab with at least one call. Loading text
                // wins over the more-to-load hint; otherwise it shows the count, e.g. 25 calls
                // gives "已显示全部 25 条".
                footer.setVisibility(snapshot.calls.isEmpty() ? View.GONE : View.VISIBLE);
                footer.setText(loadingMore
                        ? "正在加载更多…"
                        : (snapshot.hasMoreCalls
                                ? "上滑加载更多"
                                : "已显示全部 " + snapshot.calls.size() + " 条"));
                break;
            case 1: // 提现记录
                for (WalletWithdrawal withdrawal : snapshot.withdrawals) {
                    View row = getLayoutInflater().inflate(R.layout.item_wallet_withdrawal, withdrawalList, false);
                    ((TextView) row.findViewById(R.id.withdrawalTitle)).setText("提现 " + formatYuan(withdrawal.amountCents));
                    String reviewNote = withdrawal.reviewNote;
                    // A blank note becomes null, so no separator is appended to the date.
                    if (StringsKt.isBlank(reviewNote)) reviewNote = null;
                    String notePart = reviewNote != null ? "  ·  " + reviewNote : null;
                    if (notePart == null) notePart = "";
                    ((TextView) row.findViewById(R.id.withdrawalMeta)).setText(IsoDateFormatter.formatIsoDate(withdrawal.requestedAt).concat(notePart));
                    TextView status = row.findViewById(R.id.withdrawalStatus);
                    String withdrawalStatus = withdrawal.status;
                    // APPROVED shows as paid and REJECTED as rejected; any other status shows as
                    // pending review.
                    if (withdrawalStatus.equals("APPROVED")) {
                        status.setText("已打款");
                        status.setTextColor(getColor(R.color.success));
                    } else {
                        if (withdrawalStatus.equals("REJECTED")) {
                            status.setText("已驳回");
                            status.setTextColor(getColor(R.color.danger));
                        } else {
                            status.setText("待审核");
                            status.setTextColor(getColor(R.color.warning));
                        }
                    }
                    withdrawalList.addView(row);
                }
                empty.setText("暂无提现记录");
                empty.setVisibility(snapshot.withdrawals.isEmpty() ? View.VISIBLE : View.GONE);
                withdrawalList.setVisibility(snapshot.withdrawals.isEmpty() ? View.GONE : View.VISIBLE);
                break;
            case 2: { // 额外奖惩 — adjustments not produced by the referral module
                // Tab 2 takes every adjustment whose createdBy is not "referral", and the default
                // branch takes exactly those that are, so each adjustment lands in exactly one of
                // the two tabs.
                ArrayList<WalletAdjustment> extra = new ArrayList<>();
                for (WalletAdjustment adjustment : snapshot.adjustments) {
                    if (!adjustment.createdBy.equals("referral")) {
                        extra.add(adjustment);
                    }
                }
                bindRecordList(
                        adjustmentList,
                        empty,
                        extra,
                        "暂无额外奖惩");
                break;
            }
            default: { // 推荐奖励 — referral-module only
                ArrayList<WalletAdjustment> referral = new ArrayList<>();
                for (WalletAdjustment adjustment : snapshot.adjustments) {
                    if (adjustment.createdBy.equals("referral")) {
                        referral.add(adjustment);
                    }
                }
                bindRecordList(
                        adjustmentList,
                        empty,
                        referral,
                        "暂无推荐奖励");
                break;
            }
        }
    }

    /**
     * Clears loadingMore so the footer stops saying it is loading. With showLoading, it binds
     * ApiClient.wallet at once, or a new empty snapshot if that is null; with false, the current
     * snapshot and views stay. WalletTask is started in both cases.
     */
    public final void refresh(boolean showLoading) {
        loadingMore = false;
        if (showLoading) {
            WalletSnapshot cached = ApiClient.wallet;
            if (cached == null) {
                cached = new WalletSnapshot(ApiClient.getPerformance(), CollectionsKt.emptyList(), CollectionsKt.emptyList(), false, CollectionsKt.emptyList(), 1000, CollectionsKt.emptyList());
            }
            snapshot = cached;
            bindBalance();
        }
        new Thread(new WalletTask(this, 1)).start();
    }

    /**
     * The pending-review notice shows only when pendingReviewCents is above zero. incentiveList is
     * cleared only when there are plans; with none, the whole section is hidden, so old rows are
     * not visible. The method ends with renderRecords so the records match the same snapshot.
     */
    public final void bindBalance() {
        WalletSnapshot snapshot = this.snapshot;
        AgentPerformance performance = snapshot.performance;
        ((TextView) findViewById(R.id.balanceText)).setText(formatYuan(performance.balanceCents));
        ((TextView) findViewById(R.id.walletPendingText)).setText(formatYuan(performance.pendingReviewCents));
        ((TextView) findViewById(R.id.walletFrozenText)).setText(formatYuan(performance.frozenCents));
        ((TextView) findViewById(R.id.walletLifetimeText)).setText(formatYuan(performance.lifetimeEarningsCents));
        findViewById(R.id.pendingReviewText).setVisibility(performance.pendingReviewCents > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.qrButton)).setText(performance.hasPaymentQr ? "收款码" : "上传收款码");

        // 当前激励计划: 无计划时隐藏整段.
        View incentiveSection = findViewById(R.id.incentiveSection);
        LinearLayout incentiveList = findViewById(R.id.incentiveList);
        List<IncentivePlanCard> plans = snapshot.incentivePlans;
        if (plans.isEmpty()) {
            incentiveSection.setVisibility(View.GONE);
        } else {
            incentiveSection.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.incentiveSectionTitle))
                    .setText(plans.size() > 1 ? "当前激励计划（奖励叠加）" : "当前激励计划");
            incentiveList.removeAllViews();
            for (IncentivePlanCard plan : plans) {
                View row = getLayoutInflater().inflate(R.layout.item_incentive_plan, incentiveList, false);
                ((TextView) row.findViewById(R.id.incentiveName)).setText(plan.name);
                ((TextView) row.findViewById(R.id.incentiveBonus))
                        .setText("每通有效通话额外奖励 " + formatYuan(plan.bonusCents));
                ((TextView) row.findViewById(R.id.incentivePeriod))
                        .setText(IsoDateFormatter.formatIsoDate(plan.startsAt)
                                + " 至 " + IsoDateFormatter.formatIsoDate(plan.endsAt)
                                + " · " + scheduleText(plan)
                                + " · " + groupsText(plan));
                ((TextView) row.findViewById(R.id.incentiveEarned)).setText(earnedText(plan));
                incentiveList.addView(row);
            }
        }

        renderRecords();
    }

    /** 激励周期文案. */
    private static String scheduleText(IncentivePlanCard plan) {
        // DAILY is tested before cycleLabel, so a daily plan never shows its label.
        String cycle = plan.cycle;
        if (cycle.equals("DAILY")) {
            // Drops the first 11 characters of each formatted date and keeps the next 5. A blank
            // start piece, or one equal to the end piece, falls back to 每日重复.
            String from = StringsKt.take(StringsKt.drop(IsoDateFormatter.formatIsoDate(plan.startsAt), 11), 5);
            String to = StringsKt.take(StringsKt.drop(IsoDateFormatter.formatIsoDate(plan.endsAt), 11), 5);
            if (StringsKt.isBlank(from) || from.equals(to)) return "每日重复";
            return "每日 " + from + "–" + to;
        }
        String label = plan.cycleLabel;
        if (!StringsKt.isBlank(label)) return label;
        if (cycle.equals("WEEKLY")) {
            // Index 0 is an empty slot, so positions 1 to 7 hold 一 to 日.
            List<String> names = ArraysKt.asList(new String[]{"", "一", "二", "三", "四", "五", "六", "日"});
            List<Integer> days = plan.weekdays;
            // Days are sorted before joining and the limit of -1 means no truncation, so weekdays
            // [5, 1] are labelled in the order 1, 5.
            String joined = CollectionsKt.joinToString(CollectionsKt.sorted(days), "、", "", "", -1, "...", new WeekdayLabeler(2, names));
            return StringsKt.isBlank(joined) ? "每周重复" : "每周" + joined;
        }
        if (cycle.equals("MONTHLY")) {
            Integer from = plan.monthDayFrom;
            // A missing bound prints as "?": from 1 with no end gives "每月1日–?日".
            Object fromStr = from != null ? from : "?";
            Integer to = plan.monthDayTo;
            Object toStr = to != null ? to : "?";
            return "每月" + fromStr + "日–" + toStr + "日";
        }
        // Any other cycle without a label gets the generic text.
        return "指定时段";
    }

    /** 激励作用的客服组; 空 = 全部客服组. */
    private static String groupsText(IncentivePlanCard plan) {
        List<String> names = plan.groupNames;
        // An empty group list means the plan applies to every group.
        if (names.isEmpty()) return "全部客服组";
        // Joins all names with 、 and no limit; the null transform uses each element's string form.
        return CollectionsKt.joinToString(names, "、", "", "", -1, "...", null);
    }

    private static String earnedText(IncentivePlanCard plan) {
        StringBuilder sb = new StringBuilder();
        sb.append("本计划已到账 " + formatYuan(plan.earnedCents));
        int pending = plan.pendingCents;
        // The pending amount is added only when positive, so 5000 earned and 0 pending gives just
        // "本计划已到账 ¥50.00".
        if (pending > 0) {
            sb.append("  ·  待审核 " + formatYuan(pending));
        }
        return sb.toString();
    }

    /**
     * Writes the raw cent count as digits, not a yuan amount (1500 becomes "1500"), then puts the
     * cursor at the end; it falls back to position 0 if the editable is null.
     */
    public static final void setAmountText(TextInputEditText input, int amountCents) {
        input.setText(String.valueOf(amountCents));
        Editable text = input.getText();
        input.setSelection(text != null ? text.length() : 0);
    }

    /**
     * Divides by 100.0 and rounds to two places: 1234 gives "¥12.34" and -50 gives "¥-0.50".
     */
    public static String formatYuan(int amountCents) {
        return "¥" + String.format("%.2f", amountCents / 100.0d);
    }

    /**
     * Always uses the long toast duration.
     */
    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
