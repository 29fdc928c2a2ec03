/*
 * Drives a logged-in agent from the task list's drawer to the referral screen and checks it
 * against the test backend's data. It checks the invite code, the two reward rules joined into one
 * text, the single referred agent with zero earnings, and the share text the copy button puts on
 * the clipboard.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;

import java.util.List;

import org.junit.Test;

/** Job 24: referral (code, reward rules, the people referred, the share text copied). */
public class ReferralTest extends AppTestBase {

    @Test
    public void referralShowsCodeRulesAndReferredAndCopiesTheShareText() {
        TaskListActivity tasks = loginThroughScreen("agent01", "pass1234");
        tasks.findViewById(R.id.drawerReferral).performClick();
        ReferralActivity referral = follow(ReferralActivity.class);
        // The code text is the readiness signal, so the rules and the referral list are read only
        // after it appears.
        waitUntil("referral loaded", () -> text(referral, R.id.referralCodeText).equals("KHB1001"));

        assertEquals(List.of("被推荐人有效通话达到 20 通后，你获得 20 元\n被推荐人每满 50 通有效通话，你获得 10 元"),
                texts(referral.findViewById(R.id.rewardRules)));
        assertEquals(List.of("李娜", "工号 K1002 · 您获益 0.00 元"), texts(referral.findViewById(R.id.referralList)));

        referral.findViewById(R.id.copyButton).performClick();
        assertEquals("已复制", toast());
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("注册坐席账号时填写我的推荐码 KHB1001，一起做外呼任务。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
