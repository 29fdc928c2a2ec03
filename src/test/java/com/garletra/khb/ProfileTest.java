/*
 * Checks the profile reached from the drawer header. The agent's details and email are shown, a
 * malformed email is refused, and a padded one is saved trimmed. A picked 2000 × 1500 picture is
 * uploaded as a 512 × 384 avatar of at most 512 KiB and shown when the profile opens again.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import app.api.ApiClient;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 23: the profile (opened from the drawer header; email saved, avatar shrunk, uploaded and shown). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

    @Test
    public void profileSavesTheEmailAndUploadsTheAvatarShrunk() throws Exception {
        TaskListActivity tasks = loginThroughScreen("agent01", "pass1234");
        ProfileActivity profile = profileFrom(tasks);
        assertEquals("张伟", text(profile, R.id.profileNameText));
        assertEquals("工号 K1001 · 一组\n13700000001", text(profile, R.id.profileInfoText));
        assertEquals("实名认证（已认证）", text(profile, R.id.identityButton));
        EditText email = view(profile, R.id.emailInput);
        assertEquals("zhangwei@example.com", email.getText().toString());

        // The email field is edited only after its edit button is tapped; after a save it is no
        // longer focusable.
        profile.findViewById(R.id.editEmailButton).performClick();
        email.setText("zhangwei#example");
        profile.findViewById(R.id.saveButton).performClick();
        waitUntil("format refused", () -> "邮箱格式不正确".equals(toast()));
        // A refused email leaves save enabled for another try.
        assertTrue(profile.findViewById(R.id.saveButton).isEnabled());
        email.setText(" wei.zhang@example.com ");
        profile.findViewById(R.id.saveButton).performClick();
        waitUntil("saved", () -> "已保存".equals(toast()));
        // Leading and trailing spaces are dropped before the address is stored.
        waitUntil("profile reloaded", () -> "wei.zhang@example.com".equals(ApiClient.agent.email));
        assertFalse(email.isFocusable());

        // A solid oval on 2000 × 1500 gives a JPEG the app must decode and scale; shrinking 4:3 to
        // width 512 gives 1500 × 512 / 2000 = 384 px high.
        BufferedImage picture = new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB);
        Graphics2D pen = picture.createGraphics();
        pen.setColor(Color.ORANGE);
        pen.fillOval(200, 100, 1600, 1300);
        File file = new File(profile.getCacheDir(), "picked.jpg");
        ImageIO.write(picture, "jpg", file);
        profile.findViewById(R.id.avatarImage).performClick();
        // Hands the picked file back as the picker's result URI.
        answer(profile, new Intent().setData(Uri.fromFile(file)));
        waitUntil("avatar uploaded", () -> "头像已更新".equals(toast()));
        byte[] uploaded = ApiClient.instance.fetchAvatar();
        assertTrue(uploaded.length <= 512 * 1024);
        BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(uploaded));
        assertEquals(512, avatar.getWidth());
        assertEquals(384, avatar.getHeight());

        // A fresh profile must fetch the uploaded avatar itself; a 512-wide bitmap proves it shows
        // the new image.
        ProfileActivity again = profileFrom(tasks);
        waitUntil("avatar shown", () -> {
            Drawable shown = ((ImageView) again.findViewById(R.id.avatarImage)).getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 512;
        });
    }
}
