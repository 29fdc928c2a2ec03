package com.garletra.khb;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.ui.AgentHeartbeat;

import java.time.Duration;

import org.junit.Test;

/** Job 5: the agent heartbeat, every 25 s while logged in. */
public class HeartbeatTest extends AppTestBase {

    @Test
    public void heartbeatRunsEvery25SecondsAndStopsOnLogout() throws Exception {
        TaskListActivity tasks = loginThroughScreen("agent01", "pass1234");
        waitUntil("task list refreshed", () -> tasks.showDayStats);
        waitUntil("heartbeat scheduled", () -> AgentHeartbeat.mainHandler.hasCallbacks(AgentHeartbeat.beat));

        // The next beat finds the session ended by a login elsewhere: the server's 401 logs out.
        loginElsewhere("agent01", "pass1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        started(MainActivity.class);
        assertFalse(AgentHeartbeat.running.get());
        assertFalse(AgentHeartbeat.mainHandler.hasCallbacks(AgentHeartbeat.beat));
    }
}
