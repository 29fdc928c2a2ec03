package com.garletra.khb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import app.api.Agent;
import app.api.ApiClient;
import app.api.UpdateManager;
import app.ui.AgentHeartbeat;
import backend.BackendStub;
import keystore.DeviceKeyStore;
import sipserver.SipServerStub;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What every app test stands on: the real SipApplication (from the manifest) under Robolectric,
 * with the backend stand-in fresh for each test (tests change its state) and the SIP stand-in
 * started once, both in this process; the app's static session is cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static SipServerStub sip;

    protected BackendStub backend;
    protected SipApplication app;

    /** Before any app starts: two JAIN-SIP stacks built at once (the app's and this one) race on its shared logger. */
    @BeforeClass
    public static void startSipServer() throws Exception {
        if (sip == null) {
            sip = SipServerStub.start(0);
        }
    }

    @Before
    public final void startStandIns() throws Exception {
        DeviceKeyStore.install();
        if (sip == null) {
            sip = SipServerStub.start(0);
        }
        BackendStub.setSipServer("127.0.0.1", sip.port());
        backend = BackendStub.start(0);
        System.setProperty("khb.api.base", "http://127.0.0.1:" + backend.port());
        app = (SipApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public final void clearAppState() throws InterruptedException {
        // The server goes first, so a request still in flight on an app thread fails instead of
        // setting the session again after it is cleared below.
        backend.stop();
        Thread.sleep(200);
        ApiClient.sessionListener = null;
        ApiClient.errorListener = null;
        ApiClient.sipLineListener = null;
        ApiClient.clearSession();
        ApiClient.taskFilter = null;
        AgentHeartbeat.running.set(false);
        AgentHeartbeat.mainHandler.removeCallbacksAndMessages(null);
        UpdateManager.checkRunning.set(false);
        UpdateManager.downloadRunning.set(false);
        UpdateManager.installBlocked.set(false);
        UpdateManager.latestRelease = null;
        UpdateManager.updateDialog = null;
        UpdateManager.installPermissionDialog = null;
    }

    /** Runs the main looper until the condition holds, while the app's worker threads finish. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits until the app starts an activity that matches, and returns the Intent it used. */
    protected Intent started(String what, Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitUntil(what, () -> {
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (match.test(next)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected Intent started(Class<? extends Activity> screen) {
        return started(screen.getSimpleName() + " started",
                next -> next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()));
    }

    /** Waits until the app starts the screen, then opens it with the app's Intent. */
    protected <T extends Activity> T follow(Class<T> screen) {
        return open(screen, started(screen));
    }

    /** Logs in through ApiClient, reading the captcha as a person would. */
    protected Agent login(String username, String password) throws Exception {
        String id = ApiClient.request(ApiClient.instance, "GET", "/api/login/captcha", null, 0, 48).getString("id");
        return ApiClient.login(16, username, password, id, backend.captchaCode(id), null);
    }

    /** The same account logging in on another device, which ends this app's session at the server. */
    protected void loginElsewhere(String username, String password) throws Exception {
        String id = new JSONObject(http("GET", "/api/login/captcha", null)).getString("id");
        http("POST", "/api/login", new JSONObject().put("username", username).put("password", password)
                .put("captchaId", id).put("captchaCode", backend.captchaCode(id)).toString());
    }

    private String http(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The app's login store (SipApplication.loginStore). */
    protected SharedPreferences loginPrefs() {
        return app.getSharedPreferences("secure_login", 0);
    }

    /** Waits until a dialog with this text (its title) shows, and returns it. */
    protected static AlertDialog dialog(String title) {
        waitUntil("dialog " + title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A new start of the process: the app's memory is dropped, its files stay, SipApplication.onCreate runs. */
    protected void restartProcess() {
        ApiClient.sessionListener = null;
        ApiClient.errorListener = null;
        ApiClient.clearSession();
        app.onCreate();
    }

    /** The login screen as the launcher shows it, once its captcha has loaded. */
    protected MainActivity loginScreen() {
        MainActivity screen = open(MainActivity.class);
        waitUntil("login captcha", () -> !screen.sessionToken.isEmpty() && screen.findViewById(R.id.loginButton) != null);
        return screen;
    }

    /** Fills the login form (with the captcha's right code when code is null) and taps login. */
    protected void submitLogin(MainActivity screen, String username, String password, String code) {
        this.<TextView>view(screen, R.id.agentUsernameInput).setText(username);
        this.<TextView>view(screen, R.id.agentPasswordInput).setText(password);
        this.<TextView>view(screen, R.id.captchaInput).setText(code != null ? code : backend.captchaCode(screen.sessionToken));
        view(screen, R.id.loginButton).performClick();
    }

    /** Logs in through the login screen and opens the task list it starts. */
    protected TaskListActivity loginThroughScreen(String username, String password) {
        submitLogin(loginScreen(), username, password, null);
        return follow(TaskListActivity.class);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Activity screen, int id) {
        T found = (T) screen.findViewById(id);
        if (found == null) {
            fail("no view " + screen.getResources().getResourceEntryName(id));
        }
        return found;
    }

    protected String text(Activity screen, int id) {
        return this.<TextView>view(screen, id).getText().toString();
    }

    /** The texts shown under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    protected static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The first shown view under root whose text is the given one, or null. */
    protected static View withText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps an item of the task list's drawer menu and opens the screen it starts. */
    protected <T extends Activity> T fromDrawerMenu(TaskListActivity tasks, int item, Class<T> screen) {
        this.<NavigationView>view(tasks, R.id.taskNavigationView).getMenu().performIdentifierAction(item, 0);
        return follow(screen);
    }

    /** Logs in and opens the profile by tapping the drawer header. */
    protected ProfileActivity openProfile(String username, String password) {
        return profileFrom(loginThroughScreen(username, password));
    }

    protected ProfileActivity profileFrom(TaskListActivity tasks) {
        this.<NavigationView>view(tasks, R.id.taskNavigationView).getHeaderView(0).performClick();
        return follow(ProfileActivity.class);
    }

    /** Answers the screen's latest request for a result (a picker, the camera) with RESULT_OK and this data. */
    protected static void answer(Activity screen, Intent data) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        if (request == null) {
            fail("the screen asked for no result");
        }
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, data);
    }
}
