/*
 * Drives the change-password screen reached from the profile: a wrong current password is refused
 * and the screen stays open, then the right one changes it, closes the screen, and a fresh login
 * with the new password succeeds.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

/** Job 21: change password (from the profile; current and new password sent; success toast). */
public class ChangePasswordTest extends AppTestBase {

    /**
     * Fills both fields and taps save; the result arrives later, so callers wait on the toast.
     */
    private void save(ChangePasswordActivity screen, String current, String next) {
        this.<TextView>view(screen, R.id.currentPasswordInput).setText(current);
        this.<TextView>view(screen, R.id.newPasswordInput).setText(next);
        screen.findViewById(R.id.saveButton).performClick();
    }

    @Test
    public void passwordIsChangedOnlyWithTheRightCurrentOne() throws Exception {
        ProfileActivity profile = openProfile("agent01", "pass1234");
        profile.findViewById(R.id.changePasswordButton).performClick();
        ChangePasswordActivity screen = follow(ChangePasswordActivity.class);

        save(screen, "pass0000", "newpass1");
        waitUntil("refused", () -> "当前密码不正确".equals(toast()));
        // A refusal leaves save usable, so the agent can retry without reopening the screen.
        assertTrue(screen.findViewById(R.id.saveButton).isEnabled());
        assertFalse(screen.isFinishing());

        save(screen, "pass1234", "newpass1");
        waitUntil("changed", () -> "密码已更新".equals(toast()));
        assertTrue(screen.isFinishing());
        assertEquals("张伟", login("agent01", "newpass1").name);
    }
}
