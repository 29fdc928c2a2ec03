/*
 * Checks the login screen. A successful login opens the task list and stores the credentials
 * encrypted with auto-login on, and remembered credentials refill the form and are wiped once
 * remember-me is unchecked. Unreadable saved values are dropped, and input mistakes are reported,
 * with a wrong captcha clearing the captcha field and loading a new one.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ApiClient;
import app.login.SecureLoginHolder;

import org.junit.Test;

/** Job 2: login (the login screen, its captcha, remember-me). */
public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensTheTaskListAndKeepsTheCredentialsEncrypted() throws Exception {
        TaskListActivity tasks = loginThroughScreen("agent01", "pass1234");

        assertEquals("张伟", ApiClient.agent.name);
        assertEquals("张伟", this.<TextView>view(tasks, R.id.drawerAgentText).getText().toString());
        String stored = loginPrefs().getString("username", null);
        // The stored value must differ from the plain username yet decrypt back to it.
        assertNotEquals("agent01", stored);
        assertEquals("agent01", SecureLoginHolder.decrypt(stored));
        assertEquals("pass1234", SecureLoginHolder.decrypt(loginPrefs().getString("password", null)));
        assertTrue(loginPrefs().getBoolean("auto_login", false));
    }

    @Test
    public void rememberedCredentialsFillTheFormAndAreWipedWhenNotRemembered() throws Exception {
        loginThroughScreen("agent01", "pass1234");
        // Ends the session but keeps the saved preferences, so the next login screen can read
        // them.
        ApiClient.clearSession();

        MainActivity screen = loginScreen();
        assertEquals("agent01", this.<EditText>view(screen, R.id.agentUsernameInput).getText().toString());
        assertEquals("pass1234", this.<EditText>view(screen, R.id.agentPasswordInput).getText().toString());
        this.<CheckBox>view(screen, R.id.rememberLoginCheck).setChecked(false);
        submitLogin(screen, "agent01", "pass1234", null);
        started(TaskListActivity.class);
        // Unchecking remember-me before logging in removes both saved values rather than just
        // leaving them unused.
        assertNull(loginPrefs().getString("username", null));
        assertNull(loginPrefs().getString("password", null));
    }

    @Test
    public void savedCredentialsThatCannotBeReadAreDiscarded() {
        // Values that do not decrypt are removed from the preferences, and the form stays empty.
        loginPrefs().edit().putString("username", "bm81UQAxU8T2sXZuPSPphSQnrLp=").putString("password", "eHg=").commit();
        MainActivity screen = loginScreen();
        assertEquals("", this.<EditText>view(screen, R.id.agentUsernameInput).getText().toString());
        assertFalse(loginPrefs().contains("username"));
    }

    @Test
    public void mistakesAreToldAndAWrongCaptchaLoadsANewOne() {
        MainActivity screen = loginScreen();
        submitLogin(screen, "agent01", "", null);
        assertEquals("请输入账号和密码", toast());

        // Each captcha comes with its own sessionToken, so a changed token shows that a new
        // captcha was fetched.
        String first = screen.sessionToken;
        view(screen, R.id.captchaImage).performClick();
        waitUntil("captcha reloaded on tap", () -> !screen.sessionToken.equals(first));

        String second = screen.sessionToken;
        this.<TextView>view(screen, R.id.agentUsernameInput).setText("agent01");
        this.<TextView>view(screen, R.id.agentPasswordInput).setText("pass1234");
        this.<TextView>view(screen, R.id.captchaInput).setText("0000");
        // Submits through the keyboard's Done action on the password field rather than the login
        // button.
        this.<TextView>view(screen, R.id.agentPasswordInput).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("error shown", () -> "验证码错误".equals(toast()));
        Button login = view(screen, R.id.loginButton);
        assertTrue(login.isEnabled());
        assertEquals("登录", login.getText().toString());
        // After a wrong captcha the button is enabled with its idle label, the captcha field is
        // emptied, a new captcha is fetched, and no agent is logged in.
        assertEquals("", this.<EditText>view(screen, R.id.captchaInput).getText().toString());
        waitUntil("captcha reloaded after the error", () -> !screen.sessionToken.equals(second));
        assertNull(ApiClient.agent);
        assertFalse(screen.isFinishing());
    }
}
