/*
 * Follows notices from the toolbar badge to the list and on to a notice's detail, and checks that
 * opening a notice marks it read on the server.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.api.AgentNotice;
import app.api.ApiClient;

import java.util.List;

import org.junit.Test;

/** Job 25: notices (unread badge on the toolbar, list, detail, marked read). */
public class NoticesTest extends AppTestBase {

    @Test
    public void unreadBadgeOpensTheListAndANoticeReadIsMarkedRead() throws Exception {
        TaskListActivity tasks = loginThroughScreen("agent01", "pass1234");
        MenuItem item = this.<com.google.android.material.appbar.MaterialToolbar>view(tasks, R.id.toolbar).getMenu().findItem(R.id.action_notices);
        // The badge's action view is waited for, as it is not there right after login.
        waitUntil("unread badge", () -> item.getActionView() != null);
        // The action view wraps the button as its first child, and the button's only text is the
        // unread count.
        ViewGroup noticesButton = (ViewGroup) ((ViewGroup) item.getActionView()).getChildAt(0);
        assertEquals("系统通知", noticesButton.getContentDescription().toString());
        assertEquals(List.of("2"), texts(noticesButton));

        noticesButton.performClick();
        NoticesActivity notices = follow(NoticesActivity.class);
        LinearLayout list = view(notices, R.id.noticeList);
        waitUntil("notices loaded", () -> list.getChildCount() == 2);
        List<String> first = texts(list.getChildAt(0));
        assertEquals(List.of("系统升级通知", "系统", "本周六 22:00 系统升级，期间暂停外呼。"), first.subList(0, 3));
        assertEquals(List.of("续保任务奖励上调", "活动"), texts(list.getChildAt(1)).subList(0, 2));

        list.getChildAt(0).performClick();
        NoticeDetailActivity detail = follow(NoticeDetailActivity.class);
        assertEquals("系统升级通知", text(detail, R.id.noticeTitle));
        // The meta line starts with the sender, followed by a time that is not compared.
        assertTrue(text(detail, R.id.noticeMeta).startsWith("运营中心 · "));
        assertEquals("本周六 22:00 系统升级，期间暂停外呼。", text(detail, R.id.noticeBody).trim());
        waitUntil("marked read at the server", () -> {
            try {
                // The server call can throw, so the condition wraps the failure in an
                // AssertionError; exactly one read notice is expected, as only one was opened.
                return ApiClient.instance.getNotifications().stream().filter(n -> ((AgentNotice) n).read).count() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
