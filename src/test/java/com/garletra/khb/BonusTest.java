/*
 * Logs in through the screens and opens the bonus screen from the drawer. It then checks the
 * loaded totals and, in layout order, each program's heading, today's count and every tier's
 * threshold, reward and status.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/** Job 18: the bonus programs and their tiers. */
public class BonusTest extends AppTestBase {

    @Test
    public void bonusShowsEachProgramWithItsTiers() {
        BonusActivity bonus = fromDrawerMenu(loginThroughScreen("agent01", "pass1234"), R.id.nav_bonus, BonusActivity.class);
        // The figures arrive asynchronously, and the lifetime text stays empty until they do.
        waitUntil("bonus loaded", () -> !text(bonus, R.id.bonusLifetimeText).isEmpty());

        assertEquals("¥0.00", text(bonus, R.id.bonusTodayText));
        assertEquals("累计已到账 ¥30.00", text(bonus, R.id.bonusLifetimeText));
        assertEquals(List.of(
                "每日有效通话奖", "今日 0 通", "有效通话 5 通", "¥5.00", "未达标", "有效通话 20 通", "¥20.00", "未达标",
                "每日意向客户奖", "今日 0 个", "有效通话 1 通", "¥3.00", "未达标", "有效通话 3 通", "¥12.00", "未达标"),
                texts(bonus.findViewById(R.id.bonusList)));
    }
}
