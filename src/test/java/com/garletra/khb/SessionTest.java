/*
 * Covers how the login session survives and ends. Logging in saves it encrypted under
 * work_session, and restartProcess shows it restored into ApiClient.agent. A saved session with a
 * null agent is dropped at start, and a session displaced by a login elsewhere returns the agent
 * to login on the next resume. The logout button clears the session and the auto-login flag. Other
 * checks: the login form still appears while an update check is flagged running, and the task list
 * finishes itself without a session.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.UpdateManager;
import app.login.SecureLoginHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 4: the session kept (saved encrypted, restored at start) and lost (server, logout button). */
public class SessionTest extends AppTestBase {

    @Test
    public void savedSessionIsEncryptedAndRestoredAtTheNextStart() throws Exception {
        login("agent01", "pass1234");
        String saved = loginPrefs().getString("work_session", null);
        // The plain name must not appear in storage, yet decrypting the same string must yield it
        // inside the agent object.
        assertFalse(saved.contains("张伟"));
        assertEquals("张伟", new JSONObject(SecureLoginHolder.decrypt(saved)).getJSONObject("agent").getString("name"));

        restartProcess();
        assertEquals("张伟", ApiClient.agent.name);
        open(MainActivity.class);
        TaskListActivity tasks = follow(TaskListActivity.class);
        assertEquals("张伟", this.<TextView>view(tasks, R.id.drawerAgentText).getText().toString());
    }

    @Test
    public void savedSessionThatCannotBeRestoredIsDropped() throws Exception {
        // Valid ciphertext around a session whose agent is null, so decryption succeeds and the
        // restore has to reject the content itself.
        loginPrefs().edit().putString("work_session", SecureLoginHolder.encrypt("{\"agent\":null}")).commit();
        restartProcess();
        assertNull(ApiClient.agent);
        assertFalse(loginPrefs().contains("work_session"));
    }

    @Test
    public void sessionEndedByTheServerReturnsToLogin() throws Exception {
        login("agent01", "pass1234");
        ActivityController<TaskListActivity> tasks = Robolectric.buildActivity(TaskListActivity.class).setup();
        waitUntil("task list refreshed", () -> tasks.get().showDayStats);

        loginElsewhere("agent01", "pass1234");
        // Only after this resume is the ended session acted on; the login screen must be started
        // with CLEAR_TASK so no screen past login stays behind it.
        tasks.pause().resume();
        Intent login = started(MainActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("登录已失效，请重新登录", toast());
        assertNull(ApiClient.agent);
        assertFalse(loginPrefs().contains("work_session"));
    }

    @Test
    public void logoutButtonReturnsToALoginScreenThatWorksAgain() throws Exception {
        TaskListActivity tasks = loginThroughScreen("agent01", "pass1234");
        view(tasks, R.id.drawerLogout).performClick();

        started(MainActivity.class);
        assertNull(ApiClient.agent);
        assertFalse(loginPrefs().contains("work_session"));
        // The default of true makes the assertion prove the flag was written as false, not merely
        // left unset.
        assertFalse(loginPrefs().getBoolean("auto_login", true));
        submitLogin(loginScreen(), "agent01", "pass1234", null);
        started(TaskListActivity.class);
    }

    @Test
    public void loginScreenOpenedWhileAnUpdateCheckRunsShowsTheForm() {
        UpdateManager.checkRunning.set(true);
        MainActivity screen = open(MainActivity.class);
        assertNotNull(screen.findViewById(R.id.loginButton));
        assertNull(UpdateManager.updateDialog);
    }

    @Test
    public void screensPastLoginNeedASession() {
        TaskListActivity tasks = open(TaskListActivity.class);
        assertTrue(tasks.isFinishing());
        started(MainActivity.class);
    }
}
