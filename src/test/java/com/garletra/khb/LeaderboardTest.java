package com.garletra.khb;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;

/** Job 26: the leaderboard (call, intention and income boards by period tab), opened from the toolbar. */
public class LeaderboardTest extends AppTestBase {

    @Test
    public void boardsOfEachPeriodAreRankedFromTheRecordedCalls() {
        TaskListActivity tasks = loginThroughScreen("agent01", "pass1234");
        // The toolbar's medal item (before the unread count redraws the toolbar's actions).
        this.<MaterialToolbar>view(tasks, R.id.toolbar).getMenu().performIdentifierAction(R.id.action_leaderboard, 0);
        LeaderboardActivity board = follow(LeaderboardActivity.class);
        LinearLayout list = view(board, R.id.boardList);
        waitUntil("day boards", () -> list.getChildCount() == 3);
        // Today's counts depend on the hour the seeded calls fall in; the week's don't.
        assertEquals(10, texts(list.getChildAt(0)).size());
        assertEquals("意向率", texts(list.getChildAt(1)).get(0));
        assertEquals(10, texts(list.getChildAt(2)).size());

        this.<TabLayout>view(board, R.id.periodTabs).getTabAt(1).select();
        waitUntil("week boards", () -> texts(list).contains("50.0%"));
        assertEquals(List.of(
                "正常通话量", "1", "张伟", "2 通", "2", "李娜", "1 通", "3", "王强", "0 通",
                "意向率", "1", "张伟", "50.0%", "2", "李娜", "0.0%",
                "总收入", "1", "张伟", "¥1.00", "2", "李娜", "¥0.00", "3", "王强", "¥0.00"), texts(list));
    }
}
