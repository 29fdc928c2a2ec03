/*
 * Drives the wallet screen under Robolectric, reached by logging in and using the drawer menu, and
 * checks what it shows and how it reacts. It covers balances, the incentive plan, the four record
 * tabs, uploading a payment QR image and submitting withdrawals. openWallet waits for the loaded
 * snapshot, and withdrawSheet opens the withdraw dialog and optionally submits an amount. The
 * second test uses an agent with a ¥100 minimum and a ¥10.00 balance, so it can check both the
 * sheet's own rules and the server's refusal.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the wallet (balances, incentive plans, record tabs, payment QR upload, withdraw and its rules). */
public class WalletTest extends AppTestBase {

    private WalletActivity openWallet(String username, String password) {
        WalletActivity wallet = fromDrawerMenu(loginThroughScreen(username, password), R.id.nav_wallet, WalletActivity.class);
        // The 10000-cent minimum marks that wallet data has arrived; asserting on the screen
        // before then would read empty fields.
        waitUntil("wallet loaded", () -> wallet.snapshot.minWithdrawalCents == 10000);
        return wallet;
    }

    private static Dialog withdrawSheet(WalletActivity wallet, String amount) {
        wallet.findViewById(R.id.withdrawButton).performClick();
        // The sheet is taken as the latest dialog shown, so nothing else may open a dialog between
        // the click and this call.
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With null, the sheet is left open and untouched so the caller can inspect its
        // quick-amount buttons first.
        if (amount != null) {
            ((TextView) sheet.findViewById(R.id.withdrawAmountInput)).setText(amount);
            sheet.findViewById(R.id.withdrawSubmit).performClick();
        }
        return sheet;
    }

    @Test
    public void walletShowsItsRecordsTakesAPaymentQrAndAWithdrawal() throws Exception {
        WalletActivity wallet = openWallet("agent01", "pass1234");
        assertEquals("¥520.00", text(wallet, R.id.balanceText));
        assertEquals("¥0.50", text(wallet, R.id.walletPendingText));
        assertEquals("¥860.00", text(wallet, R.id.walletLifetimeText));
        assertEquals("上传收款码", text(wallet, R.id.qrButton));
        List<String> plan = texts(wallet.findViewById(R.id.incentiveList));
        assertTrue(plan.toString(), plan.containsAll(List.of("工作日冲刺", "每通有效通话额外奖励 ¥10.00", "本计划已到账 ¥0.00")));
        String schedule = text(wallet, R.id.incentivePeriod);
        // The period's dates depend on the current day, so only the text around them is matched.
        assertTrue(schedule, schedule.matches(".+ 至 .+ · 每周一、三、五 · 一组"));

        List<String> calls = texts(wallet.findViewById(R.id.incomeList));
        assertTrue(calls.toString(), calls.containsAll(List.of("已通过", "待审核", "+¥0.50")));
        assertEquals("已显示全部 2 条", text(wallet, R.id.recordFooter));
        TabLayout tabs = view(wallet, R.id.recordTabs);
        tabs.getTabAt(1).select();
        assertTrue(texts(wallet.findViewById(R.id.withdrawalList)).containsAll(List.of("提现 ¥200.00", "已打款")));
        tabs.getTabAt(2).select();
        assertEquals("暂无额外奖惩", text(wallet, R.id.recordEmpty));
        tabs.getTabAt(3).select();
        assertTrue(texts(wallet.findViewById(R.id.adjustmentList)).containsAll(List.of("推荐奖励", "+¥20.00")));

        wallet.findViewById(R.id.qrButton).performClick();
        dialog("个人收款码").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File qr = new File(wallet.getCacheDir(), "qr.png");
        // Any small PNG in the cache directory will do: its Uri goes to answer as the data of the
        // returned Intent.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", qr);
        answer(wallet, new Intent().setData(Uri.fromFile(qr)));
        waitUntil("QR uploaded", () -> "收款码已上传".equals(toast()));
        // The label changing from 上传收款码 to 收款码 shows the reloaded wallet now sees an uploaded
        // code.
        waitUntil("wallet reloaded", () -> "收款码".equals(text(wallet, R.id.qrButton)));

        withdrawSheet(wallet, "200");
        waitUntil("withdrawal accepted", () -> "提现申请已提交".equals(toast()));
        // ¥520.00 less the ¥200 withdrawn gives ¥320.00, and the same ¥200 shows as frozen while
        // it awaits review.
        assertEquals("¥320.00", text(wallet, R.id.balanceText));
        assertEquals("¥200.00", text(wallet, R.id.walletFrozenText));
        tabs.getTabAt(1).select();
        LinearLayout withdrawals = view(wallet, R.id.withdrawalList);
        // Child 0 is the newest entry, so the new pending request sits above the paid ¥200 seen
        // earlier.
        assertTrue(texts(withdrawals.getChildAt(0)).containsAll(List.of("提现 ¥200.00", "待审核")));
    }

    @Test
    public void withdrawalRulesAreToldBeforeAndAfterTheServer() {
        WalletActivity wallet = openWallet("agent03", "pass9999");
        Dialog sheet = withdrawSheet(wallet, null);
        // A minimum of 100 yuan hides the smaller quick amounts and offers the minimum instead.
        assertEquals("¥100", ((TextView) sheet.findViewById(R.id.quick10)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.quick50).getVisibility());
        sheet.findViewById(R.id.quickAll).performClick();
        // With a ¥10.00 balance under the ¥100 minimum, quickAll gives this toast instead of
        // filling in an amount.
        assertEquals("可提现余额不足最低提现金额 100 元", toast());

        ((TextView) sheet.findViewById(R.id.withdrawAmountInput)).setText("105");
        sheet.findViewById(R.id.withdrawSubmit).performClick();
        // 105 meets the minimum but is not a multiple of 10, so the sheet refuses it without a
        // request.
        assertEquals("提现金额不能低于 100 元，且必须是 10 元的整数倍", toast());

        sheet.findViewById(R.id.quick10).performClick();
        sheet.findViewById(R.id.withdrawSubmit).performClick();
        // quick10 now offers ¥100, which passes every local check, so only the server's answer
        // refuses it.
        waitUntil("server's answer", () -> "请先上传收款码".equals(toast()));
        // After the server refuses, the sheet stays open with submit enabled again, and the
        // balance is unchanged.
        assertTrue(sheet.isShowing());
        assertTrue(sheet.findViewById(R.id.withdrawSubmit).isEnabled());
        assertEquals("¥10.00", text(wallet, R.id.balanceText));
    }
}
