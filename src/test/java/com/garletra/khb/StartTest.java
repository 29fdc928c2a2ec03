/*
 * Starts the app as a launcher would: resolves the package's launch intent, checks that it names
 * MainActivity, and builds that activity with it. The screen must show a captcha image whose code
 * the backend knows by the screen's sessionToken. It must also show the login and register texts
 * and a checked remember-login box, the update check must be finished, and the screen must stay
 * open.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.api.UpdateManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the start (SipApplication, then the manifest's launcher activity). */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsTheLoginScreenWithItsCaptcha() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // Both the image view and its drawable are polled, since either can be missing until the
        // captcha has loaded.
        waitUntil("captcha shown", () -> screen.findViewById(R.id.captchaImage) != null
                && ((ImageView) screen.findViewById(R.id.captchaImage)).getDrawable() != null);
        assertNotNull(backend.captchaCode(screen.sessionToken));
        assertTrue(texts(screen).containsAll(List.of("登录", "注册账号")));
        assertTrue(this.<CheckBox>view(screen, R.id.rememberLoginCheck).isChecked());
        assertFalse("the update check has finished", UpdateManager.checkRunning.get());
        assertFalse(screen.isFinishing());
    }
}
