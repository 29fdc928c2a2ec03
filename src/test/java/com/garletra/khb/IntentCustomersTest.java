/*
 * Exercises the intent-customer list opened from the drawer. Date and status tabs filter the
 * cards, and a card expands to its timeline, plays its call recording, takes a note and calls the
 * customer back through the Workbench. Further tests check that a second play tap during a
 * download leaves one live player, and that an urge starts a countdown the server remembers.
 */
package com.garletra.khb;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Job 16: intent customers (list, tabs, card, recording, note, call back, urge with its countdown). */
public class IntentCustomersTest extends WorkbenchTestBase {

    /**
     * Returns only once both seeded customers are loaded, so callers can read cards right away.
     */
    private IntentCustomersActivity openList() {
        IntentCustomersActivity screen = fromDrawerMenu(tasks, R.id.nav_intent_customers, IntentCustomersActivity.class);
        waitUntil("list loaded", () -> screen.customers.size() == 2);
        return screen;
    }

    /** The only card shown (the latest date's), by the id of one of its views. */
    private <T extends View> T onCard(IntentCustomersActivity screen, int id) {
        // Fails unless the list shows exactly one child, so a filter that leaves several cards or
        // none is caught here rather than by a wrong lookup.
        ViewGroup list = view(screen, R.id.customerList);
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void theListFiltersExpandsPlaysTakesANoteAndCallsBack() {
        tasks = loginThroughScreen("agent01", "pass1234");
        IntentCustomersActivity screen = openList();
        assertEquals("陈晓", this.<TextView>onCard(screen, R.id.intentName).getText().toString());
        assertEquals("已联系", this.<TextView>onCard(screen, R.id.intentFollowStatus).getText().toString());
        TabLayout dates = view(screen, R.id.dateTabs);
        assertEquals(2, dates.getTabCount());
        dates.getTabAt(1).select();
        assertEquals("褚云", this.<TextView>onCard(screen, R.id.intentName).getText().toString());
        assertEquals("未跟进", this.<TextView>onCard(screen, R.id.intentFollowWho).getText().toString());
        TabLayout filter = view(screen, R.id.intentTabs);
        // Filter tab 2 has no customers on this date, so the list holds only its empty text.
        filter.getTabAt(2).select();
        assertEquals(List.of("暂无已完成的客户"), texts(view(screen, R.id.customerList)));
        filter.getTabAt(1).select();
        assertEquals("陈晓", this.<TextView>onCard(screen, R.id.intentName).getText().toString());

        onCard(screen, R.id.intentHeader).performClick();
        assertEquals(View.VISIBLE, onCard(screen, R.id.intentDetail).getVisibility());
        List<String> timeline = texts(onCard(screen, R.id.intentTimeline));
        // A timeline entry puts the note, tags and task on separate lines; the follow entry joins
        // its two parts with a middle dot.
        assertTrue(timeline.toString(), timeline.containsAll(List.of("想了解家庭套餐\n标签：考虑中、要资料\n任务：保险续保回访", "待成交 · 已联系")));

        File cached = new File(screen.getCacheDir(), "intent-r1.wav");
        // The player is told the cached file lasts 65,000 ms, which the screen shows as 1:05; the
        // file must exist with content once playing starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        MaterialButton play = onCard(screen, R.id.intentPlay);
        play.performClick();
        waitUntil("playing", () -> "暂停".contentEquals(play.getContentDescription()));
        assertTrue(cached.length() > 0);
        assertEquals("0:00 / 1:05", this.<TextView>onCard(screen, R.id.intentAudioTime).getText().toString());

        onCard(screen, R.id.intentNote).performClick();
        AlertDialog note = dialog("添加备注");
        note.getButton(BUTTON_POSITIVE).performClick();
        assertEquals("请填写备注", toast());
        assertTrue(note.isShowing());
        ((EditText) findIn(note.getWindow().getDecorView(), EditText.class)).setText("客户要求周五再联系");
        note.getButton(BUTTON_POSITIVE).performClick();
        // After the list reloads, the saved note is appended to the existing one on a new line.
        waitUntil("note saved and list reloaded", () -> "已添加备注".equals(toast())
                && screen.customers.get(0).note.equals("想了解家庭套餐\n客户要求周五再联系"));

        onCard(screen, R.id.intentContact).performClick();
        Intent callBack = started(WorkbenchActivity.class);
        // The callback extra switches the Workbench to contact mode: a generic title, masked name
        // and phone, no result card, and the customer's follow history.
        assertTrue(callBack.getBooleanExtra("callback", false));
        WorkbenchActivity wb = openWorkbench(callBack);
        assertEquals("联系客户", wb.toolbar.getTitle().toString());
        assertEquals("陈**", text(wb, R.id.customerNameText));
        assertEquals("139****0008", text(wb, R.id.customerPhoneText));
        assertEquals(View.GONE, wb.findViewById(R.id.resultCard).getVisibility());
        assertTrue(texts(view(wb, R.id.callbackFollowList)).contains("待成交 · 已联系"));
    }

    @Test
    public void aPlayTappedAgainWhileTheFirstRecordingLoadsLeavesOnePlayer() {
        tasks = loginThroughScreen("agent01", "pass1234");
        IntentCustomersActivity screen = openList();
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so leftover players from the first tap
        // can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File cached = new File(screen.getCacheDir(), "intent-r1.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        this.<MaterialButton>onCard(screen, R.id.intentPlay).performClick();
        // Another filter tab draws the card anew, and its play is tapped before the first download is in.
        this.<TabLayout>view(screen, R.id.intentTabs).getTabAt(1).select();
        MaterialButton play = onCard(screen, R.id.intentPlay);
        play.performClick();

        waitUntil("playing", () -> "暂停".contentEquals(play.getContentDescription()) && screen.mediaPlayer.isPlaying());
        for (MediaPlayer player : players) {
            // Any player other than the screen's current one must have been released to the END
            // state.
            assertTrue(player == screen.mediaPlayer || shadowOf(player).getState() == ShadowMediaPlayer.State.END);
        }
    }

    @Test
    public void anUrgeStartsACooldownThatTicksAndOutlivesTheScreen() {
        tasks = loginThroughScreen("agent01", "pass1234");
        IntentCustomersActivity screen = openList();
        MaterialButton urge = onCard(screen, R.id.intentUrge);
        assertTrue(urge.isEnabled());
        urge.performClick();
        dialog("确定向企业群发送催跟进消息").getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button stays disabled while the request is out, so it cannot be sent twice.
        assertFalse("one request at a time", urge.isEnabled());
        waitUntil("urged", () -> "已催促跟进".equals(toast()));
        assertEquals("催跟进 10:00", urge.getText().toString());
        assertFalse(urge.isEnabled());

        // Advancing the main looper 61 s moves the countdown from 10:00 (600 s) to 539 s, shown as
        // 08:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("催跟进 08:59", urge.getText().toString());

        // The next visit reads the wait from the server.
        IntentCustomersActivity again = openList();
        MaterialButton urgeAgain = onCard(again, R.id.intentUrge);
        // A new screen takes the remaining wait from the server rather than from the old screen's
        // countdown, so any value from 09:50 to 10:00 is accepted.
        assertTrue(urgeAgain.getText().toString(), urgeAgain.getText().toString().matches("催跟进 (09:5\\d|10:00)"));
        assertFalse(urgeAgain.isEnabled());
    }

    /**
     * Depth-first search that checks the root before its children and returns the first view of
     * the type, or null when none matches.
     */
    private static View findIn(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findIn(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
