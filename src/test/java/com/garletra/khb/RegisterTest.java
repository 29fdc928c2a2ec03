/*
 * Exercises registration, entered from the login screen's register button. registerScreen waits
 * for a captcha token before anything is typed, because fill reads the expected code from the
 * backend by that token. fill types a fixed account, password and invite code with the given real
 * name and captcha, then submits. One test registers and lands on the task list logged in; the
 * other checks the name rule and a wrong captcha.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ApiClient;

import org.junit.Test;

/** Job 3: register (the login screen's register button, RegisterActivity). */
public class RegisterTest extends AppTestBase {

    private RegisterActivity registerScreen() {
        view(loginScreen(), R.id.registerButton).performClick();
        RegisterActivity screen = follow(RegisterActivity.class);
        // The token must be set before fill runs, since fill looks the right code up by it.
        waitUntil("register captcha", () -> !screen.captchaToken.isEmpty());
        return screen;
    }

    private void fill(RegisterActivity screen, String realName, String code) {
        this.<TextView>view(screen, R.id.accountInput).setText("agent77");
        this.<TextView>view(screen, R.id.realNameInput).setText(realName);
        this.<TextView>view(screen, R.id.passwordInput).setText("secret77");
        // A null code means the right one, looked up from the test backend; a non-null code such
        // as "0000" is typed as given to force a wrong captcha.
        this.<TextView>view(screen, R.id.captchaInput).setText(code != null ? code : backend.captchaCode(screen.captchaToken));
        this.<TextView>view(screen, R.id.inviteInput).setText("KHB1001");
        view(screen, R.id.registerButton).performClick();
    }

    @Test
    public void registeringCreatesTheAccountAndLogsIn() {
        RegisterActivity screen = registerScreen();
        // The spaces around the name are deliberate: the assertions below expect the stored and
        // shown name to be trimmed.
        fill(screen, " 赵六 ", null);

        TaskListActivity tasks = follow(TaskListActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("赵六", ApiClient.agent.name);
        assertEquals("赵六", this.<TextView>view(tasks, R.id.drawerAgentText).getText().toString());
    }

    @Test
    public void mistakesAreToldAndAWrongCaptchaLoadsANewOne() {
        RegisterActivity screen = registerScreen();
        // A one-character name breaks the 2-to-4-character rule named in the toast.
        fill(screen, "赵", null);
        assertEquals("真实姓名为 2 到 4 个字", toast());

        String first = screen.captchaToken;
        fill(screen, "赵六", "0000");
        waitUntil("error shown", () -> "验证码错误".equals(toast()));
        Button register = view(screen, R.id.registerButton);
        assertTrue(register.isEnabled());
        assertEquals("注册并登录", register.getText().toString());
        assertEquals("", this.<EditText>view(screen, R.id.captchaInput).getText().toString());
        // After the rejection the captcha field is empty, the button is enabled with its idle
        // label, a new token replaces the first one, and no agent is logged in.
        waitUntil("new captcha", () -> !screen.captchaToken.equals(first));
        assertNull(ApiClient.agent);
    }
}
